// Stand-in for the platform's field names of a leave entry: VACATION for a bill's entry row, VACATIONFORM for the leave-entry form.
package kd.wtc.wtbs.common.enums;

public enum ApplyBillCheckEnum {
    VACATION("attfile", "entrystartdate", "entryenddate", "entrystartmethod", "entryendmethod", "entryvacationtype", "owndate",
            "specialvatype", "specialvamethod", "specialextjson", "entryunit"),
    VACATIONFORM("attfileboid", "startdate", "enddate", "startmethod", "endmethod", "vacationtype", "owndate",
            "spvacationtype", "valactattype", "lactationtimejson", "unit");

    private final String attfile;
    private final String startDate;
    private final String endDate;
    private final String startMethod;
    private final String endMethod;
    private final String type;
    private final String owndate;
    private final String specialVaType;
    private final String specialVaMethod;
    private final String specialVaJson;
    private final String unit;

    ApplyBillCheckEnum(String attfile, String startDate, String endDate, String startMethod, String endMethod, String type,
                       String owndate, String specialVaType, String specialVaMethod, String specialVaJson, String unit) {
        this.attfile = attfile;
        this.startDate = startDate;
        this.endDate = endDate;
        this.startMethod = startMethod;
        this.endMethod = endMethod;
        this.type = type;
        this.owndate = owndate;
        this.specialVaType = specialVaType;
        this.specialVaMethod = specialVaMethod;
        this.specialVaJson = specialVaJson;
        this.unit = unit;
    }

    public String getAttfile() {
        return attfile;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartMethod() {
        return startMethod;
    }

    public String getEndMethod() {
        return endMethod;
    }

    public String getType() {
        return type;
    }

    public String getOwndate() {
        return owndate;
    }

    public String getSpecialVaType() {
        return specialVaType;
    }

    public String getSpecialVaMethod() {
        return specialVaMethod;
    }

    public String getSpecialVaJson() {
        return specialVaJson;
    }

    public String getUnit() {
        return unit;
    }

    public ApplyBillBaseSetEnum getApplyBillBaseSetEnum() {
        return ApplyBillBaseSetEnum.VACATION;
    }

    public ApplyBillChangeSetEnum getApplyBillChangeSetEnum() {
        return ApplyBillChangeSetEnum.VACATION;
    }
}
