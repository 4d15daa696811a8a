/*
 * Converts a calculator result received from the caller between units of length, area, weight or
 * time, and returns the chosen conversion as a string. onCreate reads the number from the
 * CALC_RESULT extra, builds unit tables that depend on the locale, and wires two spinners and a
 * list. Selecting a type rebuilds the unit spinner and then the list of converted values, while
 * selecting a source unit rebuilds only the list. The type, source unit and target row are kept as
 * 1-based indices, and both buttons save them to the default shared preferences so the next launch
 * starts from them.
 */
package jp.obratix.powerpocketcalc;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import java.math.BigDecimal;
import java.util.Locale;

public class ConvertActivity extends Activity {

	Intent		intent;
	SharedPreferences	prefs;

	/**
	 * 1-based indices. convert_type picks a row of unit_str and unit_base, convert_unit picks the
	 * source unit in that row, and converted_calc_result picks the target unit. Spinner and list
	 * positions are these values minus one.
	 */
	int		convert_type;
	int		convert_unit;
	BigDecimal	calc_result;
	int		converted_calc_result;
	String		converted_calc_result_str;

	final int	CONVERT_TYPE_LENGTH = 1;
	final int	CONVERT_TYPE_AREA   = 2;
	final int	CONVERT_TYPE_WEIGHT = 3;
	final int	CONVERT_TYPE_TIME   = 4;

	String[]	convert_type_str;
	String		convert_type_title;
	String[][]	unit_str;
	/**
	 * Rows follow the order of convert_type_str, and each row is parallel to the same row of
	 * unit_str, so unit_base[t][u] belongs to unit_str[t][u].
	 */
	double[][]	unit_base;
	Spinner	spinner_unit;
	ListView	ListView_convert_calc_result;

	ArrayAdapter<String>	adapter_unit;
	ArrayAdapter<String>	adapter_convert_type;
	ArrayAdapter<String>	adapter_convert_calc_result;

	/**
	 * Starting choices read by the clamping in onCreate, disp_convert_unit and
	 * disp_convert_calc_result. onCreate seeds them from preferences and onRestoreInstanceState
	 * overwrites them from saved state. Being static, they are shared by all instances.
	 */
	static int		default_convert_type = 0;
	static int		default_convert_unit = 0;
	static int		default_converted_calc_result = 0;

	final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

	/** 画面作成時に実行 */
	@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// activity_convert.xmlで定義したビューをこのクラスで使用する
			setContentView(R.layout.activity_convert);

			//利用可能な言語をチェックし、日本語ならタイトルを変換
			if (Locale.JAPAN.equals(Locale.getDefault())) {
				// Only a default locale exactly equal to ja_JP takes this branch, whose length and
				// area rows hold extra units. Any other locale, including Japanese without a
				// country, gets the shorter tables.
				this.convert_type_str       = new String[] { "長さ", "面積", "重さ", "時間" };
				this.unit_str               = new String[][] {
					{ "mm", "cm", "m", "km", "寸", "尺", "インチ", "フィート" },
					{ "mm2", "cm2", "m2", "km2", "坪", "東京ドーム" },
					{ "mg", "g", "kg", "t" },
					{ "秒", "分", "時間" }
				};

				// 各単位の基準単位(m, m2, kg, 秒)あたりの量
				this.unit_base              = new double[][] {
					{ 1000.0, 100.0, 1.0, 0.001, 33.0, 3.3, 39.371, 3.28084 },
					{ 1000000.0, 10000.0, 1.0, 0.000001, 0.3025, 2.1388086835632552e-05 },
					{ 1000000.0, 1000.0, 1.0, 0.001 },
					{ 1, 1.0/60.0, 1.0/3600.0 }
				};
				this.convert_type_title = "変換タイプ";
			}
			else {
				this.convert_type_str       = new String[] { "Length", "Area", "Weight", "Time" };
				this.unit_str               = new String[][] {
					{ "mm", "cm", "m", "km", "inch", "feet" },
					{ "mm2", "cm2", "m2", "km2" },
					{ "mg", "g", "kg", "t" },
					{ "Sec", "Min", "Hour" }
				};

				this.unit_base              = new double[][] {
					{ 1000.0, 100.0, 1.0, 0.001, 39.371, 3.28084 },
					{ 1000000.0, 10000.0, 1.0, 0.000001 },
					{ 1000000.0, 1000.0, 1.0, 0.001 },
					{ 1, 1.0/60.0, 1.0/3600.0 }
				};
				this.convert_type_title = "Type of conversion";
			}

			/* MainActivityから計算結果を取り出す */
			intent = getIntent();
			Bundle          extras;
			extras = intent.getExtras();
			if(extras != null){
				this.calc_result      = new BigDecimal(extras.getString("CALC_RESULT"));
			}
			else {
				// Started without extras, the screen reports cancellation and is asked to close.
				setResult(Activity.RESULT_CANCELED, intent);
				finish();
			}

