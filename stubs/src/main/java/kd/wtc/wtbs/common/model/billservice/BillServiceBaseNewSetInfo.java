// Stand-in for the platform's advance/after check request: a base setting, the file, the person, the bill and the
// days the bill applies for.
package kd.wtc.wtbs.common.model.billservice;

import java.time.LocalDate;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BillServiceBaseNewSetInfo {

    private DynamicObject baseSetDy;
    private long attFileBoId;
    private long personId;
    private List<LocalDate> checkDates;
    private DynamicObject billDy;

    public DynamicObject getBaseSetDy() {
        return baseSetDy;
    }

    public void setBaseSetDy(DynamicObject baseSetDy) {
        this.baseSetDy = baseSetDy;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public List<LocalDate> getCheckDates() {
        return checkDates;
    }

    public void setCheckDates(List<LocalDate> checkDates) {
        this.checkDates = checkDates;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }
}
