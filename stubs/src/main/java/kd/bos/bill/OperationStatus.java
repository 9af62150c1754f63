// Stand-in for the platform's page status: a new record, an edited one or a read-only view.
package kd.bos.bill;

public enum OperationStatus {
    ADDNEW,
    EDIT,
    VIEW
}
