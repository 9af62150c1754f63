// Stand-in for the platform's date helpers: arithmetic on java.util.Date in the system default time zone.
package kd.wtc.wtbs.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WTCDateUtils {

    private static final DateTimeFormatter LOCAL_DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final LocalDate MAX_END_DATE = LocalDate.of(2999, 12, 31);
    private static final LocalDate MIN_END_DATE = LocalDate.of(1900, 1, 1);

    public static Date add(Date date, int calendarField, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(calendarField, amount);
        return calendar.getTime();
    }

    public static Date addDays(Date date, int days) {
        return add(date, Calendar.DAY_OF_MONTH, days);
    }

    /** The date moved on by the given number of seconds. */
    public static Date getDate(Date date, int seconds) {
        return new Date(date.getTime() + seconds * 1000L);
    }

    public static Date getDayStart(Date date) {
        return toDate(toLocalDate(date));
    }

    public static Date getDayStartTime(Date date) {
        return getDayStart(date);
    }

    public static Date getDayBegin(Date date) {
        return getDayStart(date);
    }

    public static Date getZeroDate(Date date) {
        return getDayStart(date);
    }

    public static int getSecondsOfDay(Date date) {
        return toLocalDateTime(date).toLocalTime().toSecondOfDay();
    }

    /** Calendar days from the start's day to the end's day. */
    public static int daysBetween(Date start, Date end) {
        return (int) ChronoUnit.DAYS.between(toLocalDate(start), toLocalDate(end));
    }

    /** Each day (at midnight) from the start's day to the end's day, both included. */
    public static List<Date> getDateRange(Date start, Date end) {
        List<Date> result = new ArrayList<>();
        for (LocalDate day : getLocalDateRange(start, end)) {
            result.add(toDate(day));
        }
        return result;
    }

    /** Each day from the start's day to the end's day, both included. */
    public static List<LocalDate> getLocalDateRange(Date start, Date end) {
        List<LocalDate> result = new ArrayList<>();
        LocalDate last = toLocalDate(end);
        for (LocalDate day = toLocalDate(start); !day.isAfter(last); day = day.plusDays(1)) {
            result.add(day);
        }
        return result;
    }

    /** Whether the date lies in [start, end]. */
    public static boolean betweenTimeEquals(Date date, Date start, Date end) {
        return !date.before(start) && !date.after(end);
    }

    /** Whether [start1, end1] and [start2, end2] share a moment. */
    public static boolean hasIntersectionLCRC(Date start1, Date end1, Date start2, Date end2) {
        return !start1.after(end2) && !start2.after(end1);
    }

    /** Whether [start1, end1) and [start2, end2) share a moment. */
    public static boolean hasIntersectionLCRO(Date start1, Date end1, Date start2, Date end2) {
        return start1.before(end2) && start2.before(end1);
    }

    /** The overlap of [start1, end1] and [start2, end2] in seconds, 0 when they do not overlap. */
    public static long getDateInsectionTimes(Date start1, Date end1, Date start2, Date end2) {
        long start = Math.max(start1.getTime(), start2.getTime());
        long end = Math.min(end1.getTime(), end2.getTime());
        return end > start ? (end - start) / 1000L : 0L;
    }

    public static Date getMaxDate(Date a, Date b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.after(b) ? a : b;
    }

    public static Date getMinDate(Date a, Date b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        return a.before(b) ? a : b;
    }

    /** The latest end date the platform stores (open-ended validity). */
    public static Date getMaxEndDate() {
        return toDate(MAX_END_DATE);
    }

    /** The earliest date the platform stores. */
    public static Date getMinEndDate() {
        return toDate(MIN_END_DATE);
    }

    public static LocalDate toLocalDate(Date date) {
        LocalDateTime dateTime = toLocalDateTime(date);
        return dateTime == null ? null : dateTime.toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date date) {
        if (date == null) {
            return null;
        }
        return LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
    }

    public static Date toDate(LocalDate date) {
        return date == null ? null : Date.from(date.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Date toDate(LocalDateTime dateTime) {
        return dateTime == null ? null : Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    /** yyyy-MM-dd */
    public static String format(LocalDate date) {
        return date == null ? null : LOCAL_DATE_FORMAT.format(date);
    }

    public static String date2Str(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static Date str2Date(String text, String pattern) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparsable date: " + text, e);
        }
    }
}
