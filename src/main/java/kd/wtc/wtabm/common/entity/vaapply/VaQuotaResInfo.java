/*
 * Holds one leave type's quota result as four strings fixed by the constructor: the remaining
 * time, its unit, a unit label and the display text. The tests read that display text in a form
 * such as (可用4.00天).
 */
package kd.wtc.wtabm.common.entity.vaapply;

/**
 * 假期类型的额度结果：剩余额度、单位及展示文本。
 */
public class VaQuotaResInfo {

    private final String remainTime;

    private final String remainUnit;

    private final String unitStr;

    private final String quotaStr;

    public VaQuotaResInfo(String remainTime, String remainUnit, String unitStr, String quotaStr) {
        this.remainTime = remainTime;
        this.remainUnit = remainUnit;
        this.unitStr = unitStr;
        this.quotaStr = quotaStr;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public String getRemainUnit() {
        return remainUnit;
    }

    public String getUnitStr() {
        return unitStr;
    }

    public String getQuotaStr() {
        return quotaStr;
    }
}
