// Stand-in for the platform's leave bill detail value object: one day's time slot of an entry.
package kd.wtc.wtbs.common.model.bill.va;

import java.util.Date;

public class VaBillSubEntryVo {

    private long detailId;
    private long entryId;
    private Date vaEntryDate;
    private Date startDateTime;
    private Date endDateTime;

    public void setDetailId(long detailId) {
        this.detailId = detailId;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public Date getVaEntryDate() {
        return vaEntryDate;
    }

    public void setVaEntryDate(Date vaEntryDate) {
        this.vaEntryDate = vaEntryDate;
    }

    public Date getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
    }
}
