// Stand-in for the platform's bill entry of a rule operator context: its dates, type, entry id and methods.
package kd.wtc.wtbs.common.model.bill.unifybill;

import java.util.Date;

public class UnifyBillApplyServiceEntryInitInfo {

    private final Date startDate;
    private final Date endDate;
    private final long typeId;
    private long entryId;
    private UnifyBillExpandInfo expandInfo;

    public UnifyBillApplyServiceEntryInitInfo(Date startDate, Date endDate, long typeId) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.typeId = typeId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public void setExpandInfo(UnifyBillExpandInfo expandInfo) {
        this.expandInfo = expandInfo;
    }
}
