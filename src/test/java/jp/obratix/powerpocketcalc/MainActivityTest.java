/*
 * Tests MainActivity end to end through CalcDriver: evaluation, cursor editing, tax keys,
 * clipboard copy and paste, both menus, vibration, state kept over recreation, the free edition's
 * banner, and the refusal of an unknown package. Assertions read the activity's fields and what
 * the view drew, not pixels. restoreLocale puts the default locale back after each test, because
 * some tests switch to Japanese.
 */
package jp.obratix.powerpocketcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.graphics.Color;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void restoreLocale() {
        // Runs after every test, even a failed one, so a Japanese locale cannot leak into the next
        // test.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void startShowsTitleDisplaysAndAllKeys() {
        CalcDriver calc = new CalcDriver();
        MainActivity a = calc.activity;
        assertEquals(a.getString(R.string.app_name), ((TextView) a.findViewById(R.id.title_left_text)).getText().toString());
        assertEquals("Ver. 2.0.0", ((TextView) a.findViewById(R.id.title_right_text)).getText().toString());
        CalcDriver.Drawing d = calc.draw();
        // d.bitmaps counts every drawBitmap call in one draw, so any image added or dropped
        // changes this total.
        assertEquals(2 + 27, d.bitmaps);
        assertTrue(d.texts.contains("0"));
        // Besides the "0" result, an empty text is drawn at start.
        assertTrue(d.texts.contains(""));
        assertTrue(d.rectColors.contains(Color.rgb(0, 100, 200)));
    }

    @Test
    public void keysEvaluateFormula() {
        // 3*4 binds before 12+, giving 24, and the formula keeps its "=".
        CalcDriver calc = new CalcDriver().type("12+3*4=");
        assertEquals("24", calc.result());
        assertEquals("12+3*4=", calc.formula());
        // An operator after a finished formula wraps the old formula in brackets and continues
        // from it.
        calc.type("+");
        assertEquals("(12+3*4)+", calc.formula());
        // After "3+", pressing "*" replaces the trailing operator instead of adding a second one.
        calc.type("AC3+*");
        assertEquals("3*", calc.formula());
        // 2/3 is shown at 8 decimals, the last digit rounded up.
        assertEquals("0.66666667", calc.type("AC2/3=").result());
        assertEquals("1,234,000", calc.type("AC1234*1000=").result());
        // The product 123456789010 is too long for the display and is drawn with a separate "E+2"
        // text.
        calc.type("AC12345678901*10=");
        assertTrue(calc.draw().texts.contains("E+2"));
    }

    @Test
    public void badFormulaShowsErrorInRedAndUnfinishedKeepsResult() {
        // Division by zero shows "Error", drawn in red.
        CalcDriver calc = new CalcDriver().type("7/0=");
        assertEquals("Error", calc.result());
        CalcDriver.Drawing d = calc.draw();
        assertEquals(Color.RED, (int) d.textColors.get(d.texts.indexOf("Error")));
        // A number with two points fails the parser and also shows "Error".
        assertEquals("Error", calc.type("AC1.2.3=").result());
        // An unfinished formula is not an error: the result shows the value so far, 12.
        assertEquals("12", calc.type("AC12+").result());
    }

    @Test
    public void cursorEditing() {
        // Two left moves put the cursor after "+" in "12+34"; C deletes the "+" before it, giving
        // 1234.
        CalcDriver calc = new CalcDriver().type("12+34←←C");
        assertEquals("1234", calc.formula());
        assertEquals("1,234", calc.result());
        calc.type("AC12+345").press("C", true);
        assertEquals("12+", calc.formula());
        // nf_cursor_loc counts from 1, so the end of "12+" is 4.
        assertEquals(4, calc.activity.nf_cursor_loc);
        // C deletes the 9 first, then the long press meets the bracket or number before the cursor.
        calc.type("AC2*(93+4)←←←←").press("C", true);
        assertEquals("2*", calc.formula());
        // The whole "(93+4)" group goes, and the cursor sits just after "2*".
        assertEquals(3, calc.activity.nf_cursor_loc);
        // Here the bracket group and the 9 before the cursor go together, leaving "*3".
        assertEquals("*3", calc.type("AC(1+2)9*3←←").press("C", true).formula());
        // With the cursor at the end, the 9 and both brackets go but the bracket's contents stay.
        assertEquals("3+4", calc.type("AC(3+4)9").press("C", true).formula());
        // The number is removed and the open bracket before it stays.
        assertEquals("(", calc.type("AC(12").press("C", true).formula());
        calc.type("AC12+");
        // A long left press jumps to 1, the start; a long right press jumps to 4, one past "12+".
        calc.press("←", true);
        assertEquals(1, calc.activity.nf_cursor_loc);
        calc.press("→", true);
        assertEquals(4, calc.activity.nf_cursor_loc);
        calc.type("AC");
        assertEquals("", calc.formula());
        assertEquals("0", calc.result());
    }

    @Test
    public void taxKeysApplyDefaultRate() {
        // At the default 10 percent rate, 税抜 turns 100 into "(100)*1.1" = 110, and 税込 takes 110
        // back to 100.
        CalcDriver calc = new CalcDriver().type("100税抜");
        assertEquals("(100)*1.1", calc.formula());
        assertEquals("110", calc.result());
        assertEquals("100", calc.type("AC110税込").result());
    }

    @Test
    public void tapOnMainDisplayCopiesResult() {
        CalcDriver calc = new CalcDriver().type("1234*2=");
        MainActivity a = calc.activity;
        // A tap 10 px inside the main display's top-left corner copies the result without grouping
        // and shows a toast.
        calc.touch(a.display_main_start_x + 10, a.display_main_start_y + 10, false);
        assertEquals("2468", clip(a));
        assertEquals(a.getString(R.string.message_copy_to_clipboad), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuKeyAndOptionsMenuCopyAndPaste() {
        // The locale is set before the activity is built, so the copy submenu includes the 億/万
        // form.
        Locale.setDefault(Locale.JAPAN);
        CalcDriver calc = new CalcDriver().type("123456789=").press("メニュー", false);
        MainActivity a = calc.activity;
        ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(6, menu.getItems().length);
        // MENU_ constants count from 1 and dialog items from 0, hence the -1.
        menu.clickOnItem(MainActivity.MENU_COPY_RESULT - 1);
        ShadowAlertDialog sub = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(Arrays.asList("123456789", "123,456,789", "1億2345万6789", a.getString(R.string.submenu_copy_result_cancel)),
                Arrays.asList(sub.getItems()));
        sub.clickOnItem(1);
        assertEquals("123,456,789", clip(a));

        a.option_menu_exec(MainActivity.MENU_COPY_NUMERICAL_FORMULA, 0);
        assertEquals("123456789=", clip(a));
        // Only the formula characters at the front are pasted; " apples" is dropped.
        a.clip_board.setPrimaryClip(ClipData.newPlainText("LABEL", "1+2 apples"));
        a.option_menu_exec(MainActivity.MENU_PASTE_NUMERICAL_FORMULA, 0);
        assertEquals("1+2", calc.formula());
        assertEquals("3", calc.result());

        // PopupMenu supplies a real Menu for the options menu to inflate into.
        Menu options = new PopupMenu(a, a.myView).getMenu();
        a.onCreateOptionsMenu(options);
        a.onPrepareOptionsMenu(options);
        assertEquals(6, options.size());
        a.onOptionsItemSelected(options.findItem(R.id.submenu_copy_result_with_locale));
        assertEquals("3", clip(a));
        a.clip_board.setPrimaryClip(ClipData.newPlainText("LABEL", "(4*5)"));
        // A pasted formula without "=" still evaluates, (4*5) to 20, and copying the formula
        // returns it unchanged.
        a.onOptionsItemSelected(options.findItem(R.id.menu_paste_numerical_formula));
        assertEquals("20", calc.result());
        a.onOptionsItemSelected(options.findItem(R.id.menu_copy_numerical_formula));
        assertEquals("(4*5)", clip(a));
    }

    @Test
    public void touchVibrationOnKeys() {
        // Written before the activity is built, so it is read at start; a key press then vibrates
        // for 50 ms.
        CalcDriver.prefs().edit().putBoolean(MainActivity.PREF_KEY_TOUCH_VIBRATION, true).commit();
        CalcDriver calc = new CalcDriver().type("1");
        assertTrue(shadowOf(calc.activity.vib).isVibrating());
        assertEquals(50, shadowOf(calc.activity.vib).getMilliseconds());
    }

    @Test
    public void rotationKeepsFormulaCursorAndResult() {
        CalcDriver calc = new CalcDriver().type("12+3←");
        // recreate runs state saving and restoring as on rotation; the formula, cursor, result
        // text and BigDecimal result must all survive.
        calc.controller.recreate();
        MainActivity a = calc.controller.get();
        assertEquals("12+3", a.numerical_formula_str);
        assertEquals(4, a.nf_cursor_loc);
        assertEquals("15", a.calc_result_str);
        assertEquals(15, a.calc_result.intValue());
        calc = new CalcDriver().type("7/0=");
        calc.controller.recreate();
        // After a division-by-zero error, calc_result_flag comes back false.
        assertFalse(calc.controller.get().calc_result_flag);
    }

    @Test
    public void freeEditionAddsBannerAndStripMessage() {
        CalcDriver calc = new CalcDriver();
        assertEquals(AppUtil.APPTYPE_FREE, AppUtil.g_apptype);
        ViewGroup content = calc.activity.findViewById(android.R.id.content);
        // The free edition appends an AdView as the last child of the content view.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof AdView);
        assertNotNull(calc.draw().line(calc.activity.getString(R.string.affiliate_area_message_for_free)));
    }

    @Test
    public void unknownPackageIsRefusedWithItsMessage() {
        // UnknownPackage reports a name no edition matches, so MainActivity shows the message and
        // finishes.
        MainActivity a = Robolectric.buildActivity(UnknownPackage.class).setup().get();
        assertTrue(a.isFinishing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Not found the package. Stopped.", shadowOf(dialog).getMessage().toString());
    }

    public static class UnknownPackage extends MainActivity {
        @Override
        public String getPackageName() {
            return "jp.example.other";
        }
    }

    static String clip(MainActivity a) {
        // Throws if nothing was ever copied, since getPrimaryClip then has no clip.
        return a.clip_board.getPrimaryClip().getItemAt(0).getText().toString();
    }
}
