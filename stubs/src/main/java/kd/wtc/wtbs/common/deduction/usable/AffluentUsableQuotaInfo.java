// Stand-in for the platform's usable quota of one quota line with its amounts: usable now and overdraft allowed.
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;

public class AffluentUsableQuotaInfo extends UsableQuotaInfo {

    private BigDecimal actualCanBeUseValue = BigDecimal.ZERO;
    private BigDecimal canBeOdValue = BigDecimal.ZERO;

    public BigDecimal getActualCanBeUseValue() {
        return actualCanBeUseValue;
    }

    public void setActualCanBeUseValue(BigDecimal actualCanBeUseValue) {
        this.actualCanBeUseValue = actualCanBeUseValue;
    }

    public BigDecimal getCanBeOdValue() {
        return canBeOdValue;
    }

    public void setCanBeOdValue(BigDecimal canBeOdValue) {
        this.canBeOdValue = canBeOdValue;
    }
}
