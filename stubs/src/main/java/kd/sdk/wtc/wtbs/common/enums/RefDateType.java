// Stand-in for the platform's SDK reference-day enum (a shift time on the roster date or the day after it); same codes as the internal one.
package kd.sdk.wtc.wtbs.common.enums;

public enum RefDateType {
    TODAY("0"), NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }

    public static RefDateType of(String code) {
        for (RefDateType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        return null;
    }
}
