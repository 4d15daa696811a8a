/*
 * Follows a value from MainActivity's convert key into ConvertActivity and back. The intent
 * MainActivity starts is reused to build the conversion screen. handBack feeds that screen's
 * result code and intent to MainActivity as the system would. Later openings check that the chosen
 * unit and row are remembered, and that the unit survives recreate under a Japanese locale.
 * ShadowSpinnerSelection is installed for the whole class.
 */
package jp.obratix.powerpocketcalc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowSpinnerSelection.class)
public class ConvertActivityTest {

    @Test
    public void convertKeyListsUnitsAndExecReturnsChosenValue() {
        // With result 2.5, the convert key starts ConvertActivity, which shows 2.5 as its input.
        CalcDriver calc = new CalcDriver().type("2.5").press("変換", false);
        Intent sent = shadowOf(calc.activity).getNextStartedActivity();
        ActivityController<ConvertActivity> screen = open(sent);
        ConvertActivity conv = screen.get();
        assertEquals("2.5", ((TextView) conv.findViewById(R.id.calc_result)).getText().toString());
        ListView list = conv.findViewById(R.id.convert_calc_result);
        assertEquals(6, list.getAdapter().getCount());

        ((Spinner) conv.findViewById(R.id.convert_unit)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2,500 mm", list.getAdapter().getItem(0));
        // Row 1 is checked and exec returns its value; MainActivity then puts 250 into both the
        // formula and the result.
        list.performItemClick(null, 1, 1);
        conv.findViewById(R.id.convert_exec).performClick();
        handBack(calc, sent, conv);
        assertEquals("250", calc.formula());
        assertEquals("250", calc.result());

        // Reopening with the same intent shows the unit and checked row from the last visit.
        conv = open(sent).get();
        assertEquals(2, ((Spinner) conv.findViewById(R.id.convert_unit)).getSelectedItemPosition());
        assertEquals(1, ((ListView) conv.findViewById(R.id.convert_calc_result)).getCheckedItemPosition());
        ((Spinner) conv.findViewById(R.id.convert_unit)).setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        // convert_return leaves MainActivity's formula unchanged, unlike convert_exec.
        conv.findViewById(R.id.convert_return).performClick();
        handBack(calc, sent, conv);
        assertEquals("250", calc.formula());

        Locale.setDefault(Locale.JAPAN);
        try {
            screen = open(sent);
            // The unit picked before leaving by return is still selected, so the choice is kept
            // even without exec.
            assertEquals(3, ((Spinner) screen.get().findViewById(R.id.convert_unit)).getSelectedItemPosition());
            ((Spinner) screen.get().findViewById(R.id.convert_unit)).setSelection(5);
            shadowOf(Looper.getMainLooper()).idle();
            // recreate rebuilds the screen as on rotation; the spinner must stay at 5, and under
            // the Japanese locale this unit's list has 8 rows.
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            conv = screen.get();
            assertEquals(5, ((Spinner) conv.findViewById(R.id.convert_unit)).getSelectedItemPosition());
            assertEquals(8, ((ListView) conv.findViewById(R.id.convert_calc_result)).getAdapter().getCount());
        } finally {
            // The default locale is global to the JVM, so it is reset even when an assert fails.
            Locale.setDefault(Locale.US);
        }
    }

    static ActivityController<ConvertActivity> open(Intent sent) {
        // setup() followed by idle lets posted adapter work finish before assertions.
        ActivityController<ConvertActivity> screen = Robolectric.buildActivity(ConvertActivity.class, sent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    static void handBack(CalcDriver calc, Intent sent, Activity screen) {
        ShadowActivity done = shadowOf(screen);
        // receiveResult calls MainActivity's onActivityResult with the request code recorded for
        // sent.
        shadowOf(calc.activity).receiveResult(sent, done.getResultCode(), done.getResultIntent());
    }
}
