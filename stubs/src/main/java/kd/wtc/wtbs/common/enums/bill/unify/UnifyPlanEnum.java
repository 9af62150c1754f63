// Stand-in for the platform's plan of a unified bill kind; VA is the vacation plan with its rule.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyPlanEnum {
    VA(UnifyRuleEnum.VA);

    private final UnifyRuleEnum ruleEnum;

    UnifyPlanEnum(UnifyRuleEnum ruleEnum) {
        this.ruleEnum = ruleEnum;
    }

    public UnifyRuleEnum getRuleEnum() {
        return ruleEnum;
    }
}
