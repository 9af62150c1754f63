// Stand-in for the platform's parts of an advance/after limit: unit, offset and control flag field.
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterFieldEnum {
    UNIT,
    OFFSET,
    CTRL
}
