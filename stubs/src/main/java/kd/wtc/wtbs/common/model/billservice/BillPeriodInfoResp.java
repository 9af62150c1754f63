// Stand-in for the platform's attendance-period detail of a failed advance/after check: the tip to show.
package kd.wtc.wtbs.common.model.billservice;

public class BillPeriodInfoResp {

    private final String tipInfo;

    public BillPeriodInfoResp(String tipInfo) {
        this.tipInfo = tipInfo;
    }

    public String getTipInfo() {
        return tipInfo;
    }
}
