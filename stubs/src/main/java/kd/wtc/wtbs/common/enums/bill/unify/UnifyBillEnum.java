// Stand-in for the platform's unified bill kinds; VA is leave, with its description and plan/rule field names.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum UnifyBillEnum {
    VA("休假", UnifyPlanEnum.VA);

    private final String descriptionStr;
    private final UnifyPlanEnum unifyPlanEnum;

    UnifyBillEnum(String descriptionStr, UnifyPlanEnum unifyPlanEnum) {
        this.descriptionStr = descriptionStr;
        this.unifyPlanEnum = unifyPlanEnum;
    }

    public String getDescriptionStr() {
        return descriptionStr;
    }

    public UnifyPlanEnum getUnifyPlanEnum() {
        return unifyPlanEnum;
    }
}
