// Stand-in for the platform's rule of a plan; VA is the vacation rule (wtp_varule) with its entry fields.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleEnum {
    VA(UnifyRuleCalEntryEnum.VA);

    private final UnifyRuleCalEntryEnum unifyRuleCalEntryEnum;

    UnifyRuleEnum(UnifyRuleCalEntryEnum unifyRuleCalEntryEnum) {
        this.unifyRuleCalEntryEnum = unifyRuleCalEntryEnum;
    }

    public UnifyRuleCalEntryEnum getUnifyRuleCalEntryEnum() {
        return unifyRuleCalEntryEnum;
    }
}
