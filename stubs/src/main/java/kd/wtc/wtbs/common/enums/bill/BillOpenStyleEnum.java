// Stand-in for the platform's bill page styles ("billstyle"); SINGLE edits the one entry inside the bill page.
package kd.wtc.wtbs.common.enums.bill;

public enum BillOpenStyleEnum {
    SINGLE("1");

    private final String code;

    BillOpenStyleEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
