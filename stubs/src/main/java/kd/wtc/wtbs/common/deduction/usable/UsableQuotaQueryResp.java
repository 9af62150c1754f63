// Stand-in for the platform's answer to one usable-quota query: one result per deduction rule version.
package kd.wtc.wtbs.common.deduction.usable;

import java.util.List;

public class UsableQuotaQueryResp {

    private List<UsableQuotaQueryResult> result;

    public List<UsableQuotaQueryResult> getResult() {
        return result;
    }

    public void setResult(List<UsableQuotaQueryResult> result) {
        this.result = result;
    }
}
