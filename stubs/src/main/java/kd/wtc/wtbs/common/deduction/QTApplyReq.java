// Stand-in for the platform's quota use request: the bills whose quota an operation (e.g. "USE") applies.
package kd.wtc.wtbs.common.deduction;

import java.util.List;

public class QTApplyReq {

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
