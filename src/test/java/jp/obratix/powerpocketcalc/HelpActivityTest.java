/*
 * Opens Help through MainActivity's menu and checks that the screen loads the help asset matching
 * the default locale. It also checks that the return button gives RESULT_OK and finishes the
 * screen, and that both help pages exist in the assets.
 */
package jp.obratix.powerpocketcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import java.io.InputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void helpShowsThePageForTheLocaleAndReturnsOk() throws Exception {
        CalcDriver calc = new CalcDriver();
        calc.activity.option_menu_exec(MainActivity.MENU_HELP, 0);
        Intent sent = shadowOf(calc.activity).getNextStartedActivity();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, sent).setup().get();
        // Under an English default locale the English page is loaded; under Locale.JAPAN,
        // help.html is expected.
        assertEquals("file:///android_asset/help-en.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        help.findViewById(R.id.help_return).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(help).getResultCode());
        assertTrue(help.isFinishing());

        Locale.setDefault(Locale.JAPAN);
        try {
            help = Robolectric.buildActivity(HelpActivity.class, sent).setup().get();
            assertEquals("file:///android_asset/help.html", shadowOf((WebView) help.findViewById(R.id.webview)).getLastLoadedUrl());
        } finally {
            // Restored in finally because the default locale is shared by every later test in the
            // JVM.
            Locale.setDefault(Locale.US);
        }
        for (String page : new String[] {"help.html", "help-en.html"}) {
            try (InputStream in = help.getAssets().open(page)) {
                // Each page is read as UTF-8 and must mention "AC", the clear key's label, so an
                // empty or wrong asset fails.
                assertTrue(page, new String(in.readAllBytes(), "UTF-8").contains("AC"));
            }
        }
    }
}
