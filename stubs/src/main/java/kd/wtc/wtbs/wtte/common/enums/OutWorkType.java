// Stand-in for the platform's kinds of shift segment that are not plain work: break and overtime, by code.
package kd.wtc.wtbs.wtte.common.enums;

public enum OutWorkType {
    BREAK("1"),
    OT("2");

    public final String code;

    OutWorkType(String code) {
        this.code = code;
    }
}
