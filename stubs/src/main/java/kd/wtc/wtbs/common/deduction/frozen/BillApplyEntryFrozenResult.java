// Stand-in for the platform's freeze result of one entry: the quotas before and after, the pools drawn, warnings.
package kd.wtc.wtbs.common.deduction.frozen;

import java.util.List;

import kd.wtc.wtbs.common.deduction.QTWarnEvent;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;

public class BillApplyEntryFrozenResult {

    private long entryId;
    private List<AffluentUsableQuotaInfo> quotaInfoList;
    private List<AffluentUsableQuotaInfo> entryBeforeQuotaInfoList;
    private List<FrozenQTInfo> frozenQTInfoList;
    private List<QTWarnEvent> warnEventList;

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public List<AffluentUsableQuotaInfo> getQuotaInfoList() {
        return quotaInfoList;
    }

    public void setQuotaInfoList(List<AffluentUsableQuotaInfo> quotaInfoList) {
        this.quotaInfoList = quotaInfoList;
    }

    public List<AffluentUsableQuotaInfo> getEntryBeforeQuotaInfoList() {
        return entryBeforeQuotaInfoList;
    }

    public void setEntryBeforeQuotaInfoList(List<AffluentUsableQuotaInfo> entryBeforeQuotaInfoList) {
        this.entryBeforeQuotaInfoList = entryBeforeQuotaInfoList;
    }

    public List<FrozenQTInfo> getFrozenQTInfoList() {
        return frozenQTInfoList;
    }

    public void setFrozenQTInfoList(List<FrozenQTInfo> frozenQTInfoList) {
        this.frozenQTInfoList = frozenQTInfoList;
    }

    public List<QTWarnEvent> getWarnEventList() {
        return warnEventList;
    }

    public void setWarnEventList(List<QTWarnEvent> warnEventList) {
        this.warnEventList = warnEventList;
    }
}
