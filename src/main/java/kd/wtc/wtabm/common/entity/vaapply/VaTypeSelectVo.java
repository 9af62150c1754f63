/*
 * Describes one leave type that can be applied for. The type, its base setting, unit and minimum
 * apply time are fixed by the constructor, and the attendance policy can be replaced. The
 * remaining quota, its unit and the deduction flag are filled in later through setters. toString
 * prints every field, including vaBaseSetId, which has no getter.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.math.BigDecimal;

/**
 * 可申请的假期类型：类型、考勤政策、基础设置、单位与最小申请时长，额度假另带剩余额度。
 */
public class VaTypeSelectVo {

    private final long vaTypeId;

    private final String vaTypeNumber;

    private long attpolicyId;

    private final long vaBaseSetId;

    private final String unit;

    private final BigDecimal minApplyTime;

    /**
     * remainTime and remainUnit stay null until their setters run, so a reader must handle a
     * missing quota.
     */
    private BigDecimal remainTime;

    private String remainUnit;

    /**
     * 是否为额度扣减的假期类型，setDeduction 写入，getIsDeduction 读取。
     */
    private boolean deduction;

    /**
     * The attPolicyId argument is stored in attpolicyId, which setAttpolicyId may later replace;
     * minApplyTime is stored without a check, and the tests pass null for it.
     */
    public VaTypeSelectVo(long vaTypeId, String vaTypeNumber, long attPolicyId, long vaBaseSetId, String unit,
        BigDecimal minApplyTime) {
        this.vaTypeId = vaTypeId;
        this.vaTypeNumber = vaTypeNumber;
        this.attpolicyId = attPolicyId;
        this.vaBaseSetId = vaBaseSetId;
        this.unit = unit;
        this.minApplyTime = minApplyTime;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    public String getVaTypeNumber() {
        return vaTypeNumber;
    }

    public long getAttpolicyId() {
        return attpolicyId;
    }

    public void setAttpolicyId(long attpolicyId) {
        this.attpolicyId = attpolicyId;
    }

    public String getUnit() {
        return unit;
    }

    public BigDecimal getMinApplyTime() {
        return minApplyTime;
    }

    public BigDecimal getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(BigDecimal remainTime) {
        this.remainTime = remainTime;
    }

    public String getRemainUnit() {
        return remainUnit;
    }

    public void setRemainUnit(String remainUnit) {
        this.remainUnit = remainUnit;
    }

    /**
     * Reads false until setDeduction(true) is called.
     */
    public boolean getIsDeduction() {
        return deduction;
    }

    public void setDeduction(boolean deduction) {
        this.deduction = deduction;
    }

    @Override
    public String toString() {
        return "VaTypeSelectVo{vaTypeId=" + vaTypeId + ", vaTypeNumber=" + vaTypeNumber + ", attpolicyId=" + attpolicyId
            + ", vaBaseSetId=" + vaBaseSetId + ", unit=" + unit + ", minApplyTime=" + minApplyTime + ", remainTime="
            + remainTime + ", remainUnit=" + remainUnit + ", deduction=" + deduction + "}";
    }
}
