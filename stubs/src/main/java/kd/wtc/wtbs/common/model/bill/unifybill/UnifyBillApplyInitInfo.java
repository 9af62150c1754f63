// Stand-in for the platform's bill entry of a rule operator context: bill id, attendance file and entries.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.List;

public class UnifyBillApplyInitInfo {

    private final Object billId;
    private final long attFileBoId;
    private final List<UnifyBillApplyServiceEntryInitInfo> entryInfos;

    public UnifyBillApplyInitInfo(Object billId, long attFileBoId, List<UnifyBillApplyServiceEntryInitInfo> entryInfos) {
        this.billId = billId;
        this.attFileBoId = attFileBoId;
        this.entryInfos = entryInfos;
    }
}
