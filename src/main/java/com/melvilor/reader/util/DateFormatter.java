/*
 * Turns news times into "yyyy-MM-dd HH:mm" text, either from a millisecond timestamp or from a
 * date string in one of three patterns. Both methods run on one lazily created shared instance.
 */
package com.melvilor.reader.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 新闻时间的显示格式
 */
public class DateFormatter {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /**
     * volatile, together with the double check in getInstance, makes sure only one instance is
     * created across threads.
     */
    private static volatile DateFormatter instance = null;

    private DateFormatter() {
    }

    public static DateFormatter getInstance() {
        if (instance == null) {
            synchronized (DateFormatter.class) {
                if (instance == null) {
                    instance = new DateFormatter();
                }
            }
        }
        return instance;
    }

    /**
     * 毫秒时间戳文本 转为 "yyyy-MM-dd HH:mm"，不是数字时返回 ""
     */
    public String formatTime(String millis) {
        if (millis == null) {
            return "";
        }
        try {
            long time = Long.parseLong(millis.trim());
            // A new SimpleDateFormat is made per call because the class is not thread-safe; it
            // formats in the device's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(time));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 新闻日期(如 "2017-05-12 10:23:00") 转为 "yyyy-MM-dd HH:mm"；
     * 不是日期的文本(如广告的"广告时间")原样返回，没有日期时返回 ""
     */
    public String formatDate(String date) {
        if (date == null) {
            return "";
        }
        Date parsed = parse(date.trim());
        if (parsed == null) {
            // Text that does not parse comes back as given, untrimmed.
            return date;
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(parsed);
    }

    private static Date parse(String text) {
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling
            // them over.
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            // The whole text must be consumed. "2017-05-12 10:23" fails the first pattern and
            // matches the second; "2017-05-12" falls through to the third and formats as
            // "2017-05-12 00:00".
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
