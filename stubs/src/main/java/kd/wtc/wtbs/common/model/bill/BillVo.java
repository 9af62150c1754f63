// Stand-in for the platform's bill value object: the header fields common to attendance bills.
package kd.wtc.wtbs.common.model.bill;

public class BillVo {

    private long id;
    private String billNo;
    private long attPersonId;
    private long attFileBoId;
    private long attFileVid;
    private long parentId;
    private boolean haveChange;
    private boolean changeBill;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttFileVid() {
        return attFileVid;
    }

    public void setAttFileVid(long attFileVid) {
        this.attFileVid = attFileVid;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public void setHaveChange(boolean haveChange) {
        this.haveChange = haveChange;
    }

    public void setChangeBill(boolean changeBill) {
        this.changeBill = changeBill;
    }
}
