// Stand-in for the platform's extra entry data of a rule operator context: the start and end methods.
package kd.wtc.wtbs.common.model.bill.unifybill;

public class UnifyBillExpandInfo {

    private final String startMethod;
    private final String endMethod;

    public UnifyBillExpandInfo(String startMethod, String endMethod) {
        this.startMethod = startMethod;
        this.endMethod = endMethod;
    }
}
