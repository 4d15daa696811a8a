/*
 * Exercises AppUtil's static helpers: datetime-difference formatting, the numeric check, the
 * current-time string with its cached array, the alert dialog, and edition detection from the
 * package name. Each test calls AppUtil directly. The exception is apptype, which wraps the
 * application in a ContextWrapper that reports a chosen package name.
 */
package jp.obratix.powerpocketcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    @Test
    public void addSubDatetimeInItsThreeFormatsAndBothSigns() {
        String a = "2024/01/01 00:00:00";
        String b = "2024/01/02 01:01:01";
        // From a to b is 1 day, 1 hour, 1 minute and 1 second. Format 1 uses letter units, format
        // 2 Japanese units with a leading minus when the start is later, and format 3 days
        // followed by h:mm:ss.
        assertEquals("1d1h1m1s", AppUtil.get_add_sub_datetime(a, b, 1, false, true, true));
        assertEquals("-1日1時間1分1秒", AppUtil.get_add_sub_datetime(b, a, 2, false, true, true));
        assertEquals("1 1:01:01", AppUtil.get_add_sub_datetime(a, b, 3, false, true, true));
        // With the flags true, false, false, a five-minute gap prints as "0h5m": no day or seconds
        // part, and the hour is kept even at zero.
        assertEquals("0h5m", AppUtil.get_add_sub_datetime(a, "2024/01/01 00:05:00", 1, true, false, false));
        // An unparsable start gives an empty string rather than an exception.
        assertEquals("", AppUtil.get_add_sub_datetime("not a date", b, 1, true, true, true));
    }

    @Test
    public void isNumericAndNowDatetime() {
        assertTrue(AppUtil.IsNumeric("-12.5"));
        assertFalse(AppUtil.IsNumeric("12a"));
        assertFalse(AppUtil.IsNumeric(null));
        String now = AppUtil.get_now_datetime();
        assertTrue(now, now.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // get_now_datetime must fill now_datetime_array with the same instant it formats, so
        // rebuilding the string from the array's six fields gives the same text.
        assertEquals(now, String.format("%04d/%02d/%02d %02d:%02d:%02d", AppUtil.now_datetime_array[0], AppUtil.now_datetime_array[1],
                AppUtil.now_datetime_array[2], AppUtil.now_datetime_array[3], AppUtil.now_datetime_array[4], AppUtil.now_datetime_array[5]));
    }

    @Test
    public void showDialogShowsTitleAndMessage() {
        AppUtil.show_dialog(RuntimeEnvironment.getApplication(), "Title", "Message");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Title", dialog.getTitle().toString());
        assertEquals("Message", dialog.getMessage().toString());
    }

    @Test
    public void apptypeFollowsThePackageName() {
        // The base package name is a prefix of the pro name, so the match must be exact; an
        // unlisted name gives 0.
        assertEquals(AppUtil.APPTYPE_FREE, apptype("jp.obratix.powerpocketcalc"));
        assertEquals(AppUtil.APPTYPE_NORMAL, apptype("jp.obratix.powerpocketcalcpro"));
        assertEquals(0, apptype("jp.example.other"));
    }

    static int apptype(String packageName) {
        // Only getPackageName is overridden, so get_apptype sees the test's name while everything
        // else comes from the real application.
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
        return AppUtil.get_apptype(context, MainActivity.package_names);
    }
}
