// Stand-in for the platform's per-day part of an applied duration: roster date, hours, days, unit and whether the day may be taken.
package kd.wtc.wtbs.common.model.bill;

import java.math.BigDecimal;
import java.util.Date;

public class BillApplyDayTime {

    private String unit;
    private BigDecimal valHour;
    private BigDecimal valDay;
    private Date rosterDate;
    private boolean satisfyDateRange;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public void setValHour(BigDecimal valHour) {
        this.valHour = valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }

    public void setValDay(BigDecimal valDay) {
        this.valDay = valDay;
    }

    public Date getRosterDate() {
        return rosterDate;
    }

    public void setRosterDate(Date rosterDate) {
        this.rosterDate = rosterDate;
    }

    public boolean getSatisfyDateRange() {
        return satisfyDateRange;
    }

    public void setSatisfyDateRange(boolean satisfyDateRange) {
        this.satisfyDateRange = satisfyDateRange;
    }
}
