// Stand-in for the platform's roster query of one attendance file over a date range, filled with its roster days.
package kd.wtc.wtbs.common.model.billservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.Tuple;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;

public class BillShiftParam {

    private final long attFileBoId;
    private final Date queryStartDate;
    private final Date queryEndDate;
    private List<Tuple<DutyShift, Shift>> dutyShifts = new ArrayList<>();

    public BillShiftParam(long attFileBoId, Date queryStartDate, Date queryEndDate) {
        this.attFileBoId = attFileBoId;
        this.queryStartDate = queryStartDate;
        this.queryEndDate = queryEndDate;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryStartDate() {
        return queryStartDate;
    }

    public Date getQueryEndDate() {
        return queryEndDate;
    }

    public List<Tuple<DutyShift, Shift>> getDutyShifts() {
        return dutyShifts;
    }

    public void setDutyShifts(List<Tuple<DutyShift, Shift>> dutyShifts) {
        this.dutyShifts = dutyShifts;
    }
}
