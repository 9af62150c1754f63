// Stand-in for the platform's context of a rule operator: the bills it works for and their application attributes.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

public class UnifyBillInfoContext {

    private final List<UnifyBillApplyInitInfo> billInfos;
    private final UnifyBillApplyAttr applyAttr;

    public UnifyBillInfoContext(List<UnifyBillApplyInitInfo> billInfos, UnifyBillApplyAttr applyAttr) {
        this.billInfos = billInfos;
        this.applyAttr = applyAttr;
    }

    public List<UnifyBillApplyInitInfo> getBillInfos() {
        return billInfos;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }
}
