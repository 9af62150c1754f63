// Stand-in for the platform's rule field names of a plan scene: rule entity, rule field in the plan, rule entry,
// limit-scope field and type field of the entry.
package kd.wtc.wtbs.common.model.billservice;

public class BillRuleField {

    private String ruleEntityName;
    private String ruleInPlan;
    private String ruleCalEntryKeyName;
    private String limitJsonKeyName;
    private String typeKeyName;

    public String getRuleEntityName() {
        return ruleEntityName;
    }

    public void setRuleEntityName(String ruleEntityName) {
        this.ruleEntityName = ruleEntityName;
    }

    public String getRuleInPlan() {
        return ruleInPlan;
    }

    public void setRuleInPlan(String ruleInPlan) {
        this.ruleInPlan = ruleInPlan;
    }

    public String getRuleCalEntryKeyName() {
        return ruleCalEntryKeyName;
    }

    public void setRuleCalEntryKeyName(String ruleCalEntryKeyName) {
        this.ruleCalEntryKeyName = ruleCalEntryKeyName;
    }

    public String getLimitJsonKeyName() {
        return limitJsonKeyName;
    }

    public void setLimitJsonKeyName(String limitJsonKeyName) {
        this.limitJsonKeyName = limitJsonKeyName;
    }

    public String getTypeKeyName() {
        return typeKeyName;
    }

    public void setTypeKeyName(String typeKeyName) {
        this.typeKeyName = typeKeyName;
    }
}
