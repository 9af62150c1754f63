// Stand-in for the platform's freeze result of one bill: "A" succeeded, "B" failed with an error code.
package kd.wtc.wtbs.common.deduction.frozen;

import java.util.List;
import java.util.Map;

public class FrozenResult {

    private long id;
    private String frozenResult;
    private String errCode;
    private Map<String, Object> errEntryRetData;
    private List<BillApplyEntryFrozenResult> billFrozenResultList;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFrozenResult() {
        return frozenResult;
    }

    public void setFrozenResult(String frozenResult) {
        this.frozenResult = frozenResult;
    }

    public boolean isSuccess() {
        return "A".equals(frozenResult);
    }

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public Map<String, Object> getErrEntryRetData() {
        return errEntryRetData;
    }

    public void setErrEntryRetData(Map<String, Object> errEntryRetData) {
        this.errEntryRetData = errEntryRetData;
    }

    public List<BillApplyEntryFrozenResult> getBillFrozenResultList() {
        return billFrozenResultList;
    }

    public void setBillFrozenResultList(List<BillApplyEntryFrozenResult> billFrozenResultList) {
        this.billFrozenResultList = billFrozenResultList;
    }
}
