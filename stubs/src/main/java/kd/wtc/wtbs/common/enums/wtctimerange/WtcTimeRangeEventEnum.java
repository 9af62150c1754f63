// Stand-in for the platform's events sent to the time-range control.
package kd.wtc.wtbs.common.enums.wtctimerange;

public enum WtcTimeRangeEventEnum {
    INIT("init"),
    GET_DATA("getData");

    public final String value;

    WtcTimeRangeEventEnum(String value) {
        this.value = value;
    }
}
