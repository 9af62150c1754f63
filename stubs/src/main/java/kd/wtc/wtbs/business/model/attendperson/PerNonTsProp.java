// Stand-in for the platform's non-time-sequence person properties: marriage registration and service start dates.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.Date;

public class PerNonTsProp {

    private Date marryDate;
    private Date beginServiceDate;

    public Date getMarryDate() {
        return marryDate;
    }

    public void setMarryDate(Date marryDate) {
        this.marryDate = marryDate;
    }

    public Date getBeginServiceDate() {
        return beginServiceDate;
    }

    public void setBeginServiceDate(Date beginServiceDate) {
        this.beginServiceDate = beginServiceDate;
    }
}
