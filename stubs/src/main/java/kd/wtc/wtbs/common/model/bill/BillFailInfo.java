// Stand-in for the platform's failure record of a bill check: bill id -> message, in the map it was given.
package kd.wtc.wtbs.common.model.bill;

import java.util.Map;

public class BillFailInfo {

    private final Map<Long, String> errorInfos;

    public BillFailInfo(Map<Long, String> errorInfos) {
        this.errorInfos = errorInfos;
    }

    public Map<Long, String> getErrorInfos() {
        return errorInfos;
    }
}
