// Stand-in for the platform's applied duration: hours and days (zero by default), the unit ("A" day, else hour) and the per-day parts.
package kd.wtc.wtbs.common.model.bill;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

public class BillApplyTimeResult {

    private String unit;
    private BigDecimal valHour = BigDecimal.ZERO;
    private BigDecimal valDay = BigDecimal.ZERO;
    private List<BillApplyDayTime> dayTimeDetails = new ArrayList<>();

    public BillApplyTimeResult() {
    }

    public BillApplyTimeResult(String unit, BigDecimal valHour, BigDecimal valDay) {
        this.unit = unit;
        this.valHour = valHour;
        this.valDay = valDay;
    }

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

    public List<BillApplyDayTime> getDayTimeDetails() {
        return dayTimeDetails;
    }

    public void setDayTimeDetails(List<BillApplyDayTime> dayTimeDetails) {
        this.dayTimeDetails = dayTimeDetails;
    }

    public void plus(BigDecimal hour, BigDecimal day) {
        valHour = valHour.add(hour);
        valDay = valDay.add(day);
    }

    public void plus(BillApplyTimeResult other) {
        plus(other.getValHour(), other.getValDay());
    }

    /** The days when the unit is day, otherwise the hours. */
    public BigDecimal getTimeByUnit() {
        return BaseSetTimeUnitEnum.DATE.code.equals(unit) ? valDay : valHour;
    }

    /** Display text, e.g. "1.50天" or "4.00小时". */
    public String getDesc() {
        return getTimeByUnit().setScale(2, RoundingMode.HALF_UP).toPlainString() + ApplyBillTimeUnitEnum.getDesc(unit);
    }
}
