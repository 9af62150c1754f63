// Stand-in for the platform's user-facing date formatting: fixed user formats in the system time zone.
package kd.wtc.wtbs.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class WTCInteDateUtil {

    private static final String DATE_FORMAT = "yyyy-MM-dd";
    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm";

    public static String formatDateBySysTzAndUserFmt(Date date) {
        return format(date, getUserSimpleDateFormat());
    }

    public static String formatBySysTzAndUserFmt(Date date) {
        return format(date, getUserDateTimeFormat());
    }

    public static SimpleDateFormat getUserSimpleDateFormat() {
        return new SimpleDateFormat(DATE_FORMAT);
    }

    public static SimpleDateFormat getUserDateTimeFormat() {
        return new SimpleDateFormat(DATE_TIME_FORMAT);
    }

    public static SysTimeZone getSysTimeZone() {
        return new SysTimeZone(TimeZone.getDefault());
    }

    private static String format(Date date, SimpleDateFormat format) {
        if (date == null) {
            return null;
        }
        format.setTimeZone(getSysTimeZone().getTimeZone());
        return format.format(date);
    }

    public static class SysTimeZone {

        private final TimeZone timeZone;

        public SysTimeZone(TimeZone timeZone) {
            this.timeZone = timeZone;
        }

        public TimeZone getTimeZone() {
            return timeZone;
        }
    }
}
