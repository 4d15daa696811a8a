/*
 * Static helper shared across the app that holds mutable global state (database handle, DB mode,
 * app and device type, current time fields) next to fixed code tables, plus small date, number,
 * dialog and package helpers. get_now_datetime fills now_date, now_time, now_datetime and
 * now_datetime_array together, and nothing else here sets them, so callers must call it before
 * reading those fields. get_add_sub_datetime formats the gap between two "yyyy/MM/dd HH:mm:ss"
 * strings, and get_apptype turns the running package name into a 1-based type code.
 */
package jp.obratix.powerpocketcalc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AppUtil {

	static Resources res;

	// Enters
	final static String BR = System.getProperty("line.separator");

	// レイアウトサイズ指定用（MATCH_PARENT / WRAP_CONTENT と同値）
	final static int MP = -1;
	final static int TMP = -1;
	
	final static int WC = -2;
	final static int TWC = -2;
	
	// 値を取得するデータのタイプ（int型は1, Double型は2, String型は3, Boolean型は4）
	static final int VALUE_TYPE_INT = 1;
	static final int	VALUE_TYPE_DOUBLE = 2;
	static final int	VALUE_TYPE_STRING = 3;
	static final int	VALUE_TYPE_BOOLEAN = 4;
	
	static final int DIALOG_TYPE_NORMAL = 1;
	static final int DIALOG_TYPE_WARNING = 2;
	static final int DIALOG_TYPE_ERROR = 3;

	// 汎用Boolean型
	static final short STATUS_OK = 2;
	static final short STATUS_NG = 1;
	
	// 汎用Int/String型
	static final short VAL_INT = 1;
	static final short VAL_STR = 2;
	
	static final String TAG_ERROR = "error";
	static final String TAG_WARNING = "warning";
	static final String TAG_INFO = "info";
	static final String TAG_DEBUG = "debug";

	// DB処理モード名
	static final String[] DBMODE_NAME = { "新規入力", "更新", "削除", "複製" };
	
	/**
	 * Each mode code minus one indexes DBMODE_NAME; for example, DBMODE_DELETE 3 reads index 2.
	 */
	static final short DBMODE_INSERT = 1;
	static final short DBMODE_UPDATE = 2;
	static final short DBMODE_DELETE = 3;
	static final short DBMODE_DUPLICATE = 4;
	
	static int g_dbmode;

	static SQLiteDatabase dbobj;

	static String g_sqlset_str1;
	static String g_sqlset_str2;
	
	/**
	 * As with the modes, each column type code minus one indexes DB_COLUMN_TYPE, so
	 * DB_COLUMN_TYPE_REAL 2 gives "real".
	 */
	static final int DB_COLUMN_TYPE_INT = 1;
	static final int DB_COLUMN_TYPE_REAL = 2;
	static final int DB_COLUMN_TYPE_TEXT = 3;
	
	static final String DB_COLUMN_TYPE[] = { "integer", "real", "text" };

	static boolean g_debug_flg = false;
	static boolean g_sql_debug_flg = false;
	
	static String now_date;
	static String now_time;
	static String now_datetime;
	static int[] now_datetime_array;
	
	static String tsv_data[][];
	
	/**
	 * Holder for several results at once; rv is a single shared instance, so each use overwrites
	 * the previous values.
	 */
	static class st_rv {
		boolean result_flag;
		boolean flag;
		int i;
		double di;
		String str;
	}

	static st_rv rv = new st_rv();
	
	// DB関連
	static class st_db_column {
		int column_type;
		String column_name;
		String add_str;
	}
	static st_db_column[][] db_column;
	
	final static int APPTYPE_FREE = 1;
	/**
	 * Indexed by APPTYPE_* minus one: APPTYPE_FREE 1 gives "Free", APPTYPE_NORMAL 2 gives an empty
	 * name, and APPTYPE_PREMIUM 3 gives "Premium".
	 */
	final static String apptype_name[] = {"Free", "", "Premium"};
	
	final static int APPTYPE_NORMAL = 2;
	
	final static int APPTYPE_PREMIUM = 3;
	
	static int g_apptype;
	
	final static int TERMTYPE_SP = 1;
	final static int TERMTYPE_TABLET = 2;
	
	final static String termtype_name[] = {"SmartPhone", "Tablet"};
	
	static int g_termtype;
	
	public static String get_now_datetime() {
		
		// A new array is made on each call, so arrays kept from earlier calls keep their old
		// values.
		now_datetime_array = new int[6];
		
		Calendar cal = Calendar.getInstance();
		
		// 時刻取得
		now_date = String.format("%04d/%02d/%02d",cal.get(Calendar.YEAR),cal.get(Calendar.MONTH) + 1,cal.get(Calendar.DATE));
		// Calendar months start at zero, hence the +1; HOUR_OF_DAY gives a 0-23 clock.
		now_time= String.format("%02d:%02d:%02d",cal.get(Calendar.HOUR_OF_DAY),cal.get(Calendar.MINUTE),cal.get(Calendar.SECOND));
		now_datetime = now_date + " " + now_time;
		
		// 現在日時の配列生成（年, 月, 日, 時, 分, 秒）
		now_datetime_array[0] = cal.get(Calendar.YEAR);
		now_datetime_array[1] = cal.get(Calendar.MONTH) + 1;
		now_datetime_array[2] = cal.get(Calendar.DATE);
		now_datetime_array[3] = cal.get(Calendar.HOUR_OF_DAY);
		now_datetime_array[4] = cal.get(Calendar.MINUTE);
		now_datetime_array[5] = cal.get(Calendar.SECOND);
		
		cal = null;
		
		return(now_datetime);
		
	}
	
	// 2つの日時の差を文字列で返す
	// show_all: 値が0の項目も表示する（datetime_limit == 3 の場合は常に true）
	// show_seconds: 秒を表示する
	// show_days: 日を表示する
	public static String get_add_sub_datetime(String val1,String val2,int datetime_limit,boolean show_all,boolean show_seconds,boolean show_days) {

		String return_str = "";
		String sign_str = "";
		
		long diff = 0;
		long diffDays = 0;
		long diffHours = 0;
		long diffMinutes = 0;
		long diffSeconds = 0;
		
		// The colon format needs every field so positions stay fixed, for example "0 0:05:00".
		if(datetime_limit == 3) show_all = true;
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		
		try{
			
			Date date1 = dateFormat.parse(val1);
			Date date2 = dateFormat.parse(val2);
			
			// 秒単位の差
			diff = (date2.getTime() - date1.getTime()) / 1000L;

			// プラス、マイナス判定
			if(date1.compareTo(date2) > 0){
				diff = diff * -1;
				sign_str = "-";
			}

			// 日
			diffDays = diff / 86400L;
			
			// 時間
			diffHours = diff / 3600L % 24L;
			
			// 分
			diffMinutes = diff / 60L % 60L;
			
			// 秒
			diffSeconds = diff % 60L;
			
			String day_str = "";
			String hour_str = "";
			String minute_str = "";
			String second_str = "";
			
			// Any other datetime_limit leaves every part empty, so only the sign is returned.
			switch(datetime_limit){
				case 1:
					day_str = String.format("%dd",diffDays);
					hour_str = String.format("%dh",diffHours);
					minute_str = String.format("%dm",diffMinutes);
					second_str = String.format("%ds",diffSeconds);
					break;
				case 2:
					day_str = String.format("%d日",diffDays);
					hour_str = String.format("%d時間",diffHours);
					minute_str = String.format("%d分",diffMinutes);
					second_str = String.format("%d秒",diffSeconds);
					break;
				case 3:
					day_str = String.format("%d ",diffDays);
					hour_str = String.format("%d:",diffHours);
					minute_str = String.format("%02d:",diffMinutes);
					second_str = String.format("%02d",diffSeconds);
					break;
			};

			// Without show_all, zero fields are dropped; 3600 seconds in format 1 gives just "1h".
			if(show_days && (show_all || diffDays > 0)) return_str = sign_str + day_str;
			else return_str = sign_str;
			
			if(show_all || diffHours > 0) return_str += hour_str;
			
			if(show_all || diffMinutes > 0) return_str += minute_str;
			
			if(show_seconds && (show_all || diffSeconds > 0)) return_str += second_str;
	        
		}
		catch(Exception e)
        {
			// 日時の解析に失敗した場合は空文字を返す
		}
		
		return(return_str);
		
	}
	
	/**
	 * 文字列が数値かどうかを判定する
	 *
	 * @param string 判定対象の文字列
	 * @return 数値の場合はtrue、数値でない場合はfalse
	 */
	public static boolean IsNumeric(String string) {
		try {
			// parseDouble also accepts forms such as "1e3" or "NaN"; null throws and therefore
			// returns false.
			Double.parseDouble(string);
		} catch (Exception e) {
			return false;
		}
		return true;
	}
	
	public static void show_dialog(Context context,String title,String message) {
		new AlertDialog.Builder(context)
			.setTitle(title)
			.setMessage(message)
			.setPositiveButton("OK", null)
			.show();

	}
	
	public static int get_apptype(Context context,String[] ptype_name) {
		
		int p_type = 0;
		String pkg_name = context.getPackageName();
		
		
		// The first equal entry wins, and the result is its position plus one; a match in the
		// third entry gives 3, and no match leaves 0.
		for(int i=0;i < ptype_name.length;i++) {
			if(ptype_name[i].equals(pkg_name)){
				p_type = i + 1;
				break;
			}
		}
		
		return(p_type);
	}
	
}
