/*
 * Drives a real MainActivity through touch events, so tests go through its own hit testing rather
 * than calling handlers. type splits a key string into button labels. press touches the centre of
 * a label's button rectangle. touch dispatches down and up events and drains the main looper.
 * Drawing is a Canvas that records texts, their colours, rectangle colours and a bitmap count, so
 * assertions need no pixels.
 */
package jp.obratix.powerpocketcalc;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.preference.PreferenceManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as the launcher does and presses its keys as a finger would. */
class CalcDriver {
    /**
     * setup() takes the activity through create, start, resume and visible before any touch is
     * sent.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();

    /** The preferences that the settings screen writes and MainActivity reads. */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Presses the keys named by their labels in calc_button_str, longest label first. */
    CalcDriver type(String keys) {
        // The loop moves on by the matched label's length, so a multi-character label such as "AC"
        // or "税抜" is one press. Taking the longest match keeps a shorter label that begins a
        // longer one from winning.
        for (int at = 0; at < keys.length(); ) {
            String best = null;
            for (String label : activity.calc_button_str) {
                if (keys.startsWith(label, at) && (best == null || label.length() > best.length())) best = label;
            }
            // A character that starts no label stops the test at once instead of being skipped.
            if (best == null) throw new IllegalArgumentException("no key for " + keys.substring(at));
            press(best, false);
            at += best.length();
        }
        return this;
    }

    CalcDriver press(String label, boolean longPress) {
        // The label must be in calc_button_str; an index of -1 would throw on the coordinate
        // arrays.
        int i = java.util.Arrays.asList(activity.calc_button_str).indexOf(label);
        touch(activity.calc_button_x[i] + activity.calc_button_width[i] / 2f,
                activity.calc_button_y[i] + activity.calc_button_height[i] / 2f, longPress);
        return this;
    }

    /** A touch at x, y of the custom view's drawing. */
    void touch(float x, float y, boolean longPress) {
        // Button coordinates are in the custom view's drawing space; touch_padding_y shifts them
        // into the coordinates the activity's touch dispatch receives.
        y += activity.touch_padding_y;
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            // Idling past the long-press timeout, plus 100 ms, lets a pending long-press callback
            // run before the finger lifts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        }
        activity.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Draining the looper runs whatever the up event posted before the test reads fields.
        shadowOf(Looper.getMainLooper()).idle();
    }

    String formula() {
        return activity.numerical_formula_str;
    }

    String result() {
        return activity.calc_result_str;
    }

    /** Draws the custom view once and keeps what it drew. */
    Drawing draw() {
        // myView.draw is called straight into the recording canvas; only the overridden calls are
        // captured.
        Drawing canvas = new Drawing();
        activity.myView.draw(canvas);
        return canvas;
    }

    static class Drawing extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Integer> textColors = new ArrayList<>();
        final List<Integer> rectColors = new ArrayList<>();
        int bitmaps;

        Drawing() {
            super(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            // Text and paint colour are appended together, so textColors.get(texts.indexOf(s)) is
            // the colour s was drawn in.
            texts.add(text);
            textColors.add(paint.getColor());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Only the count is kept; the bitmap and its position are ignored.
            bitmaps++;
        }

        @Override
        public void drawRect(Rect r, Paint paint) {
            rectColors.add(paint.getColor());
        }

        /** The line of the strip that starts with prefix, or null. */
        String line(String prefix) {
            // Returns the first matching text in draw order.
            for (String text : texts) if (text.startsWith(prefix)) return text;
            return null;
        }
    }
}
