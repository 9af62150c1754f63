// Stand-in for the platform's shift middle rule: the middle point (seconds of the day), its reference day and the all-day hours and days.
package kd.wtc.wtbs.common.model.evaluation;

import java.math.BigDecimal;

import kd.wtc.wtbs.common.model.shift.RefDateType;

public class ShiftMiddleRule {

    private int middlepoint;
    private RefDateType middleRefDate;
    private BigDecimal alldayhour;
    private BigDecimal allday;

    public int getMiddlepoint() {
        return middlepoint;
    }

    public void setMiddlepoint(int middlepoint) {
        this.middlepoint = middlepoint;
    }

    public RefDateType getMiddleRefDate() {
        return middleRefDate;
    }

    public void setMiddleRefDate(RefDateType middleRefDate) {
        this.middleRefDate = middleRefDate;
    }

    public BigDecimal getAlldayhour() {
        return alldayhour;
    }

    public void setAlldayhour(BigDecimal alldayhour) {
        this.alldayhour = alldayhour;
    }

    public BigDecimal getAllday() {
        return allday;
    }

    public void setAllday(BigDecimal allday) {
        this.allday = allday;
    }
}
