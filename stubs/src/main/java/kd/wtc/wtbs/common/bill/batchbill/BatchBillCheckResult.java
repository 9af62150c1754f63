// Stand-in for the platform's batch check result: the failure messages, the ids of the failed bills and the
// checked bills.
package kd.wtc.wtbs.common.bill.batchbill;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class BatchBillCheckResult {

    private List<String> failMessages = new ArrayList<>();
    private List<Long> failDataIds = new ArrayList<>();
    private List<DynamicObject> data = new ArrayList<>();

    public List<String> getFailMessages() {
        return failMessages;
    }

    public void setFailMessages(List<String> failMessages) {
        this.failMessages = failMessages;
    }

    public List<Long> getFailDataIds() {
        return failDataIds;
    }

    public void setFailDataIds(List<Long> failDataIds) {
        this.failDataIds = failDataIds;
    }

    public List<DynamicObject> getData() {
        return data;
    }

    public void setData(List<DynamicObject> data) {
        this.data = data;
    }
}
