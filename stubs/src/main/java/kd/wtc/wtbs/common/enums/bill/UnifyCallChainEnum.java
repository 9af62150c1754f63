// Stand-in for the platform's check call chain steps; init is the first check of a bill.
package kd.wtc.wtbs.common.enums.bill;

public enum UnifyCallChainEnum {
    init
}