			/* レイアウトにValueをセットする */
			prefs = PreferenceManager.getDefaultSharedPreferences( this );
			// A missing key yields 1, which is the first entry of each list.
			default_convert_type = prefs.getInt("convert_type", 1);
			default_convert_unit = prefs.getInt("convert_unit", 1);
			default_converted_calc_result = prefs.getInt("converted_calc_result", 1);


			adapter_convert_type     = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.convert_type_str);
			Spinner spinner  = findViewById(R.id.convert_type);
			adapter_convert_type.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setPrompt(this.convert_type_title);
			spinner.setAdapter(adapter_convert_type);
			spinner.setOnItemSelectedListener(new SelectEvent_convert_type());

			// Stored values above the number of types fall back to type 1. For example, a stored 5
			// with four types becomes 1.
			if(default_convert_type > this.convert_type_str.length){
				this.convert_type         = 1;
			}
			else
				this.convert_type         = default_convert_type;
			spinner.setSelection(this.convert_type-1);

			/* convert_unit */
			spinner_unit = findViewById(R.id.convert_unit);
			adapter_unit     = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
			adapter_unit.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner_unit.setAdapter(adapter_unit);
			spinner_unit.setOnItemSelectedListener(new SelectEvent_convert_unit());

			// The unit is checked against the unit count of the chosen type, because the rows
			// differ in length between the two locale tables (8 versus 6 length units).
			if(default_convert_unit > this.unit_str[this.convert_type-1].length){
				this.convert_unit         = 1;
			}
			else
				this.convert_unit         = default_convert_unit;
			disp_convert_unit();

			/* calc_result */
			TextView        text_result   = findViewById(R.id.calc_result);
			text_result.setText(MainActivity.number_add_comma(MainActivity.convert_BigDecimal_number_to_string(this.calc_result, -1, 8)));
			text_result.setTextSize(30.0f);

			/* convert_calc_result */
			ListView_convert_calc_result = findViewById(R.id.convert_calc_result);
			// Single-choice rows let the list show which target unit is checked. The adapter is
			// attached to the list in disp_convert_calc_result.
			adapter_convert_calc_result     = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
			ListView_convert_calc_result.setOnItemClickListener(new ClickEvent_convert_calc_result());

			if(default_converted_calc_result > this.unit_str[this.convert_type-1].length){
				this.converted_calc_result         = 1;
			}
			else
				this.converted_calc_result         = default_converted_calc_result;

			/* setting the EXEC-button */
			Button          convert_exec   = findViewById(R.id.convert_exec);
			convert_exec.setOnClickListener(new ExecBtnOnClickListner());

			/* setting the RETURN-button */
			Button          btn_return   = findViewById(R.id.convert_return);
			btn_return.setOnClickListener(new ReturnBtnOnClickListner());

		}

	/** メニュー作成時に実行 */
	@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_convert, menu);
			return true;
		}

	/**
	 * Refills the unit spinner with the units of convert_type and resets convert_unit from
	 * default_convert_unit, falling back to 1 when the default exceeds the unit count. Callers
	 * that then build the result list read this reset value.
	 */
	void disp_convert_unit(){
		this.adapter_unit.clear();

		for(int i=0; i<this.unit_str[this.convert_type-1].length; i++){
			adapter_unit.add(this.unit_str[this.convert_type-1][i]);
		}
		spinner_unit.setPrompt(this.convert_type_str[this.convert_type-1]);
		spinner_unit.setAdapter(adapter_unit);

		if(default_convert_unit > this.unit_str[this.convert_type-1].length){
			this.convert_unit         = 1;
		}
		else
			this.convert_unit         = default_convert_unit;
		spinner_unit.setSelection(this.convert_unit-1);
	}

	/**
	 * Rebuilds the result list, showing calc_result (taken to be in the source unit) in every unit
	 * of the current type. The source row shows calc_result unchanged.
	 */
	void disp_convert_calc_result(){
		this.adapter_convert_calc_result.clear();

		BigDecimal basic;
		BigDecimal converted;
		basic = BigDecimal.valueOf(unit_base[this.convert_type-1][this.convert_unit-1]);

		for(int i=0; i<this.unit_str[this.convert_type-1].length; i++){
			String	str     = "-";
			try {
				if(this.convert_unit != i+1){
					converted = BigDecimal.valueOf(unit_base[this.convert_type-1][i]);
					// Divides by the source unit's amount to get base units, rounded half up to 8
					// decimals, then multiplies by the target's amount. For example, 5 cm to mm
					// gives 5 / 100 = 0.05000000 base units, times 1000 = 50.
					converted = calc_result.divide(basic, 8, BigDecimal.ROUND_HALF_UP).multiply(converted);
				}
				else
					converted = this.calc_result;
				str = MainActivity.number_add_comma(MainActivity.convert_BigDecimal_number_to_string(converted, -1, 8));
			} catch (Exception e) {
			}
			adapter_convert_calc_result.add(str + " " + this.unit_str[this.convert_type-1][i]);
		}
		ListView_convert_calc_result.setAdapter(this.adapter_convert_calc_result);

		this.converted_calc_result_str        = MainActivity.convert_BigDecimal_number_to_string(this.calc_result, -1, -1);

		// The checked row comes from default_converted_calc_result, not from the last clicked row.
		// Values above the unit count fall back to the first row.
		if(default_converted_calc_result > this.unit_str[this.convert_type-1].length){
			converted_calc_result         = 1;
		}
		else
			converted_calc_result         = default_converted_calc_result;

		ListView_convert_calc_result.setItemChecked(converted_calc_result-1,true);
		ListView_convert_calc_result.setSelection(converted_calc_result-1);

	}

	class SelectEvent_convert_type implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
			// The unit list is built first because disp_convert_unit resets convert_unit, which
			// disp_convert_calc_result then reads.
			convert_type = position + 1;
			disp_convert_unit();
			disp_convert_calc_result();
		}
		public void onNothingSelected(AdapterView<?> parent){
			// NOP
		}
	}

	class SelectEvent_convert_unit implements AdapterView.OnItemSelectedListener {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
			convert_unit = position + 1;
			disp_convert_calc_result();
		}
		public void onNothingSelected(AdapterView<?> parent){
			// NOP
		}
	}

	class ClickEvent_convert_calc_result implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Only records the 1-based target unit. Nothing is recalculated until the exec button
			// reads it.
			converted_calc_result = position+1;
		}
		public void onNothingSelected(AdapterView<?> parent){
			// NOP
		}
	}

	@Override
		protected void onSaveInstanceState(Bundle outState) {
			super.onSaveInstanceState(outState);

			// These keys differ from the preference keys. onRestoreInstanceState reads them back
			// into the static defaults.
			outState.putInt("CONVERT_TYPE", this.convert_type);
			outState.putInt("CONVERT_UNIT", this.convert_unit);
			outState.putInt("CONVERTED_CALC_RESULT", this.converted_calc_result);
		}

	@Override
		protected void onRestoreInstanceState(Bundle savedInstanceState) {
			super.onRestoreInstanceState(savedInstanceState);
			this.default_convert_type = savedInstanceState.getInt("CONVERT_TYPE");
			this.default_convert_unit = savedInstanceState.getInt("CONVERT_UNIT");
			this.default_converted_calc_result = savedInstanceState.getInt("CONVERTED_CALC_RESULT");
		}

	public class ExecBtnOnClickListner implements View.OnClickListener {
		@Override
			public void onClick(View v){
				BigDecimal	basic;
				BigDecimal	converted;
				// CALC_RESULT_STR is put on this same launch intent below, before finish().
				setResult(Activity.RESULT_OK, intent);
				// When source and target units are the same, conversion is skipped. Otherwise the
				// arithmetic matches disp_convert_calc_result; for example, 2 km to m is 2 / 0.001
				// = 2000 base units, times 1.0 = 2000.
				if(convert_unit != converted_calc_result) {
					basic     = BigDecimal.valueOf(unit_base[convert_type-1][convert_unit-1]);
					converted = BigDecimal.valueOf(unit_base[convert_type-1][converted_calc_result-1]);

					converted  = calc_result.divide(basic, 8, BigDecimal.ROUND_HALF_UP).multiply(converted);
					converted_calc_result_str = MainActivity.convert_BigDecimal_number_to_string(converted, -1, 8);
				}
				else
					converted_calc_result_str = MainActivity.convert_BigDecimal_number_to_string(calc_result, -1, 8);
				intent.putExtra("CALC_RESULT_STR", converted_calc_result_str);

				// The current choices become the starting type, unit and target row of the next
				// launch. commit() writes synchronously before the screen closes.
				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("convert_type", convert_type);
				edit.putInt("convert_unit", convert_unit);
				edit.putInt("converted_calc_result", converted_calc_result);
				edit.commit();

				finish();
			}
	}

	public class ReturnBtnOnClickListner implements View.OnClickListener {
		@Override
			public void onClick(View v){
				// Cancels without a result string but still saves the choices, so the return
				// button also remembers them.
				setResult(Activity.RESULT_CANCELED, intent);


				SharedPreferences.Editor edit = prefs.edit();
				edit.putInt("convert_type", convert_type);
				edit.putInt("convert_unit", convert_unit);
				edit.putInt("converted_calc_result", converted_calc_result);
				edit.commit();

				finish();
			}
	}


	void template_sub(int value) {
	}

}
