// Stand-in for the platform's units of advance/after limits in a base setting (natural days, months, attendance periods, working days).
package kd.wtc.wtbs.common.enums.bill;

public enum BaseSetUnitTypeEnum {
    DAY("A"),
    MONTH("B"),
    PERIOD("C"),
    WEEKDAY("D");

    private final String code;

    BaseSetUnitTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
