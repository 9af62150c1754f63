// Stand-in for the platform's plan query row: an attendance file and a date, answered with the plan version and the
// file's plan assignment (side table row) valid on that date.
package kd.wtc.wtbs.common.model.billservice;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class BillDutyDatePlanInfo {

    private final long attFileBoId;
    private final Date queryDate;
    private DynamicObject planDy;
    private DynamicObject sideDy;

    public BillDutyDatePlanInfo(long attFileBoId, Date queryDate) {
        this.attFileBoId = attFileBoId;
        this.queryDate = queryDate;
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

    public void setPlanDy(DynamicObject planDy) {
        this.planDy = planDy;
    }

    public DynamicObject getSideDy() {
        return sideDy;
    }

    public void setSideDy(DynamicObject sideDy) {
        this.sideDy = sideDy;
    }
}
