// Stand-in for the platform's usable quota of one deduction rule version: totals and the quota lines behind them.
package kd.wtc.wtbs.common.deduction.usable;

import java.math.BigDecimal;
import java.util.List;

public class UsableQuotaQueryResult {

    private Long deductionRuleId;
    private BigDecimal usable;
    private BigDecimal srcBillUsed;
    private BigDecimal srcBillFrozen;
    private BigDecimal canBeOverdraft;
    private String unit;
    private List<UsableQuotaInfo> useableQuotaInfos;

    public Long getDeductionRuleId() {
        return deductionRuleId;
    }

    public void setDeductionRuleId(Long deductionRuleId) {
        this.deductionRuleId = deductionRuleId;
    }

    public BigDecimal getUsable() {
        return usable;
    }

    public void setUsable(BigDecimal usable) {
        this.usable = usable;
    }

    public BigDecimal getSrcBillUsed() {
        return srcBillUsed;
    }

    public void setSrcBillUsed(BigDecimal srcBillUsed) {
        this.srcBillUsed = srcBillUsed;
    }

    public BigDecimal getSrcBillFrozen() {
        return srcBillFrozen;
    }

    public void setSrcBillFrozen(BigDecimal srcBillFrozen) {
        this.srcBillFrozen = srcBillFrozen;
    }

    public BigDecimal getCanBeOverdraft() {
        return canBeOverdraft;
    }

    public void setCanBeOverdraft(BigDecimal canBeOverdraft) {
        this.canBeOverdraft = canBeOverdraft;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<UsableQuotaInfo> getUseableQuotaInfos() {
        return useableQuotaInfos;
    }

    public void setUseableQuotaInfos(List<UsableQuotaInfo> useableQuotaInfos) {
        this.useableQuotaInfos = useableQuotaInfos;
    }
}
