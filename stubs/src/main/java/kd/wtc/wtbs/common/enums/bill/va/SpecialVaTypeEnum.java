// Stand-in for the platform's special leave types by their "specialvatype" code; "A" is lactation leave.
package kd.wtc.wtbs.common.enums.bill.va;

public enum SpecialVaTypeEnum {
    LACTATION_TYPE("A");

    public final String vaType;

    SpecialVaTypeEnum(String vaType) {
        this.vaType = vaType;
    }

    public static SpecialVaTypeEnum getByType(String vaType) {
        for (SpecialVaTypeEnum type : values()) {
            if (type.vaType.equals(vaType)) {
                return type;
            }
        }
        return null;
    }
}
