// Stand-in for the platform's business types sent to the quota service; VACATION is leave.
package kd.wtc.wtbs.common.enums;

public enum BusinessTypeEnum {
    VACATION("VA");

    private final String code;

    BusinessTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
