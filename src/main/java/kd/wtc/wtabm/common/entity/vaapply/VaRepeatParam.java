/*
 * Bundles the input of a leave bill overlap check. The bills to check, the apply attributes and
 * the ids of leave types exempt from the check are fixed by the constructor. The source type, the
 * expanded bills and the batch parent id are optional and set afterwards through setters, so a
 * reader must allow for their defaults.
 */
package kd.wtc.wtabm.common.entity.vaapply;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;

/**
 * 休假单重叠校验参数：待校验的单据、申请属性、免校验的假期类型及批量请假信息。
 */
public class VaRepeatParam {

    private final List<DynamicObject> dyList;

    private final UnifyBillApplyAttr billApplyAttr;

    private final Set<Long> needNotCheckedRepeatVaTypes;

    /**
     * Null until setBillSourceType is called.
     */
    private BillSourceTypeEnum billSourceType;

    /**
     * Null until setExpandBillDys is called.
     */
    private List<DynamicObject> expandBillDys;

    /**
     * A primitive, so it reads 0 until setBatchParentId is called, and an explicit 0 cannot be
     * told apart from an unset value.
     */
    private long batchParentId;

    public VaRepeatParam(List<DynamicObject> dyList, UnifyBillApplyAttr billApplyAttr, Set<Long> needNotCheckedRepeatVaTypes) {
        this.dyList = dyList;
        this.billApplyAttr = billApplyAttr;
        this.needNotCheckedRepeatVaTypes = needNotCheckedRepeatVaTypes;
    }

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    public Set<Long> getNeedNotCheckedRepeatVaTypes() {
        return needNotCheckedRepeatVaTypes;
    }

    public BillSourceTypeEnum getBillSourceType() {
        return billSourceType;
    }

    public void setBillSourceType(BillSourceTypeEnum billSourceType) {
        this.billSourceType = billSourceType;
    }

    public List<DynamicObject> getExpandBillDys() {
        return expandBillDys;
    }

    public void setExpandBillDys(List<DynamicObject> expandBillDys) {
        this.expandBillDys = expandBillDys;
    }

    public long getBatchParentId() {
        return batchParentId;
    }

    public void setBatchParentId(long batchParentId) {
        this.batchParentId = batchParentId;
    }
}
