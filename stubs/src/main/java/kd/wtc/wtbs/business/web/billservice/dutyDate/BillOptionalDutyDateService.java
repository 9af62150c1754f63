// Stand-in for the platform's duty-date service of bill queries: places a bill's time ranges on roster days. A range
// belongs to each roster day whose shift window (shift start, never before the previous day's shift end, to shift
// end; a rest day spans its calendar day) it overlaps; a range no window touches belongs to its start's calendar day.
package kd.wtc.wtbs.business.web.billservice.dutyDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRealTimeParam;
import kd.wtc.wtbs.common.model.billservice.BillShiftParam;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillOptionalDutyDateService {

    /**
     * One roster query per param, in the same order: the days from the day before the earliest range start (a shift
     * of the previous day may reach past midnight) to the latest range end; no dates when there is no range.
     */
    public List<BillShiftParam> convertShiftParam(List<BillDutyDateRealTimeParam> realTimeParams) {
        List<BillShiftParam> result = new ArrayList<>(realTimeParams.size());
        for (BillDutyDateRealTimeParam param : realTimeParams) {
            Date start = null;
            Date end = null;
            for (Tuples.Tuple2<Date, Date> range : ranges(param)) {
                if (range.item1 != null && range.item2 != null) {
                    start = WTCDateUtils.getMinDate(start, range.item1);
                    end = WTCDateUtils.getMaxDate(end, range.item2);
                }
            }
            Date queryStart = start == null ? null : WTCDateUtils.addDays(WTCDateUtils.getDayStart(start), -1);
            Date queryEnd = end == null ? null : WTCDateUtils.getDayStart(end);
            result.add(new BillShiftParam(param.getAttFileBoId(), queryStart, queryEnd));
        }
        return result;
    }

    /** Adds the roster days of each param's time ranges to its confirmed duty dates. */
    public void handleRealTimeForDutyDate(List<BillDutyDateRealTimeParam> realTimeParams) {
        for (BillDutyDateRealTimeParam param : realTimeParams) {
            BillShiftParam shiftParam = param.getShiftParam();
            List<Tuple<DutyShift, Shift>> dutyShifts = shiftParam == null || shiftParam.getDutyShifts() == null
                    ? Collections.emptyList() : shiftParam.getDutyShifts();
            List<Date[]> windows = new ArrayList<>(dutyShifts.size());
            Date prevDay = null;
            Date prevEnd = null;
            for (Tuple<DutyShift, Shift> dutyShift : dutyShifts) {
                Date day = WTCDateUtils.getDayStart(dutyShift.item1.getRosterDate());
                Date lowerBound = prevDay != null && WTCDateUtils.addDays(prevDay, 1).equals(day) ? prevEnd : null;
                Date start = ShiftParseUtil.getRosterStartDate(dutyShift.item2, day, lowerBound);
                Date end = ShiftParseUtil.getRosterEndDate(dutyShift.item2, day, true);
                windows.add(new Date[]{day, start, end});
                prevDay = day;
                prevEnd = end;
            }
            for (Tuples.Tuple2<Date, Date> range : ranges(param)) {
                if (range.item1 == null || range.item2 == null) {
                    continue;
                }
                boolean placed = false;
                for (Date[] window : windows) {
                    if (overlaps(range.item1, range.item2, window[1], window[2])) {
                        param.getConfirmDutyDate().add(window[0]);
                        placed = true;
                    }
                }
                if (!placed) {
                    param.getConfirmDutyDate().add(WTCDateUtils.getDayStart(range.item1));
                }
            }
        }
    }

    private static List<Tuples.Tuple2<Date, Date>> ranges(BillDutyDateRealTimeParam param) {
        return param.getNeedQueryRealTime() == null ? Collections.emptyList() : param.getNeedQueryRealTime();
    }

    /** [start, end) meets [windowStart, windowEnd); an empty range counts when its instant lies in the window. */
    private static boolean overlaps(Date start, Date end, Date windowStart, Date windowEnd) {
        if (!end.after(start)) {
            return !start.before(windowStart) && start.before(windowEnd);
        }
        return start.before(windowEnd) && end.after(windowStart);
    }
}
