// Stand-in for the platform's plan scenes; VP is the vacation plan.
package kd.wtc.wtbs.common.enums.bill;

public enum PlanSceneEnum {
    VP
}
