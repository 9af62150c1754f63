// Stand-in for the platform's extension DTO: a leave duration in hours and days with its unit.
package kd.sdk.wtc.wtabm.business.va;

import java.math.BigDecimal;

public class VaTimeResult {

    private final String unit;
    private final BigDecimal valHour;
    private final BigDecimal valDay;

    public VaTimeResult(String unit, BigDecimal valHour, BigDecimal valDay) {
        this.unit = unit;
        this.valHour = valHour;
        this.valDay = valDay;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getValHour() {
        return valHour;
    }

    public BigDecimal getValDay() {
        return valDay;
    }
}
