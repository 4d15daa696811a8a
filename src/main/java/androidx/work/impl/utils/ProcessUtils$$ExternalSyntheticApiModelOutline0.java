/*
 * Groups stateless static helpers; all but one wrap a single Android platform constructor, field
 * write or method call and hand back its result unchanged. They share no state, so they can be
 * called in any order.
 */
package androidx.work.impl.utils;

import android.app.Notification;
import android.media.MediaCodec;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.view.WindowManager;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.DelegateLastClassLoader;

public final class ProcessUtils$$ExternalSyntheticApiModelOutline0 {
    /**
     * Each call returns a new, empty builder; nothing is cached between calls.
     */
    public static PlaybackMetrics.Builder newPlaybackMetricsBuilder() {
        return new PlaybackMetrics.Builder();
    }

    /**
     * The track type is passed through unchecked, so the builder's own validation applies.
     */
    public static TrackChangeEvent.Builder newTrackChangeEventBuilder(int trackType) {
        return new TrackChangeEvent.Builder(trackType);
    }

    public static PlaybackErrorEvent.Builder newPlaybackErrorEventBuilder() {
        return new PlaybackErrorEvent.Builder();
    }

    // Does nothing.
    public static void noOp() {
    }

    /**
     * Forwards to the three-argument overload that also takes a foreground service type.
     */
    public static void startForeground(SystemForegroundService service, int id, Notification notification, int foregroundServiceType) {
        service.startForeground(id, notification, foregroundServiceType);
    }

    /**
     * Mutates the caller's params object in place; the change only matters once those params are
     * applied to a window.
     */
    public static void setLayoutInDisplayCutoutMode(WindowManager.LayoutParams layoutParams, int mode) {
        layoutParams.layoutInDisplayCutoutMode = mode;
    }

    /**
     * The pattern alternates blocksToEncrypt encrypted blocks with blocksToSkip clear blocks.
     */
    public static MediaCodec.CryptoInfo.Pattern newCryptoPattern(int blocksToEncrypt, int blocksToSkip) {
        return new MediaCodec.CryptoInfo.Pattern(blocksToEncrypt, blocksToSkip);
    }

    public static DelegateLastClassLoader newDelegateLastClassLoader(String dexPath, ClassLoader parent) {
        // Classes are looked up in dexPath before parent, the reverse of the usual parent-first
        // order.
        return new DelegateLastClassLoader(dexPath, parent);
    }
}
