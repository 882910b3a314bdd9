/*
 * Converts between stored record-time text, display text, epoch milliseconds and seconds of the
 * day. Every parse goes through parse, which returns 0 on a ParseException, so bad input yields
 * the epoch instant formatted in the device time zone instead of an exception. Each call makes its
 * own SimpleDateFormat; Locale.CHINA fixes the locale, not the time zone.
 */
package com.zenletro.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间换算。记录时间以 "yyyy-MM-dd-HH-mm-ss" 保存，显示为 "yyyy-MM-dd HH:mm:ss"
 */
public class TimeUtils {
    private static final String RECORD_PATTERN = "yyyy-MM-dd-HH-mm-ss";
    private static final String NORMAL_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String getString(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }

    private static long parse(String date, String pattern) {
        try {
            // A null date throws NullPointerException instead of returning 0.
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 记录时间转为 XML 中的时间格式
     */
    public static String getXMLModuleDate(String recordDate) {
        return getString(parse(recordDate, RECORD_PATTERN), NORMAL_PATTERN);
    }

    /**
     * 记录时间转为毫秒数的文本
     */
    public static String dataOne(String recordDate) {
        return String.valueOf(parse(recordDate, RECORD_PATTERN));
    }

    public static String getNormalDate(String recordDate) {
        return getXMLModuleDate(recordDate);
    }

    public static long dateToStamp(String normalDate) {
        return parse(normalDate, NORMAL_PATTERN);
    }

    /**
     * 记录时间在当天的秒数
     */
    public static int getSeconds(String recordDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(parse(recordDate, RECORD_PATTERN));
        // Example: a record ending in -08-30-15 gives 8*3600 + 30*60 + 15 = 30615.
        return calendar.get(Calendar.HOUR_OF_DAY) * 3600 + calendar.get(Calendar.MINUTE) * 60 + calendar.get(Calendar.SECOND);
    }

    /**
     * 计时：秒数显示为 HH:mm:ss
     */
    public static String getRealTime(int seconds) {
        // Hours are not wrapped: 3725 gives "01:02:05" and 90000 gives "25:00:00".
        return String.format(Locale.CHINA, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * 毫秒时间戳转为记录时间
     */
    public static String getRealTime(long millis) {
        return getString(millis, RECORD_PATTERN);
    }

    /**
     * 起始时间戳之后 offsetMillis 毫秒的时刻
     */
    public static String getRealTime(int offsetMillis, long startMillis) {
        return getString(startMillis + offsetMillis, NORMAL_PATTERN);
    }

    /**
     * 记录开始后 offsetSeconds 秒的时刻（当天秒数 secondsOfDay 起算）
     */
    public static String getRealTime(int offsetSeconds, int secondsOfDay, String recordDate) {
        // recordDate is not used. The sum wraps at midnight, so 86000 + 600 becomes 200, shown as
        // "00:03:20".
        return getRealTime((secondsOfDay + offsetSeconds) % (24 * 3600));
    }
}
