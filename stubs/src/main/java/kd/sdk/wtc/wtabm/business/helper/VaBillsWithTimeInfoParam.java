// Stand-in for the platform's helper request: whose leave bills (person and/or attendance file) over which dates.
package kd.sdk.wtc.wtabm.business.helper;

import java.util.Date;

public class VaBillsWithTimeInfoParam {

    private long attPersonId;
    private long attFileBoId;
    private Date startDate;
    private Date endDate;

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

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
