/*
 * Checks under Robolectric that each static helper of
 * ProcessUtils$$ExternalSyntheticApiModelOutline0 returns, or acts on, the platform object its
 * name gives. One test builds media-metrics objects and a crypto pattern and reads their fields
 * back. The other applies setters to a window layout, a foreground service and a class loader,
 * then checks the targets directly or through Robolectric shadows. The two tests share no state.
 */
package androidx.work.impl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.pm.ServiceInfo;
import android.media.MediaCodec;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.TrackChangeEvent;
import android.view.WindowManager;

import androidx.work.impl.foreground.SystemForegroundService;

import dalvik.system.DelegateLastClassLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsApiModelOutlineTest {

    @Test
    public void buildersAndPatternAreTheNamedPlatformObjects() {
        // The name set on the returned builder must come back from build(), so the helper has to
        // return a working PlaybackMetrics.Builder.
        PlaybackMetrics metrics = ProcessUtils$$ExternalSyntheticApiModelOutline0.newPlaybackMetricsBuilder().setPlayerName("p").build();
        assertEquals("p", metrics.getPlayerName());
        TrackChangeEvent track = ProcessUtils$$ExternalSyntheticApiModelOutline0.newTrackChangeEventBuilder(TrackChangeEvent.TRACK_TYPE_VIDEO).build();
        assertEquals(TrackChangeEvent.TRACK_TYPE_VIDEO, track.getTrackType());
        PlaybackErrorEvent error = ProcessUtils$$ExternalSyntheticApiModelOutline0.newPlaybackErrorEventBuilder().setException(new RuntimeException()).setErrorCode(7).build();
        assertEquals(7, error.getErrorCode());
        // The arguments are distinct values, 1 and 9, so swapping encrypt and skip blocks inside
        // the helper would fail both asserts.
        MediaCodec.CryptoInfo.Pattern pattern = ProcessUtils$$ExternalSyntheticApiModelOutline0.newCryptoPattern(1, 9);
        assertEquals(1, pattern.getEncryptBlocks());
        assertEquals(9, pattern.getSkipBlocks());
        // noOp takes no argument and returns nothing, so the check is only that the call completes
        // without throwing.
        ProcessUtils$$ExternalSyntheticApiModelOutline0.noOp();
    }

    @Test
    public void settersReachTheirTargets() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        ProcessUtils$$ExternalSyntheticApiModelOutline0.setLayoutInDisplayCutoutMode(params, WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);

        // buildService(...).get() gives the service without running onCreate, which is enough for
        // startForeground to record its id, notification and type on the shadow.
        SystemForegroundService service = Robolectric.buildService(SystemForegroundService.class).get();
        Notification notification = new Notification();
        ProcessUtils$$ExternalSyntheticApiModelOutline0.startForeground(service, 5, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        assertEquals(5, shadowOf(service).getLastForegroundNotificationId());
        assertSame(notification, shadowOf(service).getLastForegroundNotification());
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC, service.getForegroundServiceType());

        ClassLoader parent = RuntimeEnvironment.getApplication().getClassLoader();
        // The dex path is empty; the only check is that the given parent becomes the loader's
        // parent.
        DelegateLastClassLoader loader = ProcessUtils$$ExternalSyntheticApiModelOutline0.newDelegateLastClassLoader("", parent);
        assertSame(parent, loader.getParent());
    }
}
