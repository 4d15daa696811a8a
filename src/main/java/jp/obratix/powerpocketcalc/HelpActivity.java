/*
 * Shows the bundled help page in a WebView, picking the Japanese or English asset from the default
 * locale. The return button closes the screen with RESULT_OK.
 */
package jp.obratix.powerpocketcalc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import java.util.Locale;

public class HelpActivity extends Activity {
	Intent		intent;
	/** 画面作成時に実行 */
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// activity_help.xmlで定義したビューをこのクラスで使用する
			setContentView(R.layout.activity_help);

			intent = getIntent();


			/* ヘルプをセットする */
			WebView	webview = findViewById(R.id.webview);
			//利用可能な言語をチェックし、日本語ならタイトルを変換
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				// Only a default locale exactly equal to ja_JP loads the Japanese page. Every
				// other locale, including Japanese without a country, loads the English one.
				webview.loadUrl("file:///android_asset/help.html");
			}
			else {
				webview.loadUrl("file:///android_asset/help-en.html");
			}

			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);

			/* setting the RETURN-button */
			Button		btn_return   = findViewById(R.id.help_return);
			btn_return.setOnClickListener(new ReturnBtnOnClickListner());
		}

	/** メニュー作成時に実行 */
	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.

			getMenuInflater().inflate(R.menu.activity_help, menu);
			return true;
		}

	public class ReturnBtnOnClickListner implements View.OnClickListener {
		@Override
			public void onClick(View v){
				// Hands the launch intent back unchanged, so the caller receives no data beyond
				// the success code.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
	}

	void template_sub(int value) {
	}

}
