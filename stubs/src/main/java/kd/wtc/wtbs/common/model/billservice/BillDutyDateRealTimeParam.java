// Stand-in for the platform's duty-date query of one bill: the days already known to be duty days and the time
// ranges still to be placed on roster days.
package kd.wtc.wtbs.common.model.billservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.wtc.wtbs.common.util.Tuples;

public class BillDutyDateRealTimeParam {

    private long billId;
    private final long attFileBoId;
    private BillShiftParam shiftParam;
    private Set<Date> confirmDutyDate = new HashSet<>();
    private List<Tuples.Tuple2<Date, Date>> needQueryRealTime = new ArrayList<>();

    public BillDutyDateRealTimeParam(long billId, long attFileBoId) {
        this.billId = billId;
        this.attFileBoId = attFileBoId;
    }

    public long getBillId() {
        return billId;
    }

    public void setBillId(long billId) {
        this.billId = billId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public BillShiftParam getShiftParam() {
        return shiftParam;
    }

    public void setShiftParam(BillShiftParam shiftParam) {
        this.shiftParam = shiftParam;
    }

    public Set<Date> getConfirmDutyDate() {
        return confirmDutyDate;
    }

    public void setConfirmDutyDate(Set<Date> confirmDutyDate) {
        this.confirmDutyDate = confirmDutyDate;
    }

    public List<Tuples.Tuple2<Date, Date>> getNeedQueryRealTime() {
        return needQueryRealTime;
    }

    public void setNeedQueryRealTime(List<Tuples.Tuple2<Date, Date>> needQueryRealTime) {
        this.needQueryRealTime = needQueryRealTime;
    }
}
