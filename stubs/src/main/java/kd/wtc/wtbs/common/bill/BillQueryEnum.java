// Stand-in for the platform's bill kinds of the unified bill query, with the header fields the default query filters on.
package kd.wtc.wtbs.common.bill;

public enum BillQueryEnum {
    VA("personid", "attfile", "startdate", "enddate", "billstatus");

    public final String personKey;
    public final String attFileKey;
    public final String startDateKey;
    public final String endDateKey;
    public final String billStatusKey;

    BillQueryEnum(String personKey, String attFileKey, String startDateKey, String endDateKey, String billStatusKey) {
        this.personKey = personKey;
        this.attFileKey = attFileKey;
        this.startDateKey = startDateKey;
        this.endDateKey = endDateKey;
        this.billStatusKey = billStatusKey;
    }
}
