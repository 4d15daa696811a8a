/*
 * Runs a calculator whose whole screen is one custom view. An inner View subclass draws two
 * display strips, a formula line with a cursor and a grid of scaled button bitmaps, while a
 * gesture listener hit-tests touches against the same button rectangles. Key presses edit
 * numerical_formula_str at the 1-based nf_cursor_loc and call calc_numerical_formula, which
 * evaluates the formula with MyStringParser into calc_result and the strings onDraw paints.
 * draw_display must run before onDraw, because it fills every coordinate, bitmap and Paint that
 * drawing and hit-testing read; it runs on size changes and after the settings screen returns.
 * onStart clears the calculator after more than reset_interval minutes away, unless
 * menu_return_flag marks a return from one of its own screens.
 */
package jp.obratix.powerpocketcalc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * All layout, drawing and touch state lives in fields of this activity, shared by CustomView and
 * the gesture listener; the view reads what draw_display and the touch handlers write, so nothing
 * is passed between them as arguments.
 */
public class MainActivity extends Activity {

    /**
     * Holds the result of one get_font_metrics_by_max_width call plus the baseline point where
     * draw_display places that text. The caller must allocate font_width with at least one slot
     * per character of the measured test string.
     */
    class paint_font_metrics{
        int font_size;
        /**
         * Per-character advance widths of the test string; the formula line uses a monospace face,
         * so onDraw takes font_width[0] as the width of every cell when placing the cursor.
         */
        float[] font_width;
        Paint.FontMetrics fontMetrics;
        float x, y;
    }

    // 変換用

    int convert_type;
    /**
     * convert_unit and converted_calc_result are 1-based column indexes into unit_str and
     * unit_base for the row chosen by convert_type. onDraw rereads all three from preferences on
     * every draw and falls back to 1 when a stored index exceeds the current table.
     */
    int convert_unit;
    int converted_calc_result;
    /**
     * Row convert_type-1, column unit-1. onDraw converts by dividing the result by the source
     * unit's entry and multiplying by the target's, so in the length row 5 in the unit whose entry
     * is 1 becomes 5 / 1 × 100 = 500 in the unit whose entry is 100.
     */
    double[][] unit_base;  //乗じる変換ベース数値
    String convert_type_title;
    /**
     * Only its length is read, to bound convert_type in onDraw.
     */
    String[] convert_type_str;
    String[] menu_title_str;
    /**
     * Filled by option_menu_dialog just before the copy-result sub dialog opens; option_menu_exec
     * then reads entry sub_which-1, so that call depends on the dialog having built the array
     * first.
     */
    String[] menu_sub_copy_result;

    // 単位名
    String[][] unit_str;

    /**
     * Four columns, four rows of full-height buttons and three rows of half-height mini buttons;
     * these counts feed the width and height divisions in draw_display.
     */
    final int BUTTON_COLS = 4;
    final int BUTTON_ROWS = 4;
    final int MINI_BUTTON_ROWS = 3;
    final int BUTTON_PADDING_BOTTOM = 0;
    /**
     * When calc_result has more than this many digits before the decimal point, onDraw adds an
     * "E+n" marker with the excess, so a 12-digit integer shows "E+2".
     */
    final int MAX_CALC_RESULT_DIGITS = 10;
    /**
     * calc_numerical_formula rounds non-integral results half up to this many decimals, and a
     * value returned by the conversion screen is rounded the same way before it becomes the
     * formula.
     */
    static final int MAX_CALC_RESULT_DECIMAL_DIGITS = 8;
    /**
     * Key input truncates the formula to this many characters; in onDown it also limits the length
     * of the number run at the cursor before another digit or bracket is accepted.
     */
    final int MAX_NF_LENGTH = 200;

    /**
     * The main display draws only the first 14 characters of calc_result_str, and the formula line
     * shows a 28-character window that onDraw scrolls to follow the cursor; both fonts are sized
     * in draw_display so that this many nines plus two fit the body width.
     */
    final int MAX_MAIN_DISPLAY_LENGTH = 14;
    final int MAX_SUB_DISPLAY_LENGTH = 28;
    final int MAX_MAIN_INFO_DISPLAY_LENGTH = 4;
    /**
     * Horizontal pixel offset of the formula text from the body's left edge; unlike the paddings
     * it is not scaled by density.
     */
    final int DISPLAY_SUB_DISP_START_X = 10;
    final int MAX_AFFILIATE_DISPLAY_LENGTH = 50;
    /**
     * One Paint per text line of the tax and conversion strip; onDraw uses indexes 0 to 2.
     */
    final int MAX_CONVERT_DISPLAY_LINE = 3;


    /**
     * Placeholder values: draw_display overwrites each padding with a multiple of scaledDensity
     * before computing any layout, e.g. 5 × 3.0 = 15 px on a density-3 screen.
     */
    int button_padding_width = 10;
    int button_padding_height = 10;
    int mini_button_padding_width = 10;
    int mini_button_padding_height = 20;
    /**
     * Replaced in draw_display by 1/12 and 1/16 of the body height.
     */
    int display_main_height = 100;
    int display_sub_height = 80;
    int display_padding_height = 10;

    /**
     * Thickness of the underline cursor on the formula line, recomputed as 3 × scaledDensity.
     */
    int nf_cursor_height = 6;
    /**
     * Height of the strip above or below the calculator body, AFFILIATE_HEIGHT_BASE ×
     * scaledDensity, e.g. 50 × 2.0 = 100 px; its text lines sit at 16, 32 and 48 density units
     * from its top.
     */
    int affiliate_height;
    static final int AFFILIATE_HEIGHT_BASE = 50;

    /**
     * body_ratio is the percentage of the view's width and height the calculator occupies, and
     * body_location (0 to 5) picks the corner or centre it sits in; both stay at these defaults
     * when ct.g_apptype is 1. A reset interval of -1 turns the idle reset in onStart off.
     */
    static final int DEFAULT_BODY_RATIO = 100;
    static final int MAX_BODY_RATIO = 100;
    static final int DEFAULT_BODY_LOCATION = 0;
    static final int MAX_BODY_LOCATION = 5;
    static final int DEFAULT_RESET_INTERVAL = -1;

    /**
     * View size captured in onSizeChanged; draw_display itself reads getWidth and getHeight.
     */
    int screen_width;
    int screen_height;

    /**
     * Size of the calculator body, body_ratio percent of the view: 80 % of a 1080 px wide view
     * gives 864 px.
     */
    int enable_display_width;
    int enable_display_height;
    /**
     * app_start_x/y is the body's top-left corner; body_start_y moves down by the strip height
     * when the strip sits on top.
     */
    int body_start_x;
    int body_start_y;
    int app_start_x;
    int app_start_y;
    /**
     * status_bar_height is an estimate of 25 density units, and title_bar_height is the content
     * view's top minus that estimate, so their sum in touch_padding_y equals the content view's
     * top offset whatever the estimate is.
     */
    int status_bar_height;
    int title_bar_height;
    /**
     * Top-left corners of the two display strips and the first mini and full button rows, in view
     * coordinates, all set by draw_display.
     */
    int display_main_start_x;
    int display_main_start_y;
    int display_sub_start_x;
    int display_sub_start_y;
    int mini_button_start_y;
    int button_start_y;
    /**
     * One size shared by all full buttons and one by all mini buttons; mini buttons have the full
     * width but half the height.
     */
    int button_width;
    int button_height;
    int mini_button_width;
    int mini_button_height;
    /**
     * Wall-clock milliseconds when the activity last stopped or was destroyed; 0 means never,
     * which onStart treats as no time elapsed.
     */
    long last_access = 0;

    /**
     * Top of the tax and conversion strip: at app_start_y when conversion_result_location is 0,
     * otherwise placed so its bottom edge meets the bottom of the body.
     */
    int affiliate_y;
    int display_affiliate_start_x;

    /**
     * Each pairs a chosen font size with a baseline point for one text area: result digits,
     * formula line, exponent marker and strip.
     */
    paint_font_metrics display_main_font;
    paint_font_metrics display_sub_font;
    paint_font_metrics display_main_info_font;
    paint_font_metrics display_affiliate_font;

    float debug_touch_x;
    float debug_touch_y;

    static final String SHARED_USER_ID = "jp.obratix.powerpocketcalc";

    /**
     * Both arrays are indexed by app type: package_names is handed to ct.get_apptype, and entry
     * ct.g_apptype - 1 of app_names_r supplies the title bar name.
     */
    static final int[] app_names_r = {R.string.app_name, R.string.app_name_pro};
    static final String[] package_names = {"jp.obratix.powerpocketcalc", "jp.obratix.powerpocketcalcpro"};
    /**
     * Static so the values set in onCreate are readable without an instance; both are shown in the
     * custom title bar.
     */
    static String program_name;
    static String program_version;

    /**
     * Button ids are 1-based, ordered row by row from the bottom of the full grid and then the
     * mini buttons; id - 1 indexes every per-button array (bitmaps, grid positions, strings,
     * rectangles). Ids 1 to 17 get full-button geometry and 18 to 27 mini geometry, decided in
     * draw_display by comparing with MINI_BUTTON_START_ID.
     */
    final int BUTTON_ID_NUM0 = 1;
    final int BUTTON_ID_NUM00 = 2;
    final int BUTTON_ID_NUMDOT = 3;
    final int BUTTON_ID_EQUAL = 4;
    final int BUTTON_ID_NUM1 = 5;
    final int BUTTON_ID_NUM2 = 6;
    final int BUTTON_ID_NUM3 = 7;
    final int BUTTON_ID_PLUS = 8;
    final int BUTTON_ID_NUM4 = 9;
    final int BUTTON_ID_NUM5 = 10;
    final int BUTTON_ID_NUM6 = 11;
    final int BUTTON_ID_MINUS = 12;
    final int BUTTON_ID_NUM7 = 13;
    final int BUTTON_ID_NUM8 = 14;
    final int BUTTON_ID_NUM9 = 15;
    final int BUTTON_ID_MULTIPLE = 16;
    final int BUTTON_ID_DIVISION = 17;
    final int BUTTON_MINI_ID_BRACKETS_LEFT = 18;
    final int BUTTON_MINI_ID_BRACKETS_RIGHT = 19;
    final int BUTTON_MINI_ID_CONVERT = 20;
    final int BUTTON_MINI_ID_TAX_IN = 21;
    final int BUTTON_MINI_ID_TAX_OUT = 22;
    final int BUTTON_MINI_ID_MENU = 23;
    final int BUTTON_MINI_ID_ALL_CLEAR = 24;
    final int BUTTON_MINI_ID_CLEAR = 25;
    final int BUTTON_MINI_ID_ARROW_LEFT = 26;
    final int BUTTON_MINI_ID_ARROW_RIGHT = 27;
    /**
     * Ids at or above this one get mini-button size and are positioned from mini_button_start_y.
     */
    final int MINI_BUTTON_START_ID = BUTTON_MINI_ID_BRACKETS_LEFT;
    /**
     * Also the length of every per-button array, 27.
     */
    final int BUTTON_MAX = BUTTON_MINI_ID_ARROW_RIGHT;

    /**
     * Drawing targets numbered after the last button id (28, 29 and 30), so one list in
     * draw_button_id_list can name buttons, the two displays and the strip together.
     */
    final int DRAW_MAIN_DISPLAY_ID = BUTTON_MAX + 1;
    final int DRAW_SUB_DISPLAY_ID = DRAW_MAIN_DISPLAY_ID + 1;
    final int DRAW_AFFILIATE_ID = DRAW_SUB_DISPLAY_ID + 1;
    final int DRAW_MAX = DRAW_AFFILIATE_ID;

