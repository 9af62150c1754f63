// Stand-in for the platform's quota request of one bill: the bill header and its leave entries.
package kd.wtc.wtbs.common.deduction;

import java.util.List;

public class BillApply {

    private String billNo;
    private long id;
    private long attFileBoId;
    private long attFileVId;
    private long orgId;
    private long personId;
    private long parentId;
    private List<BillApplyEntry> entryEntities;

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public void setAttFileVId(long attFileVId) {
        this.attFileVId = attFileVId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public void setPersonId(long personId) {
        this.personId = personId;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public List<BillApplyEntry> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<BillApplyEntry> entryEntities) {
        this.entryEntities = entryEntities;
    }
}
