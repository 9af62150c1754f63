// Stand-in for the platform's helper request: the vacation plan and rule of an attendance file, leave type and date.
package kd.sdk.wtc.wtabm.business.helper.vaplan;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;

public class VaPlanRuleQuery {

    private final long attFileBoId;
    private final Date targetDate;
    private final long vaTypeId;
    private final DynamicObject billDy;
    private final String entryKey;
    private final int entryIndex;

    public VaPlanRuleQuery(long attFileBoId, Date targetDate, long vaTypeId, DynamicObject billDy, String entryKey, int entryIndex) {
        this.attFileBoId = attFileBoId;
        this.targetDate = targetDate;
        this.vaTypeId = vaTypeId;
        this.billDy = billDy;
        this.entryKey = entryKey;
        this.entryIndex = entryIndex;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public Date getTargetDate() {
        return targetDate;
    }

    public long getVaTypeId() {
        return vaTypeId;
    }

    public DynamicObject getBillDy() {
        return billDy;
    }

    public String getEntryKey() {
        return entryKey;
    }

    public int getEntryIndex() {
        return entryIndex;
    }
}
