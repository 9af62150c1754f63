// Stand-in for the platform's field names of a rule entry: its attendance policy and its base setting.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyRuleCalEntryEnum {
    VA("attpolicy", "vabasesetid");

    private final String attPolicy;
    private final String baseSet;

    UnifyRuleCalEntryEnum(String attPolicy, String baseSet) {
        this.attPolicy = attPolicy;
        this.baseSet = baseSet;
    }

    public String getAttPolicy() {
        return attPolicy;
    }

    public String getBaseSet() {
        return baseSet;
    }
}
