// Stand-in for the platform's helper DTO: one detail time slot of a leave bill entry (fluent setters).
package kd.sdk.wtc.wtabm.business.helper;

import java.util.Date;

public class VaBillSubEntryDto {

    private Date startDateTime;
    private Date endDateTime;
    private Date vaEntryDate;
    private Long detailId;

    public Date getStartDateTime() {
        return startDateTime;
    }

    public VaBillSubEntryDto setStartDateTime(Date startDateTime) {
        this.startDateTime = startDateTime;
        return this;
    }

    public Date getEndDateTime() {
        return endDateTime;
    }

    public VaBillSubEntryDto setEndDateTime(Date endDateTime) {
        this.endDateTime = endDateTime;
        return this;
    }

    public Date getVaEntryDate() {
        return vaEntryDate;
    }

    public VaBillSubEntryDto setVaEntryDate(Date vaEntryDate) {
        this.vaEntryDate = vaEntryDate;
        return this;
    }

    public VaBillSubEntryDto setDetailId(Long detailId) {
        this.detailId = detailId;
        return this;
    }
}
