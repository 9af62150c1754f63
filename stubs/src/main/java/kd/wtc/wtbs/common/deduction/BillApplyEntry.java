// Stand-in for the platform's quota request of one leave entry: dates, time, deduction rule and flags.
package kd.wtc.wtbs.common.deduction;

import java.math.BigDecimal;
import java.util.Date;

public class BillApplyEntry {

    private Date startDate;
    private Date endDate;
    private long deductionRuleId;
    private BigDecimal vaTimeDay;
    private BigDecimal vaTimeHour;
    private String vacationType;
    private long entryId;
    private boolean disposable;
    private boolean nonQuota;
    private boolean split;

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

    public long getDeductionRuleId() {
        return deductionRuleId;
    }

    public void setDeductionRuleId(long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public void setVaTimeDay(BigDecimal vaTimeDay) {
        this.vaTimeDay = vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public void setVaTimeHour(BigDecimal vaTimeHour) {
        this.vaTimeHour = vaTimeHour;
    }

    public String getVacationType() {
        return vacationType;
    }

    public void setVacationType(String vacationType) {
        this.vacationType = vacationType;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public boolean isDisposable() {
        return disposable;
    }

    public void setDisposable(boolean disposable) {
        this.disposable = disposable;
    }

    public boolean isNonQuota() {
        return nonQuota;
    }

    public void setNonQuota(boolean nonQuota) {
        this.nonQuota = nonQuota;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }
}
