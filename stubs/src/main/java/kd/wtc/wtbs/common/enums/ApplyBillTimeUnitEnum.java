// Stand-in for the platform's bill time units ("A" day, "B" hour) and their display names.
package kd.wtc.wtbs.common.enums;

public enum ApplyBillTimeUnitEnum {
    DAY("A", "天"),
    HOUR("B", "小时");

    private final String code;
    private final String desc;

    ApplyBillTimeUnitEnum(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    /** The display name of a unit code; "" for an unknown code. */
    public static String getDesc(String code) {
        for (ApplyBillTimeUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit.desc;
            }
        }
        return "";
    }
}
