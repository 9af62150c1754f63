// Stand-in for the platform's batch bill service: the batch limits from the system parameters, which bills
// a check step looks at, and the person prefix of batch failure messages.
package kd.wtc.wtbs.business.bill.batchbill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;

public class BatchBillUnifyService {

    private static final BatchBillUnifyService INSTANCE = new BatchBillUnifyService();

    public static BatchBillUnifyService getInstance() {
        return INSTANCE;
    }

    /** The most leave rows one batch bill may hold (system parameter batchVaMaxEntry, default 200). */
    public int batchVaMaxEntry() {
        return WTCAppContextHelper.getSysParams().getInt("batchVaMaxEntry", 200);
    }

    /** The most days the leave dates of one batch may span (system parameter batchVaDateRange, default 31). */
    public int batchVaDateRange() {
        return WTCAppContextHelper.getSysParams().getInt("batchVaDateRange", 31);
    }

    /** A lapsed bill (isnotleave) carries no leave, so the checks of the chain skip it. */
    public boolean isNeedCheck(DynamicObject bill, UnifyCallChainEnum chain) {
        return bill != null && !bill.getBoolean("isnotleave");
    }

    /**
     * Puts the prefix in front of the message, {0} filled with the bill's person name and {1} with its
     * attendance file number. An empty message stays empty; a message that has the prefix already is kept.
     */
    public String handleBatchBillFailMsg(DynamicObject bill, String msg, String prefix) {
        if (msg == null || msg.isEmpty() || prefix == null || bill == null) {
            return msg;
        }
        String name = firstNotEmpty(bill.getString("personid.name"), bill.getString("attfilebasef7.name"));
        String number = firstNotEmpty(bill.getString("attfilebasef7.number"), bill.getString("personid.number"));
        String filled = prefix.replace("{0}", name).replace("{1}", number);
        return msg.startsWith(filled) ? msg : filled + msg;
    }

    private static String firstNotEmpty(String first, String second) {
        if (first != null && !first.isEmpty()) {
            return first;
        }
        return second == null ? "" : second;
    }
}
