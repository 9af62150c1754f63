// Stand-in for the platform's advance/after checks of a bill: maximum advance, advance, after.
package kd.wtc.wtbs.common.enums.bill;

public enum BillAdvanceAfterEnum {
    MAX_ADVANCE,
    ADVANCE,
    AFTER
}
