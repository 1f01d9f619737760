/*
 * Static helpers for date strings in yyyy-MM-dd form and for Chinese weekday names.
 */
package cn.com.talsavio.cld.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	public static Calendar Str2Calendar(String str){
		// Null or empty input returns null, but an unparseable string only logs the error and
		// returns a calendar still set to the current time.
		Calendar cal = Calendar.getInstance();
		if(str!=null && !"".equals(str)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = sdf.parse(str);
				cal.setTime(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}else{
			cal = null;
		}
		
		return cal;
	}

	
	public static String getMandD(String str){
		String retStr = "";
		if(str!=null && !"".equals(str)){
			// Drops the first five characters, the year and its dash, so the MM-dd rest becomes
			// MM月dd and then gets 日 appended; input shorter than five characters throws.
			retStr = str.substring(5);
			retStr = retStr.replace("-", "月");
			retStr +="日";
		}
		
		return retStr;
	}
	
	/**
	 * 根据默认时区返回星期几的中文名称
	 * @param index
	 * @return
	 */
	public static String getdayOfWeek(int index){

		// 时区
		TimeZone tz = TimeZone.getDefault();   
		// The non-daylight short name of the default zone decides the mapping; index values
		// outside 1 to 7 return an empty string.
		String s = tz.getDisplayName(false, TimeZone.SHORT);
		Log.e("timeZoneStr", s+"~");
		String dayStr = "";
		// EST时区下1为星期一，其他时区下1为星期日
		if("EST".equals(s))
		{
			switch (index) {
			case 1:
				dayStr="星期一";
				break;
			case 2:
				dayStr="星期二";
				break;
				
			case 3:
				dayStr="星期三";
				break;
				
			case 4:
				dayStr="星期四";
				break;
				
			case 5:
				dayStr="星期五";
				break;
				
			case 6:
				dayStr="星期六";
				break;
				
			case 7:
				dayStr="星期日";
				break;

			default:
				break;
			}
		}
		else
		{
			switch (index) {
			case 1:
				dayStr="星期日";
				break;
			case 2:
				dayStr="星期一";
				break;
				
			case 3:
				dayStr="星期二";
				break;
				
			case 4:
				dayStr="星期三";
				break;
				
			case 5:
				dayStr="星期四";
				break;
				
			case 6:
				dayStr="星期五";
				break;
				
			case 7:
				dayStr="星期六";
				break;

			default:
				break;
			}
		}
		return dayStr;
	}
	
}
