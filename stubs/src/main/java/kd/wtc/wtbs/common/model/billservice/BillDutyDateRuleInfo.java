// Stand-in for the platform's rule query row: an attendance file, a date, its plan version and a type, answered with
// the rule version, the matching rule entries and the attendance file version valid on that date.
package kd.wtc.wtbs.common.model.billservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BillDutyDateRuleInfo {

    private final long attFileBoId;
    private final Date queryDate;
    private final DynamicObject planDy;
    private final long typeId;
    private DynamicObject billDy;
    private int entryIndex;
    private String entryKey;
    private DynamicObject ruleDy;
    private List<DynamicObject> ruleCalList = new ArrayList<>();
    private DynamicObject attFileVersionDy;

    public BillDutyDateRuleInfo(long attFileBoId, Date queryDate, DynamicObject planDy, long typeId) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
        this.planDy = planDy;
        this.typeId = typeId;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getQueryDate() {
        return queryDate;
    }

    public DynamicObject getPlanDy() {
        return planDy;
    }

    public long getTypeId() {
        return typeId;
    }

    public void setBillDy(DynamicObject billDy) {
        this.billDy = billDy;
    }

    public void setEntryIndex(int entryIndex) {
        this.entryIndex = entryIndex;
    }

    public void setEntryKey(String entryKey) {
        this.entryKey = entryKey;
    }

    public DynamicObject getRuleDy() {
        return ruleDy;
    }

    public void setRuleDy(DynamicObject ruleDy) {
        this.ruleDy = ruleDy;
    }

    public List<DynamicObject> getRuleCalList() {
        return ruleCalList;
    }

    public void setRuleCalList(List<DynamicObject> ruleCalList) {
        this.ruleCalList = ruleCalList;
    }

    public DynamicObject getAttFileVersionDy() {
        return attFileVersionDy;
    }

    public void setAttFileVersionDy(DynamicObject attFileVersionDy) {
        this.attFileVersionDy = attFileVersionDy;
    }
}
