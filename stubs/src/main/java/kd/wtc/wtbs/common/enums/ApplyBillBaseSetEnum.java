// Stand-in for the platform's base-setting field names per bill kind (vacation base setting wtp_vabaseset).
package kd.wtc.wtbs.common.enums;

public enum ApplyBillBaseSetEnum {
    VACATION("unit", "minapplytime");

    private final String unit;
    private final String minApplyTime;

    ApplyBillBaseSetEnum(String unit, String minApplyTime) {
        this.unit = unit;
        this.minApplyTime = minApplyTime;
    }

    public String getUnit() {
        return unit;
    }

    public String getMinApplyTime() {
        return minApplyTime;
    }
}
