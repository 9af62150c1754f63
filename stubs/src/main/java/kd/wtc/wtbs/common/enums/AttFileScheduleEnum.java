// Stand-in for the platform's attendance-file schedule kinds; VP is the vacation plan.
package kd.wtc.wtbs.common.enums;

public enum AttFileScheduleEnum {
    VP
}
