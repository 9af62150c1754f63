// Stand-in for the platform's leave bill value object: the bill header, its batch parent (mid) and its entries.
package kd.wtc.wtbs.common.model.bill.va;

import java.util.List;

import kd.wtc.wtbs.common.model.bill.BillVo;

public class VaBillVo extends BillVo {

    private boolean notLeave;
    private long mid;
    private List<VaBillEntryEntityVo> entryEntities;

    public boolean isNotLeave() {
        return notLeave;
    }

    public void setNotLeave(boolean notLeave) {
        this.notLeave = notLeave;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public List<VaBillEntryEntityVo> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<VaBillEntryEntityVo> entryEntities) {
        this.entryEntities = entryEntities;
    }
}
