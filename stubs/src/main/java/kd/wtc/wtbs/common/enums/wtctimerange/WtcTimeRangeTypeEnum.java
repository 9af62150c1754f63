// Stand-in for the platform's modes of the time-range control.
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeTypeEnum {
    EDIT("edit"),
    VIEW("view");

    public final String value;

    WtcTimeRangeTypeEnum(String value) {
        this.value = value;
    }
}
