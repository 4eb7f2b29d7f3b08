package belletec.frame.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 获取一些日历配置<br>
 * 每次调用后生成的都是一个新的实例<br>
 * 这样就避免了Calendar的set方法在外部调用造成的影响<br>
 */
public class CalendarUtils {
	/**
	 * 每周开始的第一天
	 */
	public static int firstDayOfWeek = Calendar.SUNDAY;
	
	/**
	 *  传入pattern["yyyy-MM-dd"]<br>
	 * 返回对应的{@link java.text.DateFormat}
	 * @param pattern
	 * @return
	 */
	@SuppressLint("SimpleDateFormat")
	public static DateFormat getDateFormat(String pattern){
		// Each call returns a new instance, because a SimpleDateFormat is not thread-safe to
		// share.
		return new SimpleDateFormat(pattern);
	}

	/**
	 * 打印完整时间
	 * 
	 * @param tag
	 * @param c
	 */
	public static void printCalendar(String tag, Calendar c) {
		// MONTH is zero-based, so January prints as 0.
		System.out.println(tag + ">>>" + c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DATE));
	}
	
	/**
	 * 获取当天零点时间
	 * @return
	 */
	public static Calendar getTodayCalendar(){
		// Returns today at local midnight.
		return getCalendar(System.currentTimeMillis());
	}

	/**
	 * 生成新的Calendar<br>
	 * 内部元素已经清空，只能使用set元素添加<br>
	 * @return
	 */
	public static Calendar getCalendar() {
		Calendar c = Calendar.getInstance();
		// clear unsets every field, so any field the caller does not set keeps its default value.
		c.clear();
		// firstDayOfWeek is read at creation time; changing the static later does not affect
		// calendars already made.
		c.setFirstDayOfWeek(firstDayOfWeek);
		return c;
	}

	/**
	 * 生成新的Calendar<br>
	 * 时间设置为传入的毫秒数<br>
	 * 并且清除时分秒，默认为当天的零点时间<br>
	 * @param timeMillis
	 * @return
	 */
	public static Calendar getCalendar(long timeMillis) {
		return setTimeInMillis(getCalendar(), timeMillis);
	}

	/**
	 * 生成新的Calendar<br>
	 * 时间设置为输入参数<br>
	 * @param year 年
	 * @param month 月
	 * @param date 日
	 * @return
	 */
	public static Calendar getCalendar(int year, int month, int date) {
		Calendar c = getCalendar();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);
		// month is zero-based, as Calendar uses it. The calendar is lenient, so getCalendar(y, 1,
		// 31) rolls over into March.
		c.set(Calendar.DATE, date);
		return c;
	}

	/**
	 * 重新设定日历<br>
	 * 设置为指定时间<br>
	 * 设置时间后，会清除时分秒，默认当天0点0分0秒<br>
	 * @param c 日历
	 * @param timeMillis 指定毫秒
	 * @return
	 */
	public static Calendar setTimeInMillis(Calendar c, long timeMillis) {
		c.setTimeInMillis(timeMillis);
		// Time fields are cleared in the calendar's time zone, which gives local midnight.
		clearTime(c);
		return c;
	}

	/**
	 * 清除时分秒，默认当天0点0分0秒
	 * 
	 * @param c
	 * @return
	 */
	public static Calendar clearTime(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/**
	 * 获得pos个月的日历,起点时间为传入的时间<br>
	 * 
	 * @param pos
	 * @param timeMillis
	 * @return
	 */
	public static Calendar getMonthCalendar(int pos, long timeMillis) {
		Calendar c = CalendarUtils.getCalendar(timeMillis);
		// add clamps the day, so from the 31st, +1 month lands on the last day of the shorter
		// month.
		c.add(Calendar.MONTH, pos);
		return c;
	}

	/**
	 * 获得pos周的日历,起点时间为传入的时间<br>
	 * 
	 * @param pos
	 * @param timeMillis
	 * @return
	 */
	public static Calendar getWeekCalendar(int pos, long timeMillis) {
		Calendar c = CalendarUtils.getCalendar(timeMillis);
		c.add(Calendar.WEEK_OF_YEAR, pos);
		return c;
	}

	/**
	 * 拷贝一份日历
	 * @param cal
	 * @return
	 */
	public static Calendar copyCalendar(Calendar cal) {
		// The copy is set to midnight and uses the current firstDayOfWeek. The source's time of
		// day is not kept.
		return getCalendar(cal.getTimeInMillis());
	}

	/**
	 * 输入的日历天数相等
	 * 
	 * @param cal1
	 * @param cal2
	 * @return
	 */
	public static boolean sameDay(Calendar cal1, Calendar cal2) {
		if (cal1 == null || cal2 == null) {
			return false;
		}
		// Compares the fields each calendar has in its own time zone, not the instants.
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
				&& cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE);
	}

	/**
	 * 判断是否是同一天的日期
	 * 
	 * @param cal
	 * @param year
	 * @param month
	 * @param day
	 * @return
	 */
	public static boolean sameDay(Calendar cal, int year, int month, int day) {
		if (cal == null) {
			return false;
		}
		return cal.get(Calendar.YEAR) == year && cal.get(Calendar.MONTH) == month && cal.get(Calendar.DATE) == day;
	}

	/**
	 * 获取参考时间与输入时间的月份偏移量
	 * @param timeMillis
	 * @param cal
	 * @return
	 */
	public static int getDiffMonth4Calendar(long timeMillis, Calendar cal) {
		Calendar c = getCalendar(timeMillis);
		// Both sides are moved to the 1st of their month, so only year and month count.
		c.set(Calendar.DATE, 1);
		int offset = 0;
		Calendar offsetCal = copyCalendar(cal);
		offsetCal.set(Calendar.DATE, 1);
		// Counts one month per step until the two are equal. Result: cal two months before
		// timeMillis gives -2, and two months after gives 2.
		if (offsetCal.compareTo(c) < 0) {
			while (offsetCal.compareTo(c) < 0) {
				offset--;
				offsetCal.add(Calendar.MONTH, 1);
			}
		} else {
			while (offsetCal.compareTo(c) > 0) {
				offset++;
				offsetCal.add(Calendar.MONTH, -1);
			}
		}
		return offset;
	}
	
	/**
	 * 获取参考时间与输入时间的周偏移量
	 * @param timeMillis
	 * @param cal
	 * @return
	 */
	public static int getDiffWeek4Calendar(long timeMillis, Calendar cal) {
		Calendar c = getCalendar(timeMillis);
		// Moves back to the first day of the week. With SUNDAY (1) and a Wednesday (4), this adds
		// -3 days; with MONDAY (2) and a Sunday (1), -6 days.
		c.add(Calendar.DATE, -((c.get(Calendar.DAY_OF_WEEK) - CalendarUtils.firstDayOfWeek + 7) % 7));
		int offset = 0;
		Calendar offsetCal = copyCalendar(cal);
		offsetCal.add(Calendar.DATE, -((offsetCal.get(Calendar.DAY_OF_WEEK) - CalendarUtils.firstDayOfWeek + 7) % 7));
		// Same stepping as the month version, one week per step. cal two weeks earlier gives -2.
		if (offsetCal.compareTo(c) < 0) {
			while (offsetCal.compareTo(c) < 0) {
				offset--;
				offsetCal.add(Calendar.WEEK_OF_YEAR, 1);
			}
		} else {
			while (offsetCal.compareTo(c) > 0) {
				offset++;
				offsetCal.add(Calendar.WEEK_OF_YEAR, -1);
			}
		}
		return offset;
	}

}
