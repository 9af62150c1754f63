/*
 * Immutable pair of a deduct rule id and a vacation type id, made serializable. It defines no
 * equals or hashCode, so two instances with the same ids count as different in sets or contains
 * checks. A lookup must compare the two getters instead.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.io.Serializable;

/**
 * 已提示过“请分开申请”的扣减规则与假期类型，缓存在页面中避免重复提示。
 */
public class VaNonQtApplyCache implements Serializable {

    private static final long serialVersionUID = -2871457350912863041L;

    private final long deductRuleId;

    private final long vaTypeId;

    public VaNonQtApplyCache(long deductRuleId, long vaTypeId) {
        this.deductRuleId = deductRuleId;
        this.vaTypeId = vaTypeId;
    }

    public long getDeductRuleId() {
        return deductRuleId;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }
}
