/*
 * Mutable holder for one vacation type's summary: its name, its unit and its day and hour totals.
 * Both totals start at BigDecimal.ZERO, so a fresh instance can be added to without null checks.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.math.BigDecimal;

/**
 * 休假类型汇总：一条分录的假期类型名称、单位及天数、小时数。
 */
public class SummaryVaTypeVo {

    private String vaTypeName;

    private String unit;

    /**
     * The setters accept null, which replaces this zero default.
     */
    private BigDecimal day = BigDecimal.ZERO;

    private BigDecimal hour = BigDecimal.ZERO;

    public String getVaTypeName() {
        return vaTypeName;
    }

    public void setVaTypeName(String vaTypeName) {
        this.vaTypeName = vaTypeName;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getDay() {
        return day;
    }

    public void setDay(BigDecimal day) {
        this.day = day;
    }

    public BigDecimal getHour() {
        return hour;
    }

    public void setHour(BigDecimal hour) {
        this.hour = hour;
    }
}
