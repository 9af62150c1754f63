// Stand-in for the platform's usable quota of one quota line: its quota type, unit and validity period.
package kd.wtc.wtbs.common.deduction.usable;

import java.util.Date;

public class UsableQuotaInfo {

    private Long qtTypeId;
    private String unit;
    private Date startDate;
    private Date endDate;

    public Long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(Long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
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
