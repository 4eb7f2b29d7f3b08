/*
 * Formats a Calendar, Date or epoch milliseconds as text in the default locale and time zone. When
 * no pattern is given, "yyyy-MM-dd HH:mm:ss SSS" is used, for example "2000-01-02 03:04:05 006".
 * Null dates or calendars give null. A new SimpleDateFormat is built per call, so no formatter is
 * shared between threads.
 */
package com.cydavia.ease.appcatalog.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
    private static String TAG = DateUtils.class.getSimpleName();
    
    private static final String DEFAULT_DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss SSS";
    
    public static String formatCalendar(Calendar calendar) 
    {
        return formatCalendarWithPattern(calendar, null);
    }
    
    public static String formatCalendarWithPattern(Calendar calendar, String pattern) 
    {
        return calendar == null ? null : formatDate(calendar.getTime(), pattern);
    }
    
    public static String formatDate(Date date, String pattern) 
    {
        if (date == null) 
        {
            return null;
        }
        // An empty pattern is treated like null and falls back to the default.
        if (pattern == null || pattern.length() == 0) 
        {
            pattern = DEFAULT_DATE_TIME_FORMAT;
        }
        
        SimpleDateFormat df = new SimpleDateFormat(pattern);
        return df.format(date);
    }
    
    public static String formatNow()
    {
        return formatCalendar(Calendar.getInstance());
    }
    
    public static String formatMillis(long millis)
    {
        SimpleDateFormat df = new SimpleDateFormat(DEFAULT_DATE_TIME_FORMAT);
        // The long is boxed and read as milliseconds since the epoch, shown in the default time
        // zone.
        return df.format(millis);
    }
}
