// Stand-in for the platform's quota freeze request: the bills to try-freeze, freeze or release.
package kd.wtc.wtbs.common.deduction.frozen;

import java.util.List;

import kd.wtc.wtbs.common.deduction.BillApply;

public class FrozenApplyReq {

    private String billType;
    private String operateType;
    private List<BillApply> billApplyList;

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public List<BillApply> getBillApplyList() {
        return billApplyList;
    }

    public void setBillApplyList(List<BillApply> billApplyList) {
        this.billApplyList = billApplyList;
    }
}
