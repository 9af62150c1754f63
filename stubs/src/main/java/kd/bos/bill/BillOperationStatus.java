// Stand-in for the platform's status of the bill shown on a bill page.
package kd.bos.bill;

public enum BillOperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
