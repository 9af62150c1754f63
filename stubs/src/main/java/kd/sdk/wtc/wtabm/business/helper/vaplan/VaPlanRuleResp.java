// Stand-in for the platform's helper response: the plan, rule and rule entries found for one query, with their effective dates.
package kd.sdk.wtc.wtabm.business.helper.vaplan;

import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class VaPlanRuleResp {

    private final VaPlanRuleQuery query;
    private final DynamicObject planDy;
    private final DynamicObject ruleDy;
    private final List<DynamicObject> ruleCalDys;
    private Date planEffectStart;
    private Date planEffectEnd;
    private Date ruleEffectStart;
    private Date ruleEffectEnd;
    private List<VaRuleCalInfo> vaRuleCalInfos;

    public VaPlanRuleResp(VaPlanRuleQuery query, DynamicObject planDy, DynamicObject ruleDy, List<DynamicObject> ruleCalDys) {
        this.query = query;
        this.planDy = planDy;
        this.ruleDy = ruleDy;
        this.ruleCalDys = ruleCalDys;
    }

    public VaPlanRuleQuery getQuery() {
        return query;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public List<DynamicObject> getRuleCalDys() {
        return ruleCalDys;
    }

    public Date getPlanEffectStart() {
        return planEffectStart;
    }

    public void setPlanEffectStart(Date planEffectStart) {
        this.planEffectStart = planEffectStart;
    }

    public Date getPlanEffectEnd() {
        return planEffectEnd;
    }

    public void setPlanEffectEnd(Date planEffectEnd) {
        this.planEffectEnd = planEffectEnd;
    }

    public Date getRuleEffectStart() {
        return ruleEffectStart;
    }

    public void setRuleEffectStart(Date ruleEffectStart) {
        this.ruleEffectStart = ruleEffectStart;
    }

    public Date getRuleEffectEnd() {
        return ruleEffectEnd;
    }

    public void setRuleEffectEnd(Date ruleEffectEnd) {
        this.ruleEffectEnd = ruleEffectEnd;
    }

    public List<VaRuleCalInfo> getVaRuleCalInfos() {
        return vaRuleCalInfos;
    }

    public void setVaRuleCalInfos(List<VaRuleCalInfo> vaRuleCalInfos) {
        this.vaRuleCalInfos = vaRuleCalInfos;
    }
}
