/*
 * Tests the settings screen and how MainActivity applies its values. visitSettings opens Settings
 * from the menu and lets a test change preferences on the real SettingsActivity. It then brings
 * MainActivity back through restart, the activity result and resume. The tests cover the tax rate,
 * colour and vibration, the normal edition's layout ratios and info strip, and the idle reset. The
 * idle-reset test needs the app package instrumented so that its clock follows Robolectric's.
 */
package jp.obratix.powerpocketcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Every one of these keys must be found on the settings screen.
     */
    static final String[] KEYS = {"tax_rate", "bgcolor", "touch_vibration", "conversion_result_location",
            "reset_interval", "body_ratio", "body_location"};

    /** Opens Settings from the menu and comes back in the host's order (restart runs onStart). */
    static void visitSettings(CalcDriver calc, Consumer<SettingsActivity> choose) {
        calc.activity.option_menu_exec(MainActivity.MENU_SETTING, 0);
        // MainActivity is paused and stopped before Settings is built, as when another activity
        // covers it.
        calc.controller.pause().stop();
        Intent sent = shadowOf(calc.activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), sent.getComponent().getClassName());
        choose.accept(Robolectric.buildActivity(SettingsActivity.class, sent).setup().get());
        // The result arrives after restart and before resume, the order a real return follows.
        calc.controller.restart();
        shadowOf(calc.activity).receiveResult(sent, Activity.RESULT_OK, null);
        calc.controller.resume();
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsScreenChangesTaxRateColourAndVibration() {
        CalcDriver calc = new CalcDriver();
        visitSettings(calc, settings -> {
            for (String key : KEYS) assertNotNull(key, settings.findPreference(key));
            // The tax rate defaults to "10.0".
            assertEquals("10.0", ((ListPreference) settings.findPreference("tax_rate")).getValue());
            ((ListPreference) settings.findPreference("tax_rate")).setValue("8.0");
            ((ListPreference) settings.findPreference("bgcolor")).setValue("#c8e6c9");
            ((CheckBoxPreference) settings.findPreference("touch_vibration")).setChecked(true);
        });

        calc.type("100税抜");
        // At 8.0, the tax key turns 100 into 108.
        assertEquals("108", calc.result());
        assertTrue(shadowOf(calc.activity.vib).isVibrating());
        calc.draw();
        // The colour is read after a draw, so it is the paint actually used when drawing.
        assertEquals(Color.parseColor("#c8e6c9"), calc.activity.paint_app_all.getColor());
    }

    @Test
    public void otherEditionStripTaxConversionAndBody() {
        CalcDriver calc = new CalcDriver();
        // g_apptype is static, so changing it switches the edition for the activity already
        // running.
        AppUtil.g_apptype = AppUtil.APPTYPE_NORMAL;
        // Preferences written directly are picked up when visitSettings brings MainActivity back.
        CalcDriver.prefs().edit().putString("conversion_result_location", "1").putString("body_ratio", "80")
                .putString("body_location", "5").putInt("convert_type", 2).putInt("convert_unit", 3)
                .putInt("converted_calc_result", 2).commit();
        visitSettings(calc, settings -> { });
        MainActivity a = calc.activity;
        int width = a.myView.getWidth();
        // body_ratio 80 makes the body 80 percent of the width, centred: for width 320,
        // (320-256)/2 = 32.
        assertEquals((width - (int) (width * 0.8)) / 2, a.body_start_x);
        int height = a.myView.getHeight();
        // The same centring formula applied to the height gives app_start_y.
        assertEquals((height - (int) (height * 0.8)) / 2, a.app_start_y);
        // The strip's top is its own height above the bottom of the usable area.
        assertEquals(a.app_start_y + a.enable_display_height - a.affiliate_height, a.affiliate_y);

        CalcDriver.Drawing strip = calc.type("1000").draw();
        // 1000 at 10 percent: tax-in 1,100 with 100 tax; tax-out 1000/1.1 = 909.09 → 909, with tax
        // 91.
        assertEquals("Tax-in: 1,100   Tax: 100", strip.line("Tax-in"));
        assertEquals("Tax-out: 909   Tax: 91", strip.line("Tax-out"));
        // With the stored conversion choices, the strip shows the result converted: 1 → 10,000
        // cm2.
        assertEquals("1 m2 → 10,000 cm2", calc.type("AC1").draw().line("1 m2"));
    }

    /** Instrumented, the app reads Robolectric's clock, which the test moves on. */
    @Test
    @Config(instrumentedPackages = "jp.obratix.powerpocketcalc")
    public void idleResetOnlyBehindTheGate() {
        CalcDriver calc = awayForTwoMinutes(AppUtil.APPTYPE_NORMAL);
        // In the normal edition, two minutes away with reset_interval set clears the formula.
        assertEquals("", calc.formula());
        // With the interval set, time spent in Help is not time away.
        calc.type("9").activity.option_menu_exec(MainActivity.MENU_HELP, 0);
        calc.controller.pause().stop();
        // Three minutes pass while Help covers the calculator; coming back with RESULT_CANCELED
        // keeps "9".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        calc.controller.restart();
        shadowOf(calc.activity).receiveResult(shadowOf(calc.activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("9", calc.controller.resume().get().numerical_formula_str);
        // The free edition keeps "7+8" after the same two minutes.
        assertEquals("7+8", awayForTwoMinutes(AppUtil.APPTYPE_FREE).formula());
    }

    static CalcDriver awayForTwoMinutes(int apptype) {
        CalcDriver calc = new CalcDriver();
        AppUtil.g_apptype = apptype;
        calc.type("7+8");
        // With reset_interval at "1", two minutes stopped is enough to clear in the normal
        // edition.
        visitSettings(calc, settings -> ((ListPreference) settings.findPreference("reset_interval")).setValue("1"));
        calc.controller.pause().stop();
        // Time moves only on Robolectric's clock, while the activity is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        calc.controller.restart().resume();
        return calc;
    }
}
