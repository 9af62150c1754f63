// Stand-in for the platform's advance/after check answer for one request: passed or not, the limit and its unit.
package kd.wtc.wtbs.common.model.billservice;

public class BillServiceAdvAfterResp {

    private final boolean passCheck;
    private final String limitUnit;
    private final Integer limitNum;
    private final BillPeriodInfoResp billPeriodInfoResp;

    public BillServiceAdvAfterResp(boolean passCheck, String limitUnit, Integer limitNum, BillPeriodInfoResp billPeriodInfoResp) {
        this.passCheck = passCheck;
        this.limitUnit = limitUnit;
        this.limitNum = limitNum;
        this.billPeriodInfoResp = billPeriodInfoResp;
    }

    public boolean isPassCheck() {
        return passCheck;
    }

    public String getLimitUnit() {
        return limitUnit;
    }

    public Integer getLimitNum() {
        return limitNum;
    }

    public BillPeriodInfoResp getBillPeriodInfoResp() {
        return billPeriodInfoResp;
    }
}
