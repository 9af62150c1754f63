// Stand-in for the platform's attachment requirement of a vacation base setting ("enclosurelimit"): always, or above a duration.
package kd.wtc.wtbs.wtabm.common.enums;

public enum EnClosureLimitEnum {
    NEED("A"),
    CONDITION("B");

    private final String code;

    EnClosureLimitEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
