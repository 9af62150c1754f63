/*
 * Extends the vacation repeat-check parameter with two extra settings, an automatic operator and a
 * start-or-end flag. The bill rows, apply attributes and the vacation types to skip go straight to
 * the parent constructor.
 */
package kd.wtc.wtabm.business.bo;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtabm.common.entity.vaapply.VaRepeatParam;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

public class VaRepeatExtensionParam extends VaRepeatParam {

    private VaAutoOperator vaAutoOperator;
    private boolean useStartOrEnd;

    /**
     * Neither extra setting is filled here, so the operator stays null and the flag false until
     * their setters are called.
     */
    public VaRepeatExtensionParam(List<DynamicObject> dyList, UnifyBillApplyAttr billApplyAttr, Set<Long> needNotCheckedRepeatVaTypes) {
        super(dyList, billApplyAttr, needNotCheckedRepeatVaTypes);
    }

    public VaAutoOperator getVaAutoOperator() {
        return vaAutoOperator;
    }

    public void setVaAutoOperator(VaAutoOperator vaAutoOperator) {
        this.vaAutoOperator = vaAutoOperator;
    }

    public boolean isUseStartOrEnd() {
        return useStartOrEnd;
    }

    public void setUseStartOrEnd(boolean useStartOrEnd) {
        this.useStartOrEnd = useStartOrEnd;
    }
}
