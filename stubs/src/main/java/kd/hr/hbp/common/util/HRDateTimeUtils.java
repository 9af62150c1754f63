// Stand-in for the platform's date-time helpers.
package kd.hr.hbp.common.util;

import java.time.Instant;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {

    public static Date addDay(Date date, long days) {
        Instant moved = Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).plusDays(days).toInstant();
        return Date.from(moved);
    }
}
