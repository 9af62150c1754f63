/*
 * Immutable record of one leave row's vacation type and its duration, fixed once through the
 * constructor. Callers read back the type name, the day and hour durations and the unit. Nothing
 * is checked on the way in, so a null name or amount passes through unchanged.
 */
package kd.wtc.wtabm.common.batch;

import java.math.BigDecimal;

/**
 * 批量休假中一行请假信息的假期类型与时长，用于汇总统计。
 */
public class BatchVaTimeVo {

    private final long vacationTypeId;

    private final String vacationTypeName;

    private final BigDecimal vaTimeDay;

    private final BigDecimal vaTimeHour;

    private final String vaTimeUnit;

    public BatchVaTimeVo(long vacationTypeId, String vacationTypeName, BigDecimal vaTimeDay, BigDecimal vaTimeHour,
        String vaTimeUnit) {
        this.vacationTypeId = vacationTypeId;
        this.vacationTypeName = vacationTypeName;
        this.vaTimeDay = vaTimeDay;
        this.vaTimeHour = vaTimeHour;
        this.vaTimeUnit = vaTimeUnit;
    }

    public String getVacationTypeName() {
        return vacationTypeName;
    }

    public BigDecimal getVaTimeDay() {
        return vaTimeDay;
    }

    public BigDecimal getVaTimeHour() {
        return vaTimeHour;
    }

    public String getVaTimeUnit() {
        return vaTimeUnit;
    }
}
