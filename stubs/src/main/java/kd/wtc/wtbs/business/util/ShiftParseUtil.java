// Stand-in for the platform's shift time helper: the instants of a shift and its segments on a roster day
// (seconds of the day plus one day for a next-day reference). A shift without segments (a rest day) or no shift
// covers the whole calendar day.
package kd.wtc.wtbs.business.util;

import java.util.Date;
import java.util.List;

import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

public class ShiftParseUtil {

    private static final int HALF_DAY_SECONDS = 12 * 3600;

    /** The shift's start on the roster day, never before the lower bound (the previous shift's end) when one is given. */
    public static Date getRosterStartDate(Shift shift, Date rosterDate, Date lowerBound) {
        Date day = WTCDateUtils.getDayStart(rosterDate);
        Date start = hasSegments(shift) ? WTCDateUtils.getDate(day, shift.getLastShiftStartDate()) : day;
        return lowerBound != null && lowerBound.after(start) ? lowerBound : start;
    }

    /** The shift's end on the roster day: the end of its last segment, or of its last non-overtime segment. */
    public static Date getRosterEndDate(Shift shift, Date rosterDate, boolean containOt) {
        Date day = WTCDateUtils.getDayStart(rosterDate);
        if (!hasSegments(shift)) {
            return WTCDateUtils.addDays(day, 1);
        }
        if (containOt) {
            return dayTime(day, shift.getLastShiftEndDate(), shift.getLastRefEndDay());
        }
        Date end = null;
        for (ShiftDetail detail : shift.getShiftDetailList()) {
            if (!OutWorkType.OT.code.equals(detail.getOutWorkType())) {
                end = WTCDateUtils.getMaxDate(end, getRosterDetailEndDate(detail, day));
            }
        }
        return end == null ? getRosterStartDate(shift, day, null) : end;
    }

    public static Date getRosterEndDate(Shift shift, Date rosterDate) {
        return getRosterEndDate(shift, rosterDate, true);
    }

    /** The middle point of the shift on the roster day (noon when there is no shift). */
    public static Date getMiddleDate(Shift shift, Date rosterDate) {
        Date day = WTCDateUtils.getDayStart(rosterDate);
        ShiftMiddleRule middleRule = shift == null ? null : shift.getShiftMiddleRule();
        if (middleRule == null) {
            return WTCDateUtils.getDate(day, HALF_DAY_SECONDS);
        }
        Date refDay = middleRule.getMiddleRefDate() == RefDateType.NEXTDAY ? WTCDateUtils.addDays(day, 1) : day;
        return WTCDateUtils.getDate(refDay, middleRule.getMiddlepoint());
    }

    /** The end of the first half day: the middle point too. */
    public static Date getMiddleDateEnd(Shift shift, Date rosterDate) {
        return getMiddleDate(shift, rosterDate);
    }

    public static Date getRosterStartDate(ShiftDetail detail, Date rosterDate) {
        return dayTime(WTCDateUtils.getDayStart(rosterDate), detail.getShiftStartDate(), detail.getRefStartDay());
    }

    public static Date getRosterDetailEndDate(ShiftDetail detail, Date rosterDate) {
        return dayTime(WTCDateUtils.getDayStart(rosterDate), detail.getShiftEndDate(), detail.getRefEndDay());
    }

    private static Date dayTime(Date day, int seconds, String refDay) {
        Date time = WTCDateUtils.getDate(day, seconds);
        return RefDateType.NEXTDAY.code.equals(refDay) ? WTCDateUtils.addDays(time, 1) : time;
    }

    private static boolean hasSegments(Shift shift) {
        List<ShiftDetail> details = shift == null ? null : shift.getShiftDetailList();
        return details != null && !details.isEmpty();
    }
}
