// Stand-in for the platform's day attribute of a roster day (working day, rest day, holiday), by code.
package kd.wtc.wtbs.common.enums;

public enum DateAttribute {
    WORKDAY("1"),
    RESTDAY("2"),
    HOLIDAY("3");

    private final String code;

    DateAttribute(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
