/*
 * Date checks that build "year-month-day" strings from numbers and parse them with
 * SimpleDateFormat, then compare the results with the current time in the default time zone.
 * Today's date is reduced to midnight by formatting it and parsing it back, so only the date part
 * counts. Every parse error is printed and makes the check return false.
 */
package belletec.frame.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 包含一些日期比较函数
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
	
	/**
	 *  传入pattern["yyyy-MM-dd"]<br>
	 * 返回对应的{@link java.text.DateFormat}
	 * @param pattern
	 * @return
	 */
	public static DateFormat getDateFormat(String pattern){
		// A new instance on each call, since SimpleDateFormat is not thread-safe to share.
		return new SimpleDateFormat(pattern);
	}

	/**
	 * 比较输入的日期是否为当前日期或之后的日期
	 * @param y
	 * @param m
	 * @param d
	 * @return
	 */
	public static boolean dateCheck(int y, int m, int d) {
		DateFormat sdf = getDateFormat("yyyy-MM-dd");
		try {
			// Formatting and parsing again drops the time of day, giving today's midnight.
			Date now = sdf.parse(sdf.format(new Date()));
			// Months are 1-based as written here, and lenient parsing rolls over out-of-range
			// values, e.g. m=13 becomes January of year y+1.
			Date given = sdf.parse(new StringBuilder().append(y).append("-").append(m).append("-").append(d).toString());
			// Uses >=, so today itself passes.
			if (given.getTime() >= now.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 是不是当前时间以后的时间
	 * @param year
	 * @param month
	 * @param date
	 * @param hour
	 * @param minute
	 * @return
	 */
	public static boolean isAfterToday(int year, int month, int date, int hour, int minute) {
		DateFormat sdf = getDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date given = sdf.parse(new StringBuilder().append(year).append("-").append(month).append("-").append(date).append(" ").append(hour).append(":").append(minute)
					.toString());
			// Must be strictly later than the current millisecond; a minute that has already
			// started gives false.
			if (given.getTime() > System.currentTimeMillis()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断是否是当天
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isToday(Date date) {
		// Formats to a date-only string and reuses the string version, so the time of day is
		// ignored.
		String day = getDateFormat("yyyy-MM-dd").format(date);
		return isToday(day);
	}

	/**
	 * 判断是否是当天
	 * 
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static boolean isToday(int year, int month, int day) {
		// Month is 1-based here, unlike Calendar.MONTH.
		String date = new StringBuilder().append(year).append("-").append(month).append("-").append(day).toString();
		return isToday(date);
	}

	/**
	 * 判断是否是当天
	 * 
	 * @param date
	 *            日期格式:yyyy-MM-dd
	 * @return
	 */
	public static boolean isToday(String date) {
		DateFormat sdf = getDateFormat("yyyy-MM-dd");
		try {
			Date now = sdf.parse(sdf.format(new Date()));
			Date given = sdf.parse(date);
			// Equal midnights mean the same calendar day.
			if (given.getTime() == now.getTime()) {
				return true;
			} else {
				return false;
			}
		} catch (Exception ex) {
			// An unparseable string reaches this path and returns false.
			ex.printStackTrace();
		}
		return false;
	}
}
