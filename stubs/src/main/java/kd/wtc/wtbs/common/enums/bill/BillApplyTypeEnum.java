// Stand-in for the platform's "applytyperadio" values; BATCH marks bills made by a batch application.
package kd.wtc.wtbs.common.enums.bill;

public enum BillApplyTypeEnum {
    BATCH("2");

    private final String code;

    BillApplyTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
