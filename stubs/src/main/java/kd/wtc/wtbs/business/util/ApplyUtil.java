// Stand-in for the platform's roster query: the roster days (wts_roster) of attendance files over a period, each
// with its shift (wtbd_shift: segments as seconds of the roster day plus reference day, middle point, all-day hours).
package kd.wtc.wtbs.business.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;

public class ApplyUtil {

    private static final int DAY_SECONDS = 24 * 3600;

    /** The roster days of the files from the start's day to the end's day (a null bound is open). */
    public static DutyShiftResponse getShift(List<Long> attFileBoIds, Date startDate, Date endDate) {
        DutyShiftResponse response = new DutyShiftResponse();
        if (attFileBoIds == null || attFileBoIds.isEmpty()) {
            return response;
        }
        QFilter[] filters = {new QFilter("attfile", "in", attFileBoIds),
                startDate == null ? null : new QFilter("rosterdate", ">=", WTCDateUtils.getDayStart(startDate)),
                endDate == null ? null : new QFilter("rosterdate", "<", WTCDateUtils.addDays(WTCDateUtils.getDayStart(endDate), 1))};
        DynamicObject[] rosters = new HRBaseServiceHelper("wts_roster").query(filters);
        Set<Long> shiftIds = Arrays.stream(rosters).map(roster -> roster.getLong("shift")).collect(Collectors.toSet());
        Map<Long, Shift> shifts = new HashMap<>();
        for (DynamicObject shiftDy : new HRBaseServiceHelper("wtbd_shift").query(new QFilter[]{new QFilter("id", "in", shiftIds)})) {
            shifts.put(shiftDy.getLong("id"), toShift(shiftDy));
        }
        for (DynamicObject roster : rosters) {
            Shift shift = shifts.get(roster.getLong("shift"));
            response.put(roster.getLong("attfile"), toDutyShift(roster, shift), shift);
        }
        return response;
    }

    private static DutyShift toDutyShift(DynamicObject roster, Shift shift) {
        DutyShift dutyShift = new DutyShift();
        dutyShift.setRosterDate(WTCDateUtils.getDayStart(roster.getDate("rosterdate")));
        long dateTypeId = roster.getLong("datetype");
        if (dateTypeId != 0L) {
            DateType dateType = new DateType();
            dateType.setId(dateTypeId);
            dutyShift.setDateTypeModel(dateType);
        }
        String attributeCode = roster.getString("dateattribute");
        DateAttribute attribute = shift == null || shift.isOff() ? DateAttribute.RESTDAY : DateAttribute.WORKDAY;
        for (DateAttribute value : DateAttribute.values()) {
            if (value.getCode().equals(attributeCode)) {
                attribute = value;
            }
        }
        dutyShift.setDateAttribute(attribute);
        return dutyShift;
    }

    private static Shift toShift(DynamicObject shiftDy) {
        List<ShiftDetail> details = new ArrayList<>();
        int first = Integer.MAX_VALUE;
        int last = Integer.MIN_VALUE;
        int standardTime = 0;
        int standardTimeOfNoOt = 0;
        for (DynamicObject row : shiftDy.getDynamicObjectCollection("entryentity")) {
            ShiftDetail detail = new ShiftDetail();
            detail.setShiftStartDate(row.getInt("shiftstartdate"));
            detail.setShiftEndDate(row.getInt("shiftenddate"));
            detail.setRefStartDay(refDay(row.getString("refstartday")));
            detail.setRefEndDay(refDay(row.getString("refendday")));
            detail.setOutWorkType(row.getString("outworktype"));
            int start = offset(detail.getShiftStartDate(), detail.getRefStartDay());
            int end = offset(detail.getShiftEndDate(), detail.getRefEndDay());
            detail.setWorkTime(end - start);
            details.add(detail);
            first = Math.min(first, start);
            last = Math.max(last, end);
            if (!OutWorkType.BREAK.code.equals(detail.getOutWorkType())) {
                standardTime += end - start;
                if (!OutWorkType.OT.code.equals(detail.getOutWorkType())) {
                    standardTimeOfNoOt += end - start;
                }
            }
        }
        details.sort(Comparator.comparingInt(detail -> offset(detail.getShiftStartDate(), detail.getRefStartDay())));
        Shift shift = new Shift();
        shift.setId(shiftDy.getLong("id"));
        shift.setOffNonPlan(shiftDy.getBoolean("offnonplan"));
        shift.setOff(shiftDy.getBoolean("isoff") || details.isEmpty());
        shift.setShiftDetailList(details);
        shift.setStandardTime(standardTime);
        shift.setStandardTimeOfNoOt(standardTimeOfNoOt);
        if (!details.isEmpty()) {
            details.get(0).setWorkTimeStart(true);
            details.get(details.size() - 1).setWorkTimeEnd(true);
            shift.setLastShiftStartDate(first);
            shift.setLastShiftEndDate(last % DAY_SECONDS);
            shift.setLastRefEndDay(last >= DAY_SECONDS ? RefDateType.NEXTDAY.code : RefDateType.TODAY.code);
        }
        ShiftMiddleRule middleRule = new ShiftMiddleRule();
        int middle;
        if (shiftDy.get("middlepoint") != null) {
            middle = offset(shiftDy.getInt("middlepoint"), refDay(shiftDy.getString("middlerefday")));
        } else {
            middle = details.isEmpty() ? DAY_SECONDS / 2 : (first + last) / 2;
        }
        middleRule.setMiddlepoint(middle % DAY_SECONDS);
        middleRule.setMiddleRefDate(middle >= DAY_SECONDS ? RefDateType.NEXTDAY : RefDateType.TODAY);
        middleRule.setAlldayhour(shiftDy.get("alldayhour") != null ? shiftDy.getBigDecimal("alldayhour")
                : BigDecimal.valueOf(standardTimeOfNoOt).divide(BigDecimal.valueOf(3600), 6, RoundingMode.HALF_UP));
        middleRule.setAllday(shiftDy.get("allday") != null ? shiftDy.getBigDecimal("allday") : BigDecimal.ONE);
        shift.setShiftMiddleRule(middleRule);
        return shift;
    }

    private static String refDay(String code) {
        return RefDateType.NEXTDAY.code.equals(code) ? RefDateType.NEXTDAY.code : RefDateType.TODAY.code;
    }

    /** Seconds from the roster day's start. */
    private static int offset(int secondsOfDay, String refDay) {
        return RefDateType.NEXTDAY.code.equals(refDay) ? secondsOfDay + DAY_SECONDS : secondsOfDay;
    }
}
