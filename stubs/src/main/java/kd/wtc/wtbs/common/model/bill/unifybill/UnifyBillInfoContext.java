// Stand-in for the platform's context of a rule operator: the application attributes of the bills it works for.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

public class UnifyBillInfoContext {

    private final UnifyBillApplyAttr applyAttr;

    public UnifyBillInfoContext(List<UnifyBillApplyInitInfo> billInfos, UnifyBillApplyAttr applyAttr) {
        this.applyAttr = applyAttr;
    }

    public UnifyBillApplyAttr getApplyAttr() {
        return applyAttr;
    }
}
