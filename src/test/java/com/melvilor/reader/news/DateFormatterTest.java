package com.melvilor.reader.news;

import com.melvilor.reader.util.DateFormatter;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The list's times from the feed's dates (NewsAdapter shows DateFormatter.formatDate). */
public class DateFormatterTest {

    @Test
    public void feedDatesBecomeListTimes() {
        DateFormatter f = DateFormatter.getInstance();
        SimpleDateFormat feed = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar time = Calendar.getInstance();
        assertEquals("刚刚", f.formatDate(feed.format(time.getTime())));
        time.add(Calendar.SECOND, -330);
        assertEquals("5分钟前", f.formatDate(feed.format(time.getTime())));
        time.add(Calendar.DAY_OF_YEAR, -1);
        time.set(Calendar.HOUR_OF_DAY, 12);
        time.set(Calendar.MINUTE, 5);
        assertEquals("昨天 12:05", f.formatDate(feed.format(time.getTime())));
        // the stand-in feed's dates, of an earlier year: the date only
        assertEquals("2024-05-11", f.formatDate("2024-05-11 08:15"));
        // an ad's "date" is no date: as it is; none: nothing
        assertEquals("广告时间", f.formatDate("广告时间"));
        assertEquals("", f.formatDate(null));
    }
}