    /**
     * calc_button_id[i] holds i + 1, filled in onCreate, so hit-testing index i reports id i + 1.
     */
    int[] calc_button_id;
    /**
     * Drawable for each button id, decoded and scaled to that button's rectangle on every
     * draw_display call.
     */
    int[] calc_bitmap_button_id = {
        R.drawable.btn_num0,
        R.drawable.btn_num00,
        R.drawable.btn_numdot,
        R.drawable.btn_equal,
        R.drawable.btn_num1,
        R.drawable.btn_num2,
        R.drawable.btn_num3,
        R.drawable.btn_plus,
        R.drawable.btn_num4,
        R.drawable.btn_num5,
        R.drawable.btn_num6,
        R.drawable.btn_minus,
        R.drawable.btn_num7,
        R.drawable.btn_num8,
        R.drawable.btn_num9,
        R.drawable.btn_multiple,
        R.drawable.btn_division,
        R.drawable.btn_mini_brackets_left,
        R.drawable.btn_mini_brackets_right,
        R.drawable.btn_mini_convert,
        R.drawable.btn_mini_tax_in,
        R.drawable.btn_mini_tax_out,
        R.drawable.btn_mini_menu,
        R.drawable.btn_mini_all_clear,
        R.drawable.btn_mini_clear,
        R.drawable.btn_mini_arrow_left,
        R.drawable.btn_mini_arrow_right
    };
    int[] calc_bitmap_button_push_id = {
        R.drawable.btn_num0,
        R.drawable.btn_num00,
        R.drawable.btn_numdot,
        R.drawable.btn_equal,
        R.drawable.btn_num1,
        R.drawable.btn_num2,
        R.drawable.btn_num3,
        R.drawable.btn_plus,
        R.drawable.btn_num4,
        R.drawable.btn_num5,
        R.drawable.btn_num6,
        R.drawable.btn_minus,
        R.drawable.btn_num7,
        R.drawable.btn_num8,
        R.drawable.btn_num9,
        R.drawable.btn_multiple,
        R.drawable.btn_division,
        R.drawable.btn_mini_brackets_left,
        R.drawable.btn_mini_brackets_right,
        R.drawable.btn_mini_convert,
        R.drawable.btn_mini_tax_in,
        R.drawable.btn_mini_tax_out,
        R.drawable.btn_mini_menu,
        R.drawable.btn_mini_all_clear,
        R.drawable.btn_mini_clear,
        R.drawable.btn_mini_arrow_left,
        R.drawable.btn_mini_arrow_right
    };
    Bitmap[] bitmap_button;
    Bitmap bitmap_button_display_main;
    Bitmap bitmap_button_display_main_resize;
    Bitmap bitmap_button_display_sub;
    Bitmap bitmap_button_display_sub_resize;
    /**
     * Scaled copies sized exactly to calc_button_width and calc_button_height, so onDraw draws
     * them without further scaling.
     */
    Bitmap[] bitmap_button_resize;

    /**
     * Column and row for each id - 1. Full buttons count rows from button_start_y and mini buttons
     * from mini_button_start_y, so id 1 ("0") at column 0, row 3 is the bottom-left full button.
     * The division key, id 17, keeps full geometry at row -1: one full row plus padding above
     * button_start_y, which puts it in column 3 across the height of mini rows 1 and 2, below the
     * right-arrow key at mini row 0.
     */
    int[] calc_button_loc_x = {
        0, 1, 2, 3,
        0, 1, 2, 3,
        0, 1, 2, 3,
        0, 1, 2, 3,
        3, 0, 1, 2,
        0, 1, 2, 0, 1, 2, 3
    };

    int[] calc_button_loc_y = {
        3, 3, 3, 3,
        2, 2, 2, 2,
        1, 1, 1, 1,
        0, 0, 0, 0,
        -1, 2, 2, 2,
        1, 1, 1, 0, 0, 0, 0
    };

    Paint paint_app_all;
    Paint paint_affiliate;
    Paint paint_affiliate_text;
    Paint[] paint_convert_text;
    Paint[] paint_button;
    Paint paint_button_display_main;
    Paint paint_button_display_sub;
    Paint paint_display_main_result_number;
    Paint paint_display_main_info;
    Paint paint_display_sub_result_number;
    Paint paint_cursor;

    /**
     * Text inserted into the formula for a key is calc_button_str[id - 1]; only ids that reach the
     * default branch in onDown (digits, "00", dot, operators and the two brackets) are ever
     * inserted, the rest serve as labels.
     */
    String[] calc_button_str = {
        "0", "00", ".", "=",
        "1", "2", "3", "+",
        "4", "5", "6", "-",
        "7", "8", "9", "*",
        "/", "(", ")", "変換",
        "税抜","税込","メニュー","AC","C","←","→"
        };
    /**
     * Written by the gesture listener and read by put_button_image to draw the held key shifted;
     * onDraw resets both to 0 at its end, so the pressed look lasts only for the draw that follows
     * the press.
     */
    int touch_button_id;
    int touch_status;
    final int TOUCH_ACTION_DOWN = 1;
    final int TOUCH_ACTION_UP = 2;
    final int TOUCH_ACTION_MOVE = 3;
    final int TOUCH_ACTION_CANCEL = 4;

    /**
     * nf_cursor_loc is a 1-based insertion point: 1 is before the first character and length + 1
     * after the last, so the character left of the cursor is substring(nf_cursor_loc - 2,
     * nf_cursor_loc - 1). nf_disp_loc is the 1-based first character visible on the formula line.
     */
    String numerical_formula_str;
    int nf_error_loc;
    int nf_cursor_loc;
    int nf_disp_loc;

    /**
     * calc_result_flag is false after a failed evaluation, which makes onDraw paint the result
     * red; calc_result_str is the grouped display text, while calc_result_only_number_str holds
     * ungrouped digits and is emptied on failure.
     */
    boolean calc_result_flag;
    String calc_result_str;
    String calc_result_only_number_str;
    BigDecimal calc_result;
    /**
     * Set by startActivityForResult so that the onStart of the following return skips the idle
     * reset.
     */
    boolean menu_return_flag;

    /**
     * Hit rectangles per id - 1, filled in draw_display and shared by onDown, onLongPress and
     * put_button_image.
     */
    int[] calc_button_x;
    int[] calc_button_y;
    int[] calc_button_width;
    int[] calc_button_height;

    /**
     * Empty means draw everything; otherwise check_draw_button_id limits drawing to the listed
     * ids. onDraw clears it after each draw.
     */
    ArrayList<Integer> draw_button_id_list;

    GestureDetector gesDetect;
    /**
     * The listener does all input handling: onDown applies a short press as soon as the finger
     * goes down, onLongPress handles whole-number deletion and cursor jumps, and the tap callbacks
     * only request a redraw.
     */
    private final GestureDetector.SimpleOnGestureListener onGestureListener
            = new GestureDetector.SimpleOnGestureListener() {
        // Hit-tests the press against the button rectangles and applies that key's edit at once.
        // The formula and result text are saved first, and the local flag named error records
        // whether the edit stands: if it ends false, the saved formula is put back and
        // re-evaluated. Returns false when the press misses every button.
        @Override
        public boolean onDown(MotionEvent event) {

            float x = event.getX();
            // Touch y arrives measured from the window top; subtracting the content view's top
            // offset brings it into the view's coordinates, where the rectangles were computed.
            float y = event.getY() - touch_padding_y;

            // メイン表示部のタップで計算結果をクリップボードへコピー
            if (x >= display_main_start_x && x <= (display_main_start_x + enable_display_width)
                    && y >= display_main_start_y && y <= (display_main_start_y + display_main_height)) {
                ClipData data = ClipData.newPlainText("LABEL", convert_BigDecimal_number_to_string(calc_result, -1, -1));
                clip_board.setPrimaryClip(data);
                Toast.makeText(MainActivity.this, getString(R.string.message_copy_to_clipboad), Toast.LENGTH_SHORT).show();
            }

            // Each miss resets touch_button_id to 0 and a hit breaks out, so after the loop it
            // holds the first hit's id or 0.
            for (int i = 0; i < BUTTON_MAX; i++) {
                if (x >= calc_button_x[i] && x <= (calc_button_x[i] + calc_button_width[i])) {
                    if (y >= calc_button_y[i] && y <= (calc_button_y[i] + calc_button_height[i])) {
                        touch_button_id = calc_button_id[i];
                        break;
                    }
                }
                touch_button_id = 0;
            }
            if (touch_button_id == 0) return false;

            // update前の状態を保存する
            boolean error = false;
            // Snapshots taken before any branch changes state; both the rollback path and the
            // error-text restore below depend on them.
            String save_numerical_formula_str = numerical_formula_str;
            String save_calc_result_str = calc_result_str;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    touch_status = TOUCH_ACTION_DOWN;

                    // A fixed 50 ms buzz; VibrationEffect exists only from API 26, so older
                    // devices use the millisecond overload.
                    if(touch_vibration_flag){
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                            VibrationEffect vibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
                            vib.vibrate(vibrationEffect);
                        }else{
                            vib.vibrate(50);
                        }
                    }

                    switch (touch_button_id) {

                        // Tax keys do nothing here; they are applied after the switch so they can
                        // share the accept-or-restore logic.
                        case BUTTON_MINI_ID_TAX_IN:
                        case BUTTON_MINI_ID_TAX_OUT:
                            break;

                        // Puts the calculator into the same state onCreate starts with.
                        case BUTTON_MINI_ID_ALL_CLEAR:
                            numerical_formula_str = "";
                            calc_result = new BigDecimal("0");
                            calc_result_str = "0";
                            calc_result_only_number_str = "0";
                            calc_result_flag = true;
                            nf_cursor_loc = 1;
                            nf_disp_loc = 1;
                            error = true;
                            break;

                        // Deletes the single character left of the cursor without bracket
                        // matching, then moves the cursor by the length change: with "12+3" and
                        // the cursor at 5, position 4 is erased giving "12+", and the cursor
                        // becomes 5 + (3 - 4) = 4. When nothing can be erased, error stays false
                        // and the unchanged formula is just re-evaluated.
                        case BUTTON_MINI_ID_CLEAR:
                            if (numerical_formula_str.length() >= 1 && nf_cursor_loc > 1) {
                                erase_character_from_numerical_formula_str(nf_cursor_loc - 1, false);
                                calc_numerical_formula();
                                nf_cursor_loc = nf_cursor_loc + (numerical_formula_str.length() - save_numerical_formula_str.length());
                                error = true;
                            }
                            break;

                        case BUTTON_MINI_ID_ARROW_LEFT:
                            if (nf_cursor_loc > 1) {
                                nf_cursor_loc--;
                            }
                            error = true;
                            break;

                        case BUTTON_MINI_ID_ARROW_RIGHT:
                            // The cursor may move one past the last character, to length + 1, but
                            // no further.
                            if (nf_cursor_loc <= numerical_formula_str.length()) {
                                nf_cursor_loc++;
                            }
                            error = true;
                            break;

                        case BUTTON_MINI_ID_MENU:
                            option_menu_dialog();
                            error = true;
                            break;

                        // Passes the current result as a plain, ungrouped number; the answer comes
                        // back through onActivityResult under SHOW_ACTIVITY_CONVERT.
                        case BUTTON_MINI_ID_CONVERT:
                            Intent intent = new Intent(MainActivity.this, ConvertActivity.class);
                            intent.putExtra("CALC_RESULT", convert_BigDecimal_number_to_string(calc_result, -1, -1));
                            startActivityForResult(intent, SHOW_ACTIVITY_CONVERT);
                            error = true;
                            break;

                        // Digits, "00", dot, the four operators and both brackets. insert_flag
                        // decides whether the key's text goes in at the cursor; some operator
                        // cases rewrite the formula themselves and leave it false.
                        default:

                            // 押したボタンの文字をカーソル位置に挿入するか
                            boolean insert_flag = false;
                            // An operator looks first at whether the formula as a whole ends with
                            // "=", and otherwise at the character just left of the cursor.
                            if (touch_button_id == BUTTON_ID_PLUS || touch_button_id == BUTTON_ID_MINUS || touch_button_id == BUTTON_ID_MULTIPLE || touch_button_id == BUTTON_ID_DIVISION) {
                                if (nf_cursor_loc > 1) {
                                    String cur_str2 = right_str(numerical_formula_str, 1);
                                    // A finished formula becomes a bracketed operand: "2+3="
                                    // followed by "*" becomes "(2+3)*"; the length grows from 4 to
                                    // 6, so a cursor at 5 moves to 7, the new end.
                                    if (cur_str2.equals("=")) {
                                        numerical_formula_str = String.format("(%s)", numerical_formula_str.substring(0, numerical_formula_str.length() - 1)) + calc_button_str[touch_button_id - 1];
                                    } else {
                                        String cur_str = numerical_formula_str.substring(nf_cursor_loc - 2, nf_cursor_loc - 1);
                                        // An operator typed right after another replaces it: with
                                        // "5+" and the cursor at 3, "-" erases position 2 and is
                                        // inserted at index 1, giving "5-" with the same length,
                                        // so the cursor stays at 3.
                                        if (cur_str.equals("+") || cur_str.equals("-") || cur_str.equals("*") || cur_str.equals("/")) {
                                            erase_character_from_numerical_formula_str(nf_cursor_loc - 1, false);
                                            numerical_formula_str = numerical_formula_str.substring(0, nf_cursor_loc - 2) + calc_button_str[touch_button_id - 1] + numerical_formula_str.substring(nf_cursor_loc - 2, numerical_formula_str.length());
                                        } else {
                                            insert_flag = true;
                                        }
                                    }
                                } else {
                                    // At the very start an operator is inserted as typed, which
                                    // lets a formula begin with a minus sign.
                                    insert_flag = true;
                                }
                            } else {
                                if (touch_button_id == BUTTON_ID_NUMDOT) {

                                    // A dot goes in only directly after a digit, so it cannot
                                    // begin the formula or follow an operator, a bracket or
                                    // another dot.
                                    if (numerical_formula_str.length() >= 1 && nf_cursor_loc > 1 && numerical_formula_str.substring(nf_cursor_loc - 2, nf_cursor_loc - 1).matches("[0-9]")) {
                                        insert_flag = true;
                                    }
                                } else {
                                    // Digits and brackets are accepted while the number run at the
                                    // character left of the cursor is empty or shorter than
                                    // MAX_NF_LENGTH; get_digits_str returns "" at the start of the
                                    // formula and after characters that are not part of a number.
                                    String digit_str = get_digits_str(numerical_formula_str, nf_cursor_loc - 1);
                                    if (digit_str.isEmpty() || digit_str.length() < MAX_NF_LENGTH) {
                                        insert_flag = true;
                                    }
                                }
                            }
                            if (insert_flag) {
                                // A cursor below 1 replaces the whole formula with the key's text.
                                if (nf_cursor_loc >= 1) {
                                    numerical_formula_str = numerical_formula_str.substring(0, nf_cursor_loc - 1) + calc_button_str[touch_button_id - 1] + numerical_formula_str.substring(nf_cursor_loc - 1, numerical_formula_str.length());
                                } else {
                                    numerical_formula_str = calc_button_str[touch_button_id - 1];
                                }
                            }

                            // 最大長を超えているか？
                            if (numerical_formula_str.length() > MAX_NF_LENGTH) {
                                numerical_formula_str = numerical_formula_str.substring(0, MAX_NF_LENGTH);
                            }
                            calc_numerical_formula();
                            // The cursor moves by however many characters the edit added or
                            // removed: "00" moves it by 2 and an operator replacement by 0.
                            nf_cursor_loc = nf_cursor_loc + (numerical_formula_str.length() - save_numerical_formula_str.length());
                            error = true;
                            break;
                    }
                    // Tax keys act only on a formula that currently evaluates. A trailing "=" is
                    // dropped, the formula is bracketed and multiplied or divided by 1 +
                    // tax_rate/100; at the default 10.0 rate "1000" becomes "(1000)*1.1" or
                    // "(1000)/1.1". If the rewritten formula fails, the saved one is restored; if
                    // it succeeds, the cursor goes to the end.
                    if ((touch_button_id == BUTTON_MINI_ID_TAX_IN || touch_button_id == BUTTON_MINI_ID_TAX_OUT) && calc_numerical_formula()) {
                        if (right_str(numerical_formula_str, 1).equals("=")) {
                            numerical_formula_str = numerical_formula_str.substring(0, numerical_formula_str.length() - 1);
                        }
                        numerical_formula_str = String.format("(%s)", numerical_formula_str);
                        if (touch_button_id == BUTTON_MINI_ID_TAX_IN) {
                            numerical_formula_str = numerical_formula_str + String.format("*%s", tax_rate / 100 + 1);
                        } else { // BUTTON_MINI_ID_TAX_OUT
                            numerical_formula_str = numerical_formula_str + String.format("/%s", tax_rate / 100 + 1);
                        }
                        if (numerical_formula_str.length() > MAX_NF_LENGTH) {
                            numerical_formula_str = numerical_formula_str.substring(0, MAX_NF_LENGTH);
                        }
                        error = calc_numerical_formula();
                        if (error) {
                            nf_cursor_loc = numerical_formula_str.length() + 1;
                        } else {
                            numerical_formula_str = save_numerical_formula_str;
                        }
                    }
                    // A rejected edit restores the snapshot and re-evaluates it so that
                    // calc_result and its strings describe the formula again.
                    if (!error) {
                        numerical_formula_str = save_numerical_formula_str;
                        calc_numerical_formula();
                    } else {
                        // An accepted edit that leaves an open formula that fails to evaluate
                        // keeps the previous result text instead of "Error"; calc_result_flag
                        // stays false, so onDraw paints that text red. A formula ending in "="
                        // keeps "Error".
                        if (!right_str(numerical_formula_str, 1).equals("=")) {
                            if (calc_result_str.equals("Error")) {
                                calc_result_str = save_calc_result_str;
                            }
                        }

                        myView.invalidate();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    touch_status = TOUCH_ACTION_MOVE;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    touch_status = TOUCH_ACTION_CANCEL;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touch_status = TOUCH_ACTION_UP;
                    if (calc_result_str.equals("Error")) {
                        calc_result_str = save_calc_result_str;
                    }

                    myView.invalidate();
                    break;
                default:
            }
            return super.onDown(event);
        }

