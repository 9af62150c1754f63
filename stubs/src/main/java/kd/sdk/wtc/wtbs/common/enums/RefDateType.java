// Stand-in for the platform's SDK reference-day enum (a shift time on the day after the roster date); same codes as the internal one.
package kd.sdk.wtc.wtbs.common.enums;

public enum RefDateType {
    NEXTDAY("1");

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
