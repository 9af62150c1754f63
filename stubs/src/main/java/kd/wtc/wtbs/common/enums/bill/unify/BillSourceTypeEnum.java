// Stand-in for the platform's bill sources other than the form: batch application, import, open API.
package kd.wtc.wtbs.common.enums.bill.unify;

public enum BillSourceTypeEnum {
    BATCH,
    IMPORT,
    OPENAPI
}
