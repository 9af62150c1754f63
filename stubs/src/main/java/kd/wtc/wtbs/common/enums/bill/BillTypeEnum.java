// Stand-in for the platform's bill kinds with their names used in messages.
package kd.wtc.wtbs.common.enums.bill;

public enum BillTypeEnum {
    VACATIONBILL("休假");

    private final String billName;

    BillTypeEnum(String billName) {
        this.billName = billName;
    }

    public String getBillName() {
        return billName;
    }
}
