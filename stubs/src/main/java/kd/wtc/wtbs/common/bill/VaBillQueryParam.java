// Stand-in for the platform's leave bill query: persons or attendance files, a period and bill statuses
// (an empty or null criterion does not filter).
package kd.wtc.wtbs.common.bill;

import java.util.Collection;
import java.util.Date;

public class VaBillQueryParam {

    private Collection<Long> attPersonIds;
    private Collection<Long> attFileBoIds;
    private Date startDate;
    private Date endDate;
    private Collection<String> billStatus;

    public Collection<Long> getAttPersonIds() {
        return attPersonIds;
    }

    public void setAttPersonIds(Collection<Long> attPersonIds) {
        this.attPersonIds = attPersonIds;
    }

    public Collection<Long> getAttFileBoIds() {
        return attFileBoIds;
    }

    public void setAttFileBoIds(Collection<Long> attFileBoIds) {
        this.attFileBoIds = attFileBoIds;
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

    public Collection<String> getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(Collection<String> billStatus) {
        this.billStatus = billStatus;
    }
}
