// Stand-in for the platform's unified bill operator: the bills it works for (its context), the rosters of an
// attendance file and the date that picks the versions (plan, rule, settings) for a bill entry.
package kd.wtc.wtbs.business.web.applybill.operatecore;

import java.time.LocalDate;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.billservice.shift.BillShiftService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class WtcAbstractUnityBillOperator {

    private final UnifyBillInfoContext infoContext;

    protected WtcAbstractUnityBillOperator(UnifyBillInfoContext infoContext) {
        this.infoContext = infoContext;
    }

    public UnifyBillInfoContext getInfoContext() {
        return infoContext;
    }

    /** Whether versions are picked by an entry's start date (true) or end date (false). */
    public boolean isUseStartOrEnd() {
        return BillEntityCheckService.getCheckStartOrEnd();
    }

    /**
     * The date that picks an entry's versions: its start or end date for day and half-day methods, its own date
     * (owndate) for a time-of-day entry; today when that date is missing.
     */
    public Date getUseVersionDate(DynamicObject entry, ApplyBillCheckEnum checkEnum) {
        String startMethod = entry.getString(checkEnum.getStartMethod());
        Date date;
        if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(startMethod) || WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod)
                || WtcTimeRangeBtnTypeEnum.DAY.value.equals(startMethod)) {
            date = entry.getDate(isUseStartOrEnd() ? checkEnum.getStartDate() : checkEnum.getEndDate());
        } else {
            date = entry.getDate(checkEnum.getOwndate());
        }
        return date == null ? WTCDateUtils.toDate(LocalDate.now()) : new Date(date.getTime());
    }

    /**
     * The roster days of the file that have a shift, in date order, from the day before the start's day (whose shift
     * may run past midnight) to the end's day.
     */
    public List<Tuple<DutyShift, Shift>> getDutyShiftsRange(long attFileBoId, Date startDate, Date endDate) {
        Date from = startDate == null ? null : WTCDateUtils.addDays(WTCDateUtils.getDayStart(startDate), -1);
        BillShiftParam shiftParam = new BillShiftParam(attFileBoId, from, endDate);
        new BillShiftService().fillShiftInfo(Collections.singletonList(shiftParam));
        return shiftParam.getDutyShifts();
    }

    /** Roster date (day start) -> shift, in date order, from the start's day to the end's day. */
    public Map<Date, Shift> getShift(long attFileBoId, Date startDate, Date endDate) {
        Map<Date, Shift> result = new LinkedHashMap<>();
        Date startDay = WTCDateUtils.getDayStart(startDate);
        for (Tuple<DutyShift, Shift> dutyShift : getDutyShiftsRange(attFileBoId, startDate, endDate)) {
            if (!dutyShift.item1.getRosterDate().before(startDay)) {
                result.put(dutyShift.item1.getRosterDate(), dutyShift.item2);
            }
        }
        return result;
    }
}
