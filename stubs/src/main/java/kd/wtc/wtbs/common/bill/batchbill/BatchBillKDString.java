// Stand-in for the platform's batch bill texts.
package kd.wtc.wtbs.common.bill.batchbill;

import kd.bos.dataentity.resource.ResManager;

public class BatchBillKDString {

    /** {0}: person name, {1}: attendance file number; filled by BatchBillUnifyService.handleBatchBillFailMsg. */
    public static String errorPrefix() {return ResManager.loadKDString("{0}（{1}）：", "BatchBillKDString_1", "wtc-wtbs-common", new Object[0]);}
    /** {0}: the field's display name, filled by the caller. */
    public static String mustInputAsk() {return ResManager.loadKDString("请填写“{0}”。", "BatchBillKDString_2", "wtc-wtbs-common", new Object[0]);}
    public static String maxPro(String info) {return ResManager.loadKDString("已超出最大提前提单期限，最多只能提前{0}申请。", "BatchBillKDString_3", "wtc-wtbs-common", new Object[]{info});}
    public static String notMatchAdvAfter(String advInfo, String afterInfo) {return ResManager.loadKDString("不满足提单期限：需至少提前{0}申请，或在{1}内补提申请。", "BatchBillKDString_4", "wtc-wtbs-common", new Object[]{advInfo, afterInfo});}
}