        // Redraws once the finger lifts; touch_status is no longer TOUCH_ACTION_DOWN, so the key
        // is drawn at its resting position.
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            touch_status = TOUCH_ACTION_UP;
            myView.invalidate();
            return super.onSingleTapUp(event);
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent event) {
            touch_status = TOUCH_ACTION_UP;
            myView.invalidate();
            return super.onDoubleTapEvent(event);
        }

        // 長押しを処理
        @Override
        public void onLongPress(MotionEvent event) {

            // A long press repeats the hit test and then handles three keys: Clear removes the
            // whole number or bracket group left of the cursor, and the arrows jump to the start
            // or end. Any other key only gets a redraw.
            float x = event.getX();
            float y = event.getY() - touch_padding_y;
            // Here the id is reset at the top of each pass rather than after a miss; the outcome
            // is the same, the first hit or 0.
            for (int i = 0; i < BUTTON_MAX; i++) {
                touch_button_id = 0;
                if (x >= calc_button_x[i] && x <= (calc_button_x[i] + calc_button_width[i])) {
                    if (y >= calc_button_y[i] && y <= (calc_button_y[i] + calc_button_height[i])) {
                        touch_button_id = calc_button_id[i];
                        break;
                    }
                }
            }
            if (touch_button_id == 0) return;

            if(touch_vibration_flag){
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    VibrationEffect vibrationEffect = VibrationEffect.createOneShot(50, VibrationEffect.DEFAULT_AMPLITUDE);
                    vib.vibrate(vibrationEffect);
                }else{
                    vib.vibrate(50);
                }
            }

            // ボタン別処理
            switch (touch_button_id) {

                case BUTTON_MINI_ID_TAX_IN:
                case BUTTON_MINI_ID_TAX_OUT:
                    break;

                // When the character left of the cursor belongs to a number, the run of digits and
                // dots around the cursor is removed. For "12+345*6" with the cursor at 6 (after
                // "4"), the left scan stops at "+" (index 2) and the right scan at "*" (index 6),
                // giving "12+*6" with the cursor at 2 + 2 = 4, just after "+".
                case BUTTON_MINI_ID_CLEAR:
                    if (nf_cursor_loc > 1) {
                        String cur_str = numerical_formula_str.substring(nf_cursor_loc - 2, nf_cursor_loc - 1);
                        if (check_digits(cur_str)) {
                            int digit_cur_start = -1;

                            for (int i = nf_cursor_loc - 2; i >= 0; i--) {
                                cur_str = numerical_formula_str.substring(i, i + 1);
                                if (!check_digits(cur_str)) {
                                    digit_cur_start = i;
                                    break;
                                }
                            }

                            int digits_cur_last = numerical_formula_str.length();
                            for (int i = nf_cursor_loc - 1; i < numerical_formula_str.length(); i++) {
                                cur_str = numerical_formula_str.substring(i, i + 1);
                                if (!check_digits(cur_str)) {
                                    digits_cur_last = i;
                                    break;
                                }
                            }
                            String nf_ls_str;
                            // When the run reaches the start of the formula, everything before the
                            // run's end goes and the cursor returns to 1.
                            if (digit_cur_start == -1) {
                                nf_ls_str = "";
                                nf_cursor_loc = 1;
                            } else {
                                nf_ls_str = numerical_formula_str.substring(0, digit_cur_start + 1);
                                nf_cursor_loc = digit_cur_start + 2;
                            }
                            numerical_formula_str = nf_ls_str + numerical_formula_str.substring(digits_cur_last, numerical_formula_str.length());
                        } else {
                            // On a non-digit, one character is erased with bracket matching. The
                            // cursor moves back by the number of characters removed before it: an
                            // opening bracket's group lies after it, so only the bracket counts.
                            int save_length = numerical_formula_str.length();
                            erase_character_from_numerical_formula_str(nf_cursor_loc - 1, true);
                            nf_cursor_loc = cur_str.equals("(") ? nf_cursor_loc - 1 : nf_cursor_loc - (save_length - numerical_formula_str.length());
                        }
                        // Re-evaluates the shortened formula so the displays match it.
                        calc_numerical_formula();
                    }
                    break;
                // A long press on an arrow jumps straight to position 1 or to length + 1.
                case BUTTON_MINI_ID_ARROW_LEFT:
                    if (nf_cursor_loc > 1) {
                        nf_cursor_loc = 1;
                    }
                    break;
                case BUTTON_MINI_ID_ARROW_RIGHT:
                    if (nf_cursor_loc <= numerical_formula_str.length()) {
                        nf_cursor_loc = numerical_formula_str.length() + 1;
                    }
                    break;
            }

            touch_status = TOUCH_ACTION_UP;
            myView.invalidate();
        }
    };

    SharedPreferences prefs;
    AppUtil ct = new AppUtil();

    /**
     * Request codes passed to startActivityForResult and checked in onActivityResult; a return
     * from help is not handled there beyond clearing menu_return_flag.
     */
    private static final int SHOW_ACTIVITY_SETTING = 1;
    private static final int SHOW_ACTIVITY_CONVERT = 2;
    private static final int SHOW_ACTIVITY_HELP = 3;

    /**
     * 1-based positions of the items in the menu dialog; the dialog reports a 0-based index, which
     * option_menu_dialog turns into these values by adding 1.
     */
    static final int MENU_SETTING = 1;
    static final int MENU_COPY_RESULT = 2;
    static final int MENU_COPY_NUMERICAL_FORMULA = 3;
    static final int MENU_PASTE_NUMERICAL_FORMULA = 4;
    static final int MENU_HELP = 5;
    static final int MENU_CANCEL = 6;
    static final int MAX_MENU = MENU_CANCEL;

    /**
     * Same scheme for the copy-result sub dialog; MAX_MENU_SUB_COPY_RESULT is also its item count.
     */
    static final int MENU_SUB_COPY_RESULT_ONLY_NUMBER = 1;
    static final int MENU_SUB_COPY_RESULT_WITH_COMMA = 2;
    static final int MENU_SUB_COPY_RESULT_WITH_LOCALE = 3;
    static final int MENU_SUB_COPY_RESULT_CANCEL = 4;
    static final int MAX_MENU_SUB_COPY_RESULT = MENU_SUB_COPY_RESULT_CANCEL;

    /**
     * Tax rate, conversion location, body ratio, body location and reset interval are stored as
     * strings and parsed with parseDouble or parseInt; the three convert keys are stored as ints
     * and read with getInt.
     */
    static final String PREF_KEY_TAX_RATE = "tax_rate";
    static final String PREF_KEY_BGCOLOR = "bgcolor";
    static final String PREF_KEY_TOUCH_VIBRATION = "touch_vibration";
    static final String PREF_KEY_CONVERSION_RESULT_LOCATION = "conversion_result_location";
    static final String PREF_KEY_RESET_INTERVAL = "reset_interval";
    static final String PREF_KEY_BODY_RATIO = "body_ratio";
    static final String PREF_KEY_BODY_LOCATION = "body_location";
    static final String PREF_KEY_CONVERT_TYPE = "convert_type";
    static final String PREF_KEY_CONVERT_UNIT = "convert_unit";
    static final String PREF_KEY_CONVERTED_CALC_RESULT = "converted_calc_result";

    /**
     * A percentage; 10.0 means results are multiplied or divided by 1.1.
     */
    static final double DEFAULT_TAX_RATE = 10.0;
    static final String DEFAULT_BGCOLOR = "#e0e0e0";
    /**
     * 0 puts the strip above the body and 1 below it, as draw_display computes affiliate_y.
     */
    static final int DEFAULT_CONVERSION_RESULT_LOCATION = 0; // 0:top 1:bottom
    static final int MAX_CONVERSION_RESULT_LOCATION = 1;

    static final String ADMOB_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    private AdView adView;
    static final boolean DEFAULT_TOUCH_VIBRATION = false;

    /**
     * Percentage read from preferences; the tax keys and the strip both use the factor 1 +
     * tax_rate/100.
     */
    double tax_rate;
    /**
     * Color string passed to Color.parseColor on every draw.
     */
    String bgcolor;
    boolean touch_vibration_flag;
    int conversion_result_location; // 0:top 1:bottom
    int reset_interval; // リセットまでの分数 (-1:リセットしない)
    int body_ratio;
    int body_location;

    Vibrator vib;

   /**
    * Saves the fields needed to rebuild the displays; nf_disp_loc is left out because onDraw
    * recomputes the formula window from the cursor.
    */
   @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("NF", numerical_formula_str);
        outState.putInt("NF_CURSOR_LOC", nf_cursor_loc);
        outState.putString("CALC_RESULT_STR", calc_result_str);
        outState.putSerializable("CALC_RESULT", calc_result);
        outState.putBoolean("CALC_RESULT_FLAG", calc_result_flag);
        outState.putLong("LAST_ACCESS", last_access);
    }

    /**
     * Android calls this after onStart, so on a recreated activity the idle check in onStart sees
     * last_access still 0 and resets nothing; the restored stamp is used at the next start.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        numerical_formula_str = savedInstanceState.getString("NF");
        nf_cursor_loc = savedInstanceState.getInt("NF_CURSOR_LOC");
        calc_result_str = savedInstanceState.getString("CALC_RESULT_STR");
        calc_result = (BigDecimal) savedInstanceState.getSerializable("CALC_RESULT");
        calc_result_flag = savedInstanceState.getBoolean("CALC_RESULT_FLAG");
        last_access = savedInstanceState.getLong("LAST_ACCESS");
    }

    /**
     * Evaluates numerical_formula_str and writes calc_result, calc_result_str,
     * calc_result_only_number_str and calc_result_flag, never changing the formula itself. Callers
     * rely on the returned flag to accept or roll back edits.
     */
    boolean calc_numerical_formula() {
        calc_result = new BigDecimal("0");
        calc_result_flag = true;
        String temp_formula = "";
        // The string handed to MyStringParser always ends in "=", whether or not the user typed
        // one.
        if (!right_str(numerical_formula_str, 1).equals("=")) {
            temp_formula = numerical_formula_str + "=";
        } else {
            temp_formula = numerical_formula_str;
        }

        try {
            MyStringParser parser = new MyStringParser(temp_formula);
            if (parser.check_str()) {
                calc_result = parser.calculate_by_BigDecimal();
                if (parser.error_flag) {
                    calc_result_str = "Error";
                    if (parser.error_index != -1) {
                        calc_result_str = "Error";
                    }
                    calc_result_flag = false;
                } else {
                    // A value whose string form ends in ".0" is shown as a whole number through
                    // longValue; the %1$,3d pattern adds grouping, so 1234567.0 becomes
                    // "1,234,567".
                    if (right_str(String.valueOf(calc_result), 2).equals(".0")) {
                        long toLong = calc_result.longValue();
                        calc_result_only_number_str = String.valueOf(toLong);
                        calc_result_str = String.format("%1$,3d", toLong);
                    }else{
                        // Other values are rounded half up to 8 decimals and stored back into
                        // calc_result, so copy and conversion strings also carry at most 8
                        // decimals; the DecimalFormat pattern groups thousands and drops trailing
                        // zeros, so 1234.5 → 1234.50000000 → "1,234.5".
                        calc_result = calc_result.setScale(MAX_CALC_RESULT_DECIMAL_DIGITS, BigDecimal.ROUND_HALF_UP);
                        calc_result_only_number_str = String.valueOf(calc_result);

                        DecimalFormat formatter = new DecimalFormat("###,###.########");
                        calc_result_str = formatter.format(calc_result);
                    }
                    calc_result_flag = true;
                }
            } else {
                calc_result_str = "Error";
                if (parser.error_index != -1) {
                    calc_result_str = "Error";
                }
                calc_result_flag = false;
            }
        } catch (Exception e) {
        }

        // An empty plain-number string marks the failure for anything that reads it later.
        if (!calc_result_flag) {
            calc_result_only_number_str = "";
        }
        return calc_result_flag;
    }

    /**
     * True when Double.parseDouble accepts the text, which includes forms such as "1e3", "NaN" and
     * values with surrounding spaces; a null argument is caught and gives false.
     */
    public boolean isNumeric(String str)
    {
        try
        {
            Double.parseDouble(str);
        }
        catch(Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns the last n characters. When n exceeds the length the substring call throws and the
     * whole string comes back, so right_str("", 1) is "" and compares unequal to "=" instead of
     * failing.
     */
    public String right_str(String str, int n) {
        try {
            return str.substring((str.length() - n), str.length());
        } catch (Exception e) {
            return str;
        }
    }

    /**
     * Answers true for every id while draw_button_id_list is empty, and otherwise only for ids in
     * the list.
     */
    public boolean check_draw_button_id(int target_id) {
        boolean rc = false;
        if(draw_button_id_list.size() == 0){
            return true;
        }else{
            for (Integer button_id : draw_button_id_list) {
                if(button_id == target_id){
                    rc = true;
                    break;
                }
            }
        }
        return rc;
    }

    /**
     * Removes the character at 1-based erase_loc, updates numerical_formula_str and returns it.
     * With digit_flag true, a bracket takes its matched group with it: in "2*(3+4)" erasing the
     * ")" at 7 scans left, counting nested ")" in cnt, finds the "(" at index 2 and leaves "2*". A
     * bracket with no match, or digit_flag false, removes just that one character.
     */
    String erase_character_from_numerical_formula_str(int erase_loc, boolean digit_flag) {

        String cur_str = numerical_formula_str.substring(erase_loc - 1, erase_loc);
        boolean del_flag = false;
        if (digit_flag) {

            // 括弧があれば対応する括弧までいっきに消す
            // A pair around the whole formula loses only its brackets.
            if (cur_str.equals(")")) {
                int cnt = 0;
                for (int i = erase_loc - 2; i >= 0; i--) {
                    if (numerical_formula_str.substring(i, i + 1).equals("(")) {
                        if (cnt == 0) {
                            // For "(3+4)" erasing position 5 finds the "(" at index 0 with
                            // erase_loc equal to the length, so the result is the inner "3+4".
                            if (i == 0 && erase_loc == numerical_formula_str.length()) {
                                numerical_formula_str = numerical_formula_str.substring(1, erase_loc - 1);
                            } else {
                                numerical_formula_str = numerical_formula_str.substring(0, i) + numerical_formula_str.substring(erase_loc, numerical_formula_str.length());
                            }
                            del_flag = true;
                            break;
                        } else {
                            cnt--;
                        }
                    } else {
                        if (numerical_formula_str.substring(i, i + 1).equals(")")) {
                            cnt++;
                        }
                    }
                }
            } else {

                // = をまたぐような場合は考慮していない
                if (cur_str.equals("(")) {
                    // The same matching forward from an opening bracket: in "(1+2)*3", erase_loc 1
                    // finds the ")" at index 4 and leaves "*3", while "(1+2)" alone loses only its
                    // two brackets.
                    int cnt = 0;
                    for (int i = erase_loc; i < numerical_formula_str.length(); i++) {
                        if (numerical_formula_str.substring(i, i + 1).equals(")")) {
                            if (cnt == 0) {
                                if (i == (numerical_formula_str.length() - 1) && erase_loc == 1) {
                                    numerical_formula_str = numerical_formula_str.substring(1, numerical_formula_str.length() - 1);
                                } else {
                                    numerical_formula_str = numerical_formula_str.substring(0, erase_loc - 1) + numerical_formula_str.substring(i + 1, numerical_formula_str.length());
                                }
                                del_flag = true;
                                break;
                            } else {
                                cnt--;
                            }
                        } else {
                            if (numerical_formula_str.substring(i, i + 1).equals("(")) {
                                cnt++;
                            }
                        }
                    }
                }
            }
        }

        if (!del_flag) {
            numerical_formula_str = numerical_formula_str.substring(0, erase_loc - 1) + numerical_formula_str.substring(erase_loc, numerical_formula_str.length());
        }

        return numerical_formula_str;
    }

    /**
     * Counts the characters before the decimal point of Double.toString(value): 1234.5 gives 4 and
     * -12.0 gives 3, the sign included. For exponent strings it returns the exponent plus one, so
     * 1.5E12 gives 13 and 1.0E-5 gives -4.
     */
    static int get_double_place(double value) {
        int rc;
        String str_value = String.valueOf(value);
        if (str_value.indexOf("E") > 0) {
            String exp_str_value = str_value.substring(str_value.indexOf("E") + 1, str_value.length());
            try {
                rc = Integer.parseInt(exp_str_value);
                rc++;
            } catch (Exception e) {
                rc = 0;
            }
        } else {
            rc = 0;
            for (int i = 0; i < str_value.length(); i++) {
                if (str_value.substring(i, i + 1).equals(".")) {
                    break;
                }
                rc++;
            }
        }
        return rc;
    }

    /**
     * Same count on a BigDecimal's toString, which uses exponent form for some scales: "1E+12"
     * parses "+12" and gives 13, while 12345678901.5 gives 11, which onDraw turns into "E+1".
     */
    static int get_BigDecimal_place(BigDecimal value) {
        int rc;
        String str_value = String.valueOf(value);
        if (str_value.indexOf("E") > 0) {
            String exp_str_value = str_value.substring(str_value.indexOf("E") + 1, str_value.length());
            try {
                rc = Integer.parseInt(exp_str_value);
                rc++;
            } catch (Exception e) {
                rc = 0;
            }
        } else {
            rc = 0;
            for (int i = 0; i < str_value.length(); i++) {
                if (str_value.substring(i, i + 1).equals(".")) {
                    break;
                }
                rc++;
            }
        }
        return rc;
    }

    /**
     * True as soon as any character is a digit or a dot, and false for an empty string; callers
     * pass single characters, so it decides whether one character belongs to a number.
     */
    boolean check_digits(String str) {
        String cur_str;
        boolean digit_flag = false;
        for (int i = 0; i < str.length(); i++) {
            cur_str = str.substring(i, i + 1);
            if (cur_str.matches("[0-9]")) {
                digit_flag = true;
                return digit_flag;
            }
            if (cur_str.equals(".")) {
                digit_flag = true;
                return digit_flag;
            }
            digit_flag = false;
        }
        return digit_flag;
    }

    /**
     * Returns the number run containing 1-based position digits_loc, or "" when that character is
     * neither part of a number nor "-". The run extends left over digits and dots, taking a minus
     * sign only at the very start or right after "(": in "3*(-12" position 6 gives "-12", in
     * "5-12" position 4 gives "12". A "-" at digits_loc right after a digit, as at position 2 of
     * "5-", gives "". The run extends right to the next non-number character.
     */
    String get_digits_str(String digits_str, int digits_loc) {

        String rc_str = "";
        if (digits_loc < 1) return rc_str;
        boolean digit_start_flag = false;
        String cur_str = digits_str.substring(digits_loc - 1, digits_loc);
        if (!check_digits(cur_str)) {
            if (!cur_str.equals("-")) {
                return rc_str;
            }
        }
        int digit_cur_start = 0;

        for (int i = digits_loc - 1; i >= 0; i--) {
            cur_str = digits_str.substring(i, i + 1);
            if (check_digits(cur_str)) {
                continue;
            } else {
                cur_str = digits_str.substring(i, i + 1);
                if (cur_str.equals("-")) {

                    if (i != 0) {

                        // (の次のマイナスは符号として数値に含める
                        if (i > 0 && digits_str.substring(i - 1, i).equals("(")) {
                            digit_start_flag = true;
                            digit_cur_start = i;
                            break;
                        }
                    } else {
                        digit_start_flag = true;
                        digit_cur_start = 0;
                        break;
                    }

                    int cnt = digits_loc - 1 - i;
                    if (cnt == 0) {
                        return rc_str;
                    } else {
                        digit_start_flag = true;
                        digit_cur_start = i + 1;
                        break;
                    }
                } else {
                    digit_start_flag = true;
                    digit_cur_start = i + 1;
                    break;
                }
            }
        }
        if (!digit_start_flag) {
            digit_cur_start = 0;
        }
        int digits_cur_last = digits_str.length();
        for (int i = digits_loc; i < digits_str.length(); i++) {
            cur_str = digits_str.substring(i, i + 1);
            if (!check_digits(cur_str)) {
                digits_cur_last = i;
                break;
            }
        }
        rc_str = digits_str.substring(digit_cur_start, digits_cur_last);
        return rc_str;
    }

    /**
     * Raises the text size one step at a time from init_size until test_string would exceed
     * max_width, then steps back one, so the paint keeps the largest size that fits; if the string
     * is already too wide at init_size it ends one below. The loop stops trying past max_size.
     * Character widths and font metrics at the final paint size go into fm.
     */
    void get_font_metrics_by_max_width(Paint paint, String test_string, int init_size, int max_size, int max_width, paint_font_metrics fm) {
        int font_size = init_size;
        do {
            paint.setTextSize(font_size);
            if (paint.measureText(test_string) > max_width) {
                font_size--;
                paint.setTextSize(font_size);
                break;
            }
            font_size++;
        } while (font_size <= max_size);
        fm.font_size = font_size;
        float[] font_width = new float[test_string.length()];
        paint.getTextWidths(test_string, font_width);
        for (int i = 0; i < font_width.length; i++) {
            fm.font_width[i] = font_width[i];
        }
        fm.fontMetrics = paint.getFontMetrics();
    }

    /**
     * Draws the calculator from the activity's fields and rebuilds the layout whenever its size
     * changes.
     */
    public class CustomView extends View {
        public CustomView(Context context) {
            super(context);
        }

        /**
         * Size callbacks arrive during layout, before the first onDraw, so the geometry onDraw
         * needs exists by then.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            screen_width = w;
            screen_height = h;
            draw_display();
        }

        /**
         * Computes every rectangle, bitmap and Paint used by onDraw and by hit-testing from the
         * view size, body_ratio, body_location and conversion_result_location. It does not redraw,
         * so callers invalidate afterwards, as onActivityResult does.
         */
        public void draw_display() {
            Resources res = getResources();

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            display.getMetrics(metrics);

            // scaledDensityの取得
            screen_scaled_density = metrics.scaledDensity;

            status_bar_height = (int) Math.ceil(screen_scaled_density * 25);
            int content_top = MainActivity.this.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
            title_bar_height = content_top - status_bar_height;

            // A 1080 × 1920 view with body_ratio 80 gives an 864 × 1536 body.
            enable_display_width = (int) ((double) getWidth() * body_ratio / 100);
            enable_display_height = (int) ((double) getHeight() * body_ratio / 100);
            // Paddings in density units: at scaledDensity 3.0 the 5 becomes 15 px and the mini
            // rows' 7 becomes 21 px.
            button_padding_width = (int) (5 * screen_scaled_density);
            button_padding_height = (int) (5 * screen_scaled_density);
            mini_button_padding_width = (int) (5 * screen_scaled_density);
            mini_button_padding_height = (int) (7 * screen_scaled_density);
            display_padding_height = (int) (5 * screen_scaled_density);
            nf_cursor_height = (int) (3 * screen_scaled_density);
            affiliate_height = (int) (AFFILIATE_HEIGHT_BASE * screen_scaled_density);

            // Equals the content view's top, because title_bar_height was derived by subtracting
            // status_bar_height from it.
            touch_padding_y = status_bar_height + title_bar_height;
            display_main_font = new paint_font_metrics();
            // Width arrays are sized to the test strings later measured into them.
            display_main_font.font_width = new float[MAX_MAIN_DISPLAY_LENGTH + 2];
            display_sub_font = new paint_font_metrics();
            display_sub_font.font_width = new float[MAX_SUB_DISPLAY_LENGTH+2];
            display_main_info_font = new paint_font_metrics();
            display_main_info_font.font_width = new float[MAX_MAIN_INFO_DISPLAY_LENGTH];
            display_affiliate_font = new paint_font_metrics();
            display_affiliate_font.font_width = new float[MAX_AFFILIATE_DISPLAY_LENGTH + 2];

            // body_location 2 and 4 align the body to the right edge and 5 centres it: with a 1080
            // px view at 80 % the right-aligned x is 1080 - 864 = 216 and the centred x is 108.
            // When ct.g_apptype is 1 the body starts at the left edge.
            if(ct.g_apptype == 1){
                app_start_x = 0;
            }else{
                switch (body_location) {
                    case 0: // top-left
                        app_start_x = 0;
                        break;
                    case 1: // top-left
                        app_start_x = 0;
                        break;
                    case 2: // top-right
                        app_start_x = getWidth() - (int) (getWidth() * ((double) body_ratio / 100));
                        break;
                    case 3: // bottom-left
                        app_start_x = 0;
                        break;
                    case 4: // bottom-right
                        app_start_x = getWidth() - (int) (getWidth() * ((double) body_ratio / 100));
                        break;
                    case 5: // center-center
                        app_start_x = (getWidth() - (int) (getWidth() * ((double) body_ratio / 100))) / 2;
                        break;
                    default:
                        app_start_x = 0;
                }
            }
            body_start_x = app_start_x;
            display_main_start_x = body_start_x;
            display_sub_start_x = body_start_x;
            display_affiliate_start_x = body_start_x;

            if(ct.g_apptype == 1){
                app_start_y = 0;
            }else {
                // Vertical counterpart: locations 3 and 4 push the body to the bottom and 5
                // centres it.
                switch (body_location) {
                    case 0: // top-left
                        app_start_y = 0;
                        break;
                    case 1: // top-left
                        app_start_y = 0;
                        break;
                    case 2: // top-right
                        app_start_y = 0;
                        break;
                    case 3: // bottom-left
                        app_start_y = getHeight() - (int) (getHeight() * ((double) body_ratio / 100));
                        break;
                    case 4: // bottom-right
                        app_start_y = getHeight() - (int) (getHeight() * ((double) body_ratio / 100));
                        break;
                    case 5: // center-center
                        app_start_y = (getHeight() - (int) (getHeight() * ((double) body_ratio / 100))) / 2;
                        break;
                    default:
                        app_start_y = 0;
                }
            }
            // The strip shares the body's area: on top it pushes the displays down by
            // affiliate_height, at the bottom it takes the last affiliate_height pixels.
            if(conversion_result_location == 0){
                affiliate_y = app_start_y;
                body_start_y = app_start_y + affiliate_height;
            }else{
                body_start_y = app_start_y;
                affiliate_y = app_start_y + enable_display_height - affiliate_height;
            }

            display_main_start_y = body_start_y;
            // The main display gets 1/12 and the formula display 1/16 of the body height, e.g. 150
            // and 112 px of 1800.
            display_main_height = enable_display_height / 12;
            display_sub_start_y = body_start_y + display_main_height + display_padding_height;
            display_sub_height = enable_display_height / 16;
            // Mini rows start below both displays, the padding between them and one button
            // padding.
            mini_button_start_y = body_start_y + display_main_height + display_padding_height + display_sub_height + button_padding_height;

            // The height left after the displays, the strip and all row paddings is divided by
            // 5.5: four full rows plus three mini rows of half height count as 4 + 1.5 button
            // heights.
            button_height = (int) ((double) (enable_display_height - (mini_button_start_y - body_start_y) - (BUTTON_PADDING_BOTTOM) - affiliate_height - (mini_button_padding_height * (MINI_BUTTON_ROWS))  - (button_padding_height * (BUTTON_ROWS))) / (BUTTON_ROWS + 1.5));
            mini_button_height = (int) ((double) button_height / 2);

            // Four columns with a padding before each and one after the last: (864 - 15 × 5) / 4 =
            // 197 px.
            button_width = (enable_display_width - (button_padding_width * (BUTTON_COLS + 1))) / BUTTON_COLS;
            mini_button_width = button_width;

            // The full-button grid begins after the three mini rows and their paddings.
            button_start_y = mini_button_start_y + (mini_button_height + mini_button_padding_height) * (MINI_BUTTON_ROWS);
            bitmap_button = new Bitmap[BUTTON_MAX];
            paint_button = new Paint[BUTTON_MAX];
            bitmap_button_resize = new Bitmap[BUTTON_MAX];

            calc_button_x = new int[BUTTON_MAX];
            calc_button_y = new int[BUTTON_MAX];
            calc_button_width = new int[BUTTON_MAX];
            calc_button_height = new int[BUTTON_MAX];

            for (int i = 0; i < BUTTON_MAX; i++) {

                // MINI_BUTTON_START_ID = BUTTON_MINI_ID_BRACKETS_LEFT
                if (i + 1 >= MINI_BUTTON_START_ID) {
                    calc_button_x[i] = body_start_x + mini_button_padding_width + ((mini_button_width + mini_button_padding_width) * calc_button_loc_x[i]);

                    calc_button_y[i] = mini_button_start_y + ((mini_button_height + mini_button_padding_height) * calc_button_loc_y[i]);
                    calc_button_width[i] = mini_button_width;
                    calc_button_height[i] = mini_button_height;
                } else {
                    calc_button_x[i] = body_start_x + button_padding_width + ((button_width + button_padding_width) * calc_button_loc_x[i]);
                    calc_button_y[i] = button_start_y + (button_height + button_padding_height) * calc_button_loc_y[i];
                    calc_button_width[i] = button_width;
                    calc_button_height[i] = button_height;
                }
                // Bitmaps are decoded and rescaled on every layout pass; scaling uses no
                // filtering.
                bitmap_button[i] = BitmapFactory.decodeResource(res, calc_bitmap_button_id[i]);
                paint_button[i] = new Paint();
                bitmap_button_resize[i] = Bitmap.createScaledBitmap(bitmap_button[i], calc_button_width[i], calc_button_height[i], false);
            }

            paint_app_all = new Paint();
            paint_app_all.setStrokeWidth(1.0f);
            paint_app_all.setStyle(Paint.Style.FILL);

            bitmap_button_display_main = BitmapFactory.decodeResource(res, R.drawable.display_main);
            paint_button_display_main = new Paint();
            bitmap_button_display_main_resize = Bitmap.createScaledBitmap(bitmap_button_display_main, enable_display_width, display_main_height, false);

            bitmap_button_display_sub = BitmapFactory.decodeResource(res, R.drawable.display_sub);
            paint_button_display_sub = new Paint();
            bitmap_button_display_sub_resize = Bitmap.createScaledBitmap(bitmap_button_display_sub, enable_display_width, display_sub_height, false);

            paint_affiliate = new Paint();
            if(ct.g_apptype == 1) {
                paint_affiliate.setColor(Color.BLACK);
            }else{
                paint_affiliate.setColor(Color.rgb(40,40,40));
            }
            paint_affiliate.setStrokeWidth(1.0f);
            paint_affiliate.setStyle(Paint.Style.FILL);

            paint_affiliate_text = new Paint();
            paint_affiliate_text.setColor(Color.LTGRAY);
            paint_affiliate_text.setTextSize(screen_scaled_density * 15);
            paint_affiliate_text.setAntiAlias(true);
            paint_affiliate_text.setTextAlign(Paint.Align.CENTER);

            // Created only when ct.g_apptype is 2; onDraw reads them in its branch for types other
            // than 1.
            if(ct.g_apptype == 2){
                paint_convert_text = new Paint[MAX_CONVERT_DISPLAY_LINE];
                for (int i = 0; i < MAX_CONVERT_DISPLAY_LINE; i++) {
                    paint_convert_text[i] = new Paint();
                    paint_convert_text[i].setColor(Color.WHITE);
                    paint_convert_text[i].setTextSize(screen_scaled_density * 15);
                    paint_convert_text[i].setAntiAlias(true);
                    paint_convert_text[i].setTextAlign(Paint.Align.LEFT);
                }
            }

            paint_display_main_result_number = new Paint();
            paint_display_main_result_number.setColor(Color.BLACK);
            paint_display_main_result_number.setAntiAlias(true);
            paint_display_main_result_number.setTextAlign(Paint.Align.RIGHT);
            String test_number = "";
            for (int i = 0; i < MAX_MAIN_DISPLAY_LENGTH + 2; i++) {
                test_number = test_number + "9";
            }

            // The result font grows from 50 to at most 150 until 16 nines would overflow the body
            // width.
            get_font_metrics_by_max_width(paint_display_main_result_number, test_number, 50, 150, enable_display_width, display_main_font);
            display_main_font.x = body_start_x + enable_display_width - 20;
            // Centres the text vertically: ascent is negative, so subtracting half of ascent +
            // descent lowers the baseline from the strip's midline by half the glyph height.
            display_main_font.y = display_main_start_y + (display_main_height / 2) - (display_main_font.fontMetrics.ascent + display_main_font.fontMetrics.descent) / 2 - 2;

            paint_display_main_info = new Paint();
            paint_display_main_info.setColor(Color.BLACK);
            paint_display_main_info.setAntiAlias(true);
            paint_display_main_info.setTextAlign(Paint.Align.LEFT);
            test_number = "E+99";
            // The exponent marker is sized so "E+99" fits a tenth of the body width and drawn at
            // the top-left of the main display.
            get_font_metrics_by_max_width(paint_display_main_info, test_number, 10, 50, enable_display_width / 10, display_main_info_font);
            display_main_info_font.x = body_start_x + 5;
            display_main_info_font.y = display_main_start_y - (display_main_info_font.fontMetrics.ascent + display_main_info_font.fontMetrics.descent) + 10;

            paint_display_sub_result_number = new Paint();
            paint_display_sub_result_number.setColor(Color.BLACK);
            paint_display_sub_result_number.setAntiAlias(true);
            paint_display_sub_result_number.setTextAlign(Paint.Align.LEFT);
            // Monospace lets onDraw place the cursor with a single cell width, font_width[0].
            paint_display_sub_result_number.setTypeface(Typeface.MONOSPACE);
            test_number = "";
            for (int i = 0; i < MAX_SUB_DISPLAY_LENGTH + 2; i++) {
                test_number = test_number + "9";
            }

            get_font_metrics_by_max_width(paint_display_sub_result_number, test_number, 20, 100, enable_display_width, display_sub_font);
            display_sub_font.x = body_start_x + DISPLAY_SUB_DISP_START_X;
            display_sub_font.y = display_sub_start_y + (display_sub_height / 2) - (display_sub_font.fontMetrics.ascent + display_sub_font.fontMetrics.descent) / 2  - 2;

            paint_cursor = new Paint();
            paint_cursor.setColor(Color.rgb(0, 100, 200));
        }

        /**
         * Draws in order the black background, the body in bgcolor, the display bitmaps, the
         * buttons, the strip, the result text with its exponent marker and the scrolled formula
         * line with its cursor, then clears the draw list and touch state.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawColor(Color.BLACK);

            paint_app_all.setColor(Color.parseColor(bgcolor));
            canvas.drawRect(app_start_x, app_start_y, app_start_x + enable_display_width, app_start_y + enable_display_height, paint_app_all);

            if (check_draw_button_id(DRAW_MAIN_DISPLAY_ID)) {
                canvas.drawBitmap(bitmap_button_display_main_resize, display_main_start_x, display_main_start_y, paint_button_display_main);
            }
            if (check_draw_button_id(DRAW_SUB_DISPLAY_ID)) {
                canvas.drawBitmap(bitmap_button_display_sub_resize, display_sub_start_x, display_sub_start_y, paint_button_display_sub);
            }

            for (int i = 0; i < BUTTON_MAX; i++) {
                put_button_image(calc_button_id[i], canvas, check_draw_button_id(i));
            }

            if(ct.g_apptype == 1){
                if (check_draw_button_id(DRAW_AFFILIATE_ID)) {
                    canvas.drawRect(body_start_x, affiliate_y, body_start_x + enable_display_width, affiliate_y + affiliate_height, paint_affiliate);
                    canvas.drawText(getString(R.string.affiliate_area_message_for_free), body_start_x + (enable_display_width / 2), affiliate_y + (32 * screen_scaled_density), paint_affiliate_text);
                }
            }else {
                // Conversion choices are reread from preferences on every draw and set back to 1
                // when out of range for the current tables.
                convert_type = prefs.getInt(PREF_KEY_CONVERT_TYPE, 1);
                if (convert_type > convert_type_str.length) {
                    convert_type = 1;
                }
                convert_unit = prefs.getInt(PREF_KEY_CONVERT_UNIT, 1);
                if (convert_unit > unit_str[convert_type - 1].length) {
                    convert_unit = 1;
                }
                converted_calc_result = prefs.getInt(PREF_KEY_CONVERTED_CALC_RESULT, 1);
                if (converted_calc_result > unit_str[convert_type - 1].length) {
                    converted_calc_result = 1;
                }

                canvas.drawRect(body_start_x, affiliate_y, body_start_x + enable_display_width, affiliate_y + affiliate_height, paint_affiliate);
                // A zero result shows a message; otherwise the strip shows three lines:
                // tax-inclusive amount and tax, tax-exclusive amount and its tax, and the unit
                // conversion.
                if(calc_result.compareTo(new BigDecimal("0")) == 0){
                    canvas.drawText(getString(R.string.affiliate_area_message_for_normal), body_start_x + (enable_display_width / 2), affiliate_y + (32 * screen_scaled_density), paint_affiliate_text);
                }else{
                    // Tax lines round to whole numbers: at 10 %, 1000 gives "1,100" with tax
                    // "100".
                    String s_calc_result = number_add_comma(convert_BigDecimal_number_to_string(calc_result, -1 ,0));
                    String s_calc_result_tax_in = number_add_comma(convert_BigDecimal_number_to_string(calc_result.multiply(BigDecimal.valueOf(1+(tax_rate/100))), -1 ,0));
                    String s_calc_result_tax = number_add_comma(convert_BigDecimal_number_to_string(calc_result.multiply(BigDecimal.valueOf(tax_rate/100)), -1 ,0));
                    canvas.drawText(getString(R.string.title_tax_in) + ": " + s_calc_result_tax_in + "   "  + getString(R.string.title_tax) + ": " + s_calc_result_tax, body_start_x , affiliate_y + (16 * screen_scaled_density), paint_convert_text[0]);

                    // The tax-exclusive base is rounded half up to an integer: 1000 / 1.1 = 909.09
                    // → 909, whose tax 90.9 rounds to "91".
                    BigDecimal td = calc_result.divide(BigDecimal.valueOf(1+(tax_rate/100)), 0, BigDecimal.ROUND_HALF_UP);
                    String s_calc_result_tax_out = number_add_comma(convert_BigDecimal_number_to_string(td, -1 ,0));
                    s_calc_result_tax = number_add_comma(convert_BigDecimal_number_to_string(td.multiply(BigDecimal.valueOf(tax_rate/100)), -1 ,0));
                    canvas.drawText(getString(R.string.title_tax_out) + ": " + s_calc_result_tax_out + "   "  + getString(R.string.title_tax) + ": " + s_calc_result_tax, body_start_x , affiliate_y + (32 * screen_scaled_density), paint_convert_text[1]);

                    String s_calc_result_conv = "-";
                    try {
                        // The same unit on both sides shows the result unchanged. Otherwise, e.g.,
                        // 5 from the entry 1 to the entry 100 gives 5 / 1 = 5.00000000 × 100 =
                        // 500, shown with up to 8 decimals as "500". An exception leaves "-".
                        if(convert_unit != converted_calc_result){
                            BigDecimal base = BigDecimal.valueOf(unit_base[convert_type-1][convert_unit-1]);
                            BigDecimal target_base = BigDecimal.valueOf(unit_base[convert_type-1][converted_calc_result-1]);
                            td = calc_result.divide(base, 8, BigDecimal.ROUND_HALF_UP).multiply(target_base);
                        }else{
                            td = calc_result;
                        }
                        s_calc_result_conv = number_add_comma(convert_BigDecimal_number_to_string(td, -1 ,8));
                    } catch (Exception e) {
                    }
                    try {
                        s_calc_result =  number_add_comma(convert_BigDecimal_number_to_string(calc_result, -1 ,8));
                    } catch (Exception e) {
                        s_calc_result = "-";
                    }
                    canvas.drawText(s_calc_result + " " + unit_str[convert_type-1][convert_unit-1] + " → " + s_calc_result_conv + " " + unit_str[convert_type-1][converted_calc_result-1] , body_start_x , affiliate_y + (48 * screen_scaled_density), paint_convert_text[2]);
                }
            }

            if (check_draw_button_id(DRAW_MAIN_DISPLAY_ID)) {
                String draw_display_result;
                // Only the first 14 characters fit the font chosen in draw_display.
                if (calc_result_str.length() > MAX_MAIN_DISPLAY_LENGTH) {
                    draw_display_result = calc_result_str.substring(0, MAX_MAIN_DISPLAY_LENGTH);
                } else {
                    draw_display_result = calc_result_str;
                }
                if (calc_result_flag) {
                    paint_display_main_result_number.setColor(Color.BLACK);
                } else {
                    paint_display_main_result_number.setColor(Color.RED);
                }

                canvas.drawText(draw_display_result, display_main_font.x, display_main_font.y, paint_display_main_result_number);

                // Exponent marker for results with more than 10 integer digits: 123456789012 gives
                // "E+2", and in that case an "Error" text shows "ERR" instead.
                int place = get_BigDecimal_place(calc_result);
                if (place > MAX_CALC_RESULT_DIGITS) {

                    //指数表記
                    draw_display_result = calc_result_str.equals("Error") ? "ERR" : String.format("E+%d", (place - MAX_CALC_RESULT_DIGITS));
                    canvas.drawText(draw_display_result, display_main_info_font.x, display_main_info_font.y, paint_display_main_info);
                }
            }

            String nf_disp_str;
            // Chooses nf_disp_loc so the cursor stays inside the 28-character window. A cursor at
            // the end shows the last 28 characters (length 40 starts at 13). Moving right beyond
            // the window scrolls so the cursor sits just past its right edge, e.g. start 1 and
            // cursor 35 give start 7. Moving left onto or before the start makes the cursor
            // position the new start.
            if (numerical_formula_str.length() > 0) {
                if (numerical_formula_str.length() <= MAX_SUB_DISPLAY_LENGTH) {

                    // 全体を表示
                    nf_disp_loc = 1;
                } else {

                    // カーソルが末尾の場合最後までを表示
                    if (nf_cursor_loc > numerical_formula_str.length()) {
                        nf_disp_loc = numerical_formula_str.length() - MAX_SUB_DISPLAY_LENGTH + 1;
                    } else {

                        // カーソル増加時の部分の文字列切り出し
                        if ((nf_cursor_loc - nf_disp_loc) > MAX_SUB_DISPLAY_LENGTH) {
                            nf_disp_loc = (nf_cursor_loc - 1) - MAX_SUB_DISPLAY_LENGTH + 1;
                            if (nf_disp_loc < 1) {
                                nf_disp_loc = 1;
                            }
                        } else {

                            // カーソル減少時の部分の切り出し
                            if (nf_cursor_loc <= nf_disp_loc) {
                                nf_disp_loc = nf_cursor_loc;
                            }
                        }
                    }
                }
                // Last visible 1-based position, clamped to the formula length.
                int disp_end_loc = (nf_disp_loc + MAX_SUB_DISPLAY_LENGTH - 1);
                if (disp_end_loc > numerical_formula_str.length()) {
                    disp_end_loc = numerical_formula_str.length();
                }
                nf_disp_str = numerical_formula_str.substring(nf_disp_loc - 1, disp_end_loc);
            } else {
                nf_disp_str = "";
            }

            if (check_draw_button_id(DRAW_SUB_DISPLAY_ID)) {
                canvas.drawText(nf_disp_str, display_sub_font.x, display_sub_font.y, paint_display_sub_result_number);

                // 数式表示用のカーソル表示
                if (nf_cursor_loc > 0) {
                    int x_rel = nf_cursor_loc - nf_disp_loc;
                    int n = (int) (display_sub_font.x + (display_sub_font.font_width[0] * x_rel));
                    canvas.drawRect(new Rect(n, (int) display_sub_font.y + 4, n + (int) display_sub_font.font_width[0], (int) display_sub_font.y + 4 + nf_cursor_height), paint_cursor);
                }
            }

            // The draw list and touch state apply to a single draw.
            draw_button_id_list.clear();

            // タッチ状態をクリアする
            touch_status = 0;
            touch_button_id = 0;
        }
    }

    /**
     * Draws the bitmap for button_id, shifted 5 px right and down while that key is held to look
     * pressed; nothing is drawn when enable_flag is false.
     */
    void put_button_image(int button_id, Canvas canvas, boolean enable_flag) {
        int x = 0;
        int y = 0;
        if (enable_flag && touch_status == TOUCH_ACTION_DOWN && touch_button_id == button_id) {
            x = 5;
            y = 5;
        }
        if (enable_flag) {
            canvas.drawBitmap(bitmap_button_resize[button_id - 1], calc_button_x[button_id - 1] + x, calc_button_y[button_id - 1] + y, paint_button[button_id - 1]);
        }
    }

    void showMessage(CharSequence msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

    }

    /**
     * touch_padding_y is set in draw_display and subtracted from each touch y before hit-testing.
     */
    float screen_scaled_density;
    float touch_padding_y;
    /**
     * Set in onCreate; used by the display tap, the copy menus and paste.
     */
    ClipboardManager clip_board;


    /**
     * Formats a double as plain digits. new BigDecimal(d) yields the exact binary expansion, so
     * with ROUND >= 0 the value is rounded half up, turned back into a double, and the decimal
     * part is cut to ROUND digits before trailing zeros go. For 1.25 with ROUND 1, rounding gives
     * 1.3, whose expansion 1.3000000000000000444... is cut to ".3", returning "1.3". ROUND < 0
     * keeps the whole expansion.
     */
    public static String convert_double_number_to_string(double d, int FIGURE, int ROUND) {
        String dec_str;
        String int_str;
        BigDecimal bde = new BigDecimal(d);
        if (ROUND >= 0){
            bde = bde.setScale(ROUND, BigDecimal.ROUND_HALF_UP);
            d = bde.doubleValue();
            bde = new BigDecimal(d);
        }

        String str = String.valueOf(bde);
        int dec_pnt = str.indexOf(".");

        if (dec_pnt > 0) {
            if (ROUND >= 0){
                dec_str = str.substring(dec_pnt,(str.length() - dec_pnt) > ROUND ? (ROUND + dec_pnt + 1) : str.length() );
            }else {
                dec_str = str.substring(dec_pnt, str.length());
            }
            int last = dec_str.length();
            for(int i = 0; i < dec_str.length(); i++){
                int p = dec_str.length() - i;
                if(dec_str.substring(p-1, p).equals("0")){
                    last--;
                }else{
                    break;
                }
            }
            dec_str = dec_str.substring(0, last);
            int_str = str.substring(0, dec_pnt);
        } else {
            dec_str = "";
            int_str = str;
        }

        // With FIGURE >= 0 the integer part becomes the first FIGURE characters of the string plus
        // "E" and (place - FIGURE + 1), with place from get_double_place; the decimal part is
        // still appended.
        if (FIGURE >= 0){
            dec_pnt = get_double_place(d);
            int_str = str.substring(0, FIGURE) + String.format("E%d", (dec_pnt - FIGURE + 1));
        }

        return int_str + dec_str;
    }

    /**
     * BigDecimal counterpart without the double round trip: with ROUND >= 0 it rounds half up to
     * ROUND decimals, then strips trailing zeros and a dangling point, so 500.00000000 gives "500"
     * and 1234.50000000 with ROUND -1 gives "1234.5". With ROUND < 0, a string in exponent form
     * such as "1E+3" has no point and comes back unchanged.
     */
    public static String convert_BigDecimal_number_to_string(BigDecimal bde, int FIGURE, int ROUND) {
        String dec_str;
        String int_str;
        if (ROUND >= 0){
            bde = bde.setScale(ROUND, BigDecimal.ROUND_HALF_UP);
        }

        String str = String.valueOf(bde);
        int dec_pnt = str.indexOf(".");

        if (dec_pnt > 0) {
            if (ROUND >= 0){
                dec_str = str.substring(dec_pnt,(str.length() - dec_pnt) > ROUND ? (ROUND + dec_pnt + 1) : str.length());
            }else {
                dec_str = str.substring(dec_pnt, str.length());
            }
            int last = dec_str.length();
            for(int i = 0; i < dec_str.length(); i++){
                int p = dec_str.length() - i;
                if(dec_str.substring(p-1, p).equals("0") || dec_str.substring(p-1, p).equals(".")){
                    last--;
                }else{
                    break;
                }
            }
            dec_str = dec_str.substring(0, last);
            int_str = str.substring(0, dec_pnt);
        } else {
            dec_str = "";
            int_str = str;
        }

        if (FIGURE >= 0){
            dec_pnt = get_BigDecimal_place(bde);
            int_str = str.substring(0, FIGURE) + String.format("E%d", (dec_pnt - FIGURE + 1));
        }

        return int_str + dec_str;
    }


    /**
     * Inserts a comma every three digits of the integer part, counting left from the point, and
     * appends the decimal part untouched; no comma is placed between a "-" and the digits after
     * it. "-123456.78" gives "-123,456.78" and "-123" stays "-123".
     */
    static String number_add_comma(String org_str){

        int dec_pnt = org_str.indexOf(".");
        if (dec_pnt == -1) {
            dec_pnt = org_str.length();
        }
        StringBuilder add_comma_str = new StringBuilder();

        String dec_str = org_str.substring(dec_pnt,org_str.length());

        for(int i = 0;i < dec_pnt;i++){

            if((i % 3 == 0 && i > 0) && !org_str.substring(dec_pnt-i-1,dec_pnt-i).equals("-")){
                add_comma_str.insert(0,",");
            }
            add_comma_str.insert(0,org_str.substring(dec_pnt-i-1,dec_pnt-i));
        }
        return add_comma_str.toString() + dec_str;
    }

    /**
     * Groups the integer part in fours from the point and inserts the next KURAI_STR entry between
     * groups, keeping the decimal part: "123456789" becomes "1億2345万6789". Groups of zeros are
     * kept as written, so "100000000" becomes "1億0000万0000".
     */
    String number_by_japanese(String org_str){
        String[] KURAI_STR = {"万", "億", "兆", "京", "垓", "𥝱", "穣", "溝", "澗", "正", "載", "極", "恒河沙", "阿僧祇", "那由他", "不可思議", "無量大数"};
        int index_kurai;

        int dec_pnt = org_str.indexOf(".");
        if (dec_pnt == -1) {
            dec_pnt = org_str.length();
        }

        index_kurai = 0;
        StringBuilder add_comma_str = new StringBuilder();
        String dec_str = org_str.substring(dec_pnt,org_str.length());
        for(int i = 0;i < dec_pnt;i++){
            if((i % 4 == 0 && i > 0)){
                add_comma_str.insert(0,KURAI_STR[index_kurai]);
                index_kurai++;
            }
            add_comma_str.insert(0,org_str.substring(dec_pnt-i-1,dec_pnt-i));
        }
        return add_comma_str.toString() + dec_str;
    }


    CustomView myView;

    /**
     * Resets the calculator when reset_interval is 0 or more and the time since last_access
     * exceeds that many minutes, e.g. 5 gives 300000 ms. A set menu_return_flag or a last_access
     * of 0 makes the elapsed time 0, and the flag is cleared in that case.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(reset_interval >= 0) {
            long dif_time = 0;
            if( last_access > 0 && menu_return_flag == false){
                long now_time = System.currentTimeMillis();
                dif_time = now_time - last_access;
            }else {
                menu_return_flag = false;
            }
            if(dif_time > reset_interval * 60 * 1000) {
                numerical_formula_str = "";
                calc_result = new BigDecimal("0");
                calc_result_str = "0";
                calc_result_only_number_str = "0";
                calc_result_flag = true;
                nf_cursor_loc = 1;
                nf_disp_loc = 1;
                myView.invalidate();
            }
        }
    }

    /**
     * Stamp read by the next onStart and saved with the instance state.
     */
    @Override
    public void onStop() {
        super.onStop();
        last_access = System.currentTimeMillis();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        last_access = System.currentTimeMillis();
    }

    /**
     * Initializes the Mobile Ads SDK, builds a banner-sized AdView, loads one request and adds the
     * banner on top of the existing content.
     */
    void add_admob(){
        //AdMob初期化
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        adView = new AdView(this); //①
        adView.setAdSize(AdSize.BANNER); //② サイズ
        adView.setAdUnitId(ADMOB_UNIT_ID); //③ 広告ユニットID

        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);

        //サイズ調整
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        adView.setLayoutParams(layoutParams);

        addContentView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Detects the app type first and finishes behind a dialog when it is 0; otherwise it loads
     * preferences, sets the initial calculator state, builds the view with a custom title bar and
     * fills the locale-dependent unit tables.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ct.res = getResources();
        ct.g_apptype = ct.get_apptype(this , package_names);
        if(ct.g_apptype == 0) {
            String msg;
            if(Locale.JAPAN.equals(Locale.getDefault())) {
                msg = "パッケージが見つかりませんので終了します";
            }else{
                msg = "Not found the package. Stopped.";
            }
            ct.show_dialog(this, "", msg);
            finish();
            return;
        }
        // ct.g_apptype 1 or 2 selects the name; type 0 has already returned above.
        program_name = ct.res.getString(app_names_r[ct.g_apptype - 1]);

        PackageManager packageManager = getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            program_version  = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
        // Defaults are passed as strings, so an unset key parses to the default value.
        tax_rate = Double.parseDouble(prefs.getString(PREF_KEY_TAX_RATE, Double.toString(DEFAULT_TAX_RATE)));
        bgcolor = prefs.getString(PREF_KEY_BGCOLOR, DEFAULT_BGCOLOR);
        touch_vibration_flag = prefs.getBoolean(PREF_KEY_TOUCH_VIBRATION, DEFAULT_TOUCH_VIBRATION);
        conversion_result_location = Integer.parseInt(prefs.getString(PREF_KEY_CONVERSION_RESULT_LOCATION, Integer.toString(DEFAULT_CONVERSION_RESULT_LOCATION)));

        // App type 1 ignores the stored layout and reset preferences and uses the defaults.
        if(ct.g_apptype == 1){
            body_ratio = DEFAULT_BODY_RATIO;
            body_location = DEFAULT_BODY_LOCATION;
            reset_interval = DEFAULT_RESET_INTERVAL;
        }else {
            body_ratio = Integer.parseInt(prefs.getString(PREF_KEY_BODY_RATIO, Integer.toString(DEFAULT_BODY_RATIO)));
            body_location = Integer.parseInt(prefs.getString(PREF_KEY_BODY_LOCATION, Integer.toString(DEFAULT_BODY_LOCATION)));
            reset_interval = Integer.parseInt(prefs.getString(PREF_KEY_RESET_INTERVAL, Integer.toString(DEFAULT_RESET_INTERVAL)));
        }

        numerical_formula_str = "";
        menu_return_flag = false;
        nf_error_loc = 0;
        nf_cursor_loc = 1;
        nf_disp_loc = 1;
        calc_result = new BigDecimal("0");
        calc_result_str = "0";
        calc_result_only_number_str = "0";
        calc_result_flag = true;
        calc_button_id = new int[BUTTON_MAX];
        touch_button_id = 0;
        touch_status = 0;

        // The id mapping hit-testing relies on, calc_button_id[i] = i + 1.
        for (int i = 0; i < BUTTON_MAX; i++) {
            calc_button_id[i] = i + 1;
        }
        vib = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        gesDetect = new GestureDetector(this, onGestureListener);

        // Require for CustomTitle
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        LinearLayout rootLayout = new LinearLayout(this);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        setContentView(rootLayout);

        // Created before the view so check_draw_button_id has a list on the first draw.
        draw_button_id_list =   new ArrayList<Integer>(0);
        myView = new CustomView(this);
        rootLayout.addView(myView);

        // The custom title layout is applied after setContentView and before its two TextViews are
        // looked up, since they exist only once it has been inflated.
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        TextView left = findViewById(R.id.title_left_text);
        left.setText(program_name);
        TextView right = findViewById(R.id.title_right_text);
        right.setText("Ver. " + program_version);

        if(ct.g_apptype == 1) {
            add_admob();
        }

        clip_board = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // Each unit_str row lines up entry for entry with the unit_base row of the same index; the
        // Japanese rows for length and area hold more units than the others, which is why onDraw
        // clamps stored unit indexes.
        if(Locale.JAPAN.equals(Locale.getDefault())) {
            convert_type_str = new String[]{"長さ", "面積", "重さ", "時間"};
            unit_str = new String[][]{
                    {"mm", "cm", "m", "km", "寸", "尺", "インチ", "フィート"},
                    {"mm2", "cm2", "m2", "km2", "坪", "東京ドーム"},
                    {"mg", "g", "kg", "t"},
                    {"秒", "分", "時間"},
            };
            unit_base = new double[][]{
                    {1000, 100, 1, 0.001, 33.0, 3.3, 39.371, 3.28084},
                    {1000000, 10000, 1, 0.000001, 0.3025, 2.1388086835632552e-05},
                    {1000000, 1000, 1, 0.001},
                    {1, 1 / 60.0, 1 / 3600.0},
            };
            convert_type_title = "変換タイプ";
        }else{
            convert_type_str = new String[]{"Length", "Area", "Weight", "Time"};
            unit_str = new String[][]{
                    {"mm", "cm", "m", "km", "inch", "feet"},
                    {"mm2", "cm2", "m2", "km2"},
                    {"mg", "g", "kg", "t"},
                    {"Sec", "Min", "Hour"},
            };
            unit_base = new double[][]{
                    {1000, 100, 1, 0.001, 39.371, 3.28084},
                    {1000000, 10000, 1, 0.000001},
                    {1000000, 1000, 1, 0.001},
                    {1, 1 / 60.0, 1 / 3600.0},
            };
            convert_type_title = "Type of conversion";
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu1, menu);
        return true;
    }

    /**
     * Puts the three result formats into the copy submenu titles, so choosing one copies its own
     * title text.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        String result_str = convert_BigDecimal_number_to_string(calc_result, -1 ,-1);
        menu.findItem(R.id.submenu_copy_result_only_number).setTitle(result_str);

        String result_with_comma = number_add_comma(result_str);
        menu.findItem(R.id.submenu_copy_result_with_comma).setTitle(result_with_comma);

        if(Locale.JAPAN.equals(Locale.getDefault())) {
            String result_with_locale = number_by_japanese(result_str);
            menu.findItem(R.id.submenu_copy_result_with_locale).setTitle(result_with_locale);
        }else{
            menu.findItem(R.id.submenu_copy_result_with_locale).setTitle("");
        }
        return true;
    }

    /**
     * Copy items copy an item title set in onPrepareOptionsMenu, or the raw formula. Paste keeps
     * only digits, operators, "=", "." and brackets from the first clip item, stops once the
     * formula is longer than MAX_NF_LENGTH, re-evaluates and puts the cursor at the end.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ClipData cd;

        switch(item.getItemId()){
            case R.id.menu_setting:
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivityForResult(intent, SHOW_ACTIVITY_SETTING);
                return true;
            case R.id.menu_copy_result:
                return true;
            case R.id.submenu_copy_result_only_number:
                cd = ClipData.newPlainText("LABEL", item.getTitle());
                clip_board.setPrimaryClip(cd);
                break;
            case R.id.submenu_copy_result_with_comma:
                cd = ClipData.newPlainText("LABEL", item.getTitle());
                clip_board.setPrimaryClip(cd);
                return true;
            case R.id.submenu_copy_result_with_locale:
                cd = ClipData.newPlainText("LABEL", item.getTitle());
                clip_board.setPrimaryClip(cd);
                return true;
            case R.id.submenu_copy_result_cancel:
                break;
            case R.id.menu_copy_numerical_formula:
                cd = ClipData.newPlainText("LABEL", numerical_formula_str);
                clip_board.setPrimaryClip(cd);
                break;
            case R.id.menu_paste_numerical_formula:
                if(clip_board.hasPrimaryClip()) {
                    String text = clip_board.getPrimaryClip().getItemAt(0).coerceToText(MainActivity.this).toString();
                    numerical_formula_str = "";
                    for (int i = 0; i < text.length(); i++) {
                        String cur_str = text.substring(i, i + 1);
                        if (cur_str.matches("[0123456789/*+\\-=.()]")) {
                            numerical_formula_str = numerical_formula_str + cur_str;
                            if (numerical_formula_str.length() > MAX_NF_LENGTH) {
                                break;
                            }
                        }
                    }
                    calc_numerical_formula();
                    nf_cursor_loc = numerical_formula_str.length()+1;
                    myView.invalidate();
                    return true;
                }
                return true;
            case R.id.menu_help:
                Intent intent2 = new Intent(MainActivity.this, HelpActivity.class);
                startActivityForResult(intent2, SHOW_ACTIVITY_HELP);
            case R.id.menu_cancel:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Every screen started for a result marks its return, so that the return's onStart skips the
     * idle reset.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        menu_return_flag = true;
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * A settings return rereads preferences and rebuilds the layout, because body size, location
     * and strip position feed draw_display. A conversion return with RESULT_OK replaces the
     * formula with the returned number, rounded to 8 decimals with trailing zeros stripped, and
     * puts the cursor at its end.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHOW_ACTIVITY_SETTING) {
            prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
            tax_rate = Double.parseDouble(prefs.getString(PREF_KEY_TAX_RATE, Double.toString(DEFAULT_TAX_RATE)));
            bgcolor = prefs.getString(PREF_KEY_BGCOLOR, DEFAULT_BGCOLOR);
            touch_vibration_flag = prefs.getBoolean(PREF_KEY_TOUCH_VIBRATION, DEFAULT_TOUCH_VIBRATION);
            conversion_result_location = Integer.parseInt(prefs.getString(PREF_KEY_CONVERSION_RESULT_LOCATION, Integer.toString(DEFAULT_CONVERSION_RESULT_LOCATION)));
            if(ct.g_apptype == 2) {
                reset_interval = Integer.parseInt(prefs.getString(PREF_KEY_RESET_INTERVAL, Integer.toString(DEFAULT_RESET_INTERVAL)));
                body_ratio = Integer.parseInt(prefs.getString(PREF_KEY_BODY_RATIO, Integer.toString(DEFAULT_BODY_RATIO)));
                body_location = Integer.parseInt(prefs.getString(PREF_KEY_BODY_LOCATION, Integer.toString(DEFAULT_BODY_LOCATION)));
            }
            myView.draw_display();
            myView.invalidate();
        }else if(requestCode == SHOW_ACTIVITY_CONVERT){
            if (resultCode == RESULT_OK) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    numerical_formula_str = convert_BigDecimal_number_to_string(new BigDecimal(extras.getString("CALC_RESULT_STR")), -1, MAX_CALC_RESULT_DECIMAL_DIGITS);
                    nf_cursor_loc = numerical_formula_str.length()+1;
                    calc_numerical_formula();
                    myView.invalidate();
                }
            } else {
                myView.invalidate();
            }
        }
        // The flag is set when a screen is started, so the return's onStart, which runs before
        // this, skips the idle reset. Any flag left unused here is cleared.
        menu_return_flag = false;
    }

    /**
     * Each touch event the activity receives is passed to the gesture detector, which calls the
     * listener above.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gesDetect.onTouchEvent(event);
        return false;
    }

    void template_sub(int value){
    }

    /**
     * Shows the six menu titles in a list dialog. The copy-result item opens a second list of the
     * plain, grouped and locale forms plus cancel, built into menu_sub_copy_result; every other
     * item goes straight to option_menu_exec with its 1-based position.
     */
    void option_menu_dialog(){
        menu_title_str = new String[MAX_MENU];
        menu_title_str[MENU_SETTING - 1] = getString(R.string.menu_setting);
        menu_title_str[MENU_COPY_RESULT - 1] = getString(R.string.menu_copy_result);
        menu_title_str[MENU_COPY_NUMERICAL_FORMULA - 1] = getString(R.string.menu_copy_numerical_formula);
        menu_title_str[MENU_PASTE_NUMERICAL_FORMULA - 1] = getString(R.string.menu_paste_numerical_formula);
        menu_title_str[MENU_HELP - 1] = getString(R.string.menu_help);
        menu_title_str[MENU_CANCEL - 1] = getString(R.string.menu_cancel);


        new AlertDialog.Builder(this)
                .setTitle("menu")
                .setItems(menu_title_str, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(which == MENU_COPY_RESULT -1) {

                            // Rebuilt on each opening so the texts match the current result;
                            // outside the Japanese locale the locale entry is empty.
                            menu_sub_copy_result = new String[MAX_MENU_SUB_COPY_RESULT];

                            String result_str = convert_BigDecimal_number_to_string(calc_result, -1, -1);

                            menu_sub_copy_result[MENU_SUB_COPY_RESULT_ONLY_NUMBER - 1] = result_str;

                            String result_with_comma = number_add_comma(result_str);
                            menu_sub_copy_result[MENU_SUB_COPY_RESULT_WITH_COMMA - 1] = result_with_comma;

                            String result_with_locale;
                            if (Locale.JAPAN.equals(Locale.getDefault())) {
                                result_with_locale = number_by_japanese(result_str);
                            } else {
                                result_with_locale = "";
                            }
                            menu_sub_copy_result[MENU_SUB_COPY_RESULT_WITH_LOCALE - 1] = result_with_locale;
                            menu_sub_copy_result[MENU_SUB_COPY_RESULT_CANCEL-1] = getString(R.string.submenu_copy_result_cancel);

                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle("")
                                    .setItems(menu_sub_copy_result, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            option_menu_exec(MENU_COPY_RESULT, which + 1);
                                        }
                                    })
                                    .show();
                        }else{
                            option_menu_exec(which + 1, 0);
                        }
                    }
                })
                .show();
    }

    /**
     * Runs the action for 1-based menu position which; sub_which is the 1-based copy-format
     * position and matters only for MENU_COPY_RESULT. Returns false only for a position outside
     * the known items.
     */
    boolean option_menu_exec(int which, int sub_which){

        ClipData cd;

        switch(which){
            case MENU_SETTING:
                Intent intent = new Intent(MainActivity.this, SettingsActivity.class);
                startActivityForResult(intent, SHOW_ACTIVITY_SETTING);
                return true;
            case MENU_COPY_RESULT:
                // Copies the text shown in the chosen sub-dialog row, including the empty locale
                // row outside the Japanese locale.
                if(sub_which != MENU_SUB_COPY_RESULT_CANCEL) {
                    cd = ClipData.newPlainText("LABEL", menu_sub_copy_result[sub_which-1]);
                    clip_board.setPrimaryClip(cd);
                }
                break;
            case MENU_COPY_NUMERICAL_FORMULA:
                cd = ClipData.newPlainText("LABEL", numerical_formula_str);
                clip_board.setPrimaryClip(cd);
                break;
            case MENU_PASTE_NUMERICAL_FORMULA:
                if(clip_board.hasPrimaryClip()) {
                    String text = clip_board.getPrimaryClip().getItemAt(0).coerceToText(MainActivity.this).toString();
                    numerical_formula_str = "";
                    for (int i = 0; i < text.length(); i++) {
                        String cur_str = text.substring(i, i + 1);
                        if (cur_str.matches("[0123456789/*+\\-=.()]")) {
                            numerical_formula_str = numerical_formula_str + cur_str;
                            if (numerical_formula_str.length() > MAX_NF_LENGTH) {
                                break;
                            }
                        }
                    }
                    calc_numerical_formula();
                    nf_cursor_loc = numerical_formula_str.length()+1;
                    myView.invalidate();
                    return true;
                }
                break;
            case MENU_HELP:
                Intent intent2 = new Intent(MainActivity.this, HelpActivity.class);
                startActivityForResult(intent2, SHOW_ACTIVITY_HELP);
            case MENU_CANCEL:
                return true;
            default:
                return false;
        }
        return true;
    }

}
