package cn.com.talsavio.cld.util;

import java.util.Calendar;
import java.util.Date;

public class WFDateUtil {

	/**
	 * 取指定年月中与今天同一天的日期。
	 * month counts from 1, so 1 is January. The day and the time of day are today's;
	 * a day the month lacks becomes its last day, so the 31st asked for February 2015 gives
	 * 2015-02-28. Out-of-range months roll over the year, so month 0 is December of the year
	 * before.
	 */
	public static Date getTodayByYM(int year, int month) {
		Calendar cal = Calendar.getInstance();
		int today = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		cal.set(Calendar.DAY_OF_MONTH, Math.min(today, lastDay));
		return cal.getTime();
	}
}
