// Stand-in for the platform's helper DTO: one leave bill handed out by the bill query helper.
package kd.sdk.wtc.wtabm.business.helper;

import java.util.List;

public class VaBillDto {

    private long id;
    private String billNo;
    private long attFileBoId;
    private long attPersonId;
    private long attFileVid;
    private long parentId;
    private boolean notLeave;
    private List<VaBillEntryEntityDto> entryEntities;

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

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getAttPersonId() {
        return attPersonId;
    }

    public void setAttPersonId(long attPersonId) {
        this.attPersonId = attPersonId;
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

    public boolean isNotLeave() {
        return notLeave;
    }

    public void setNotLeave(boolean notLeave) {
        this.notLeave = notLeave;
    }

    public List<VaBillEntryEntityDto> getEntryEntities() {
        return entryEntities;
    }

    public void setEntryEntities(List<VaBillEntryEntityDto> entryEntities) {
        this.entryEntities = entryEntities;
    }
}
