// Stand-in for the platform's history data status ("datastatus" of versioned records).
package kd.wtc.wtbs.common.enums;

public enum HisDataStatus {
    SAVE("0"),
    EFFECTIVE("1"),
    DISCARD("2"),
    DELETE("3"),
    UNKNOWN("-1");

    public final String code;

    HisDataStatus(String code) {
        this.code = code;
    }
}
