// Stand-in for the platform's lactation leave methods, by the id of their preset wtbd_breastdaytype record.
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeBreastDayTypeEnum {
    COME_LATE(1L),
    GO_EARLY(2L),
    CUSTOM(3L);

    public final Long id;

    BaseSetTimeBreastDayTypeEnum(Long id) {
        this.id = id;
    }

    public static BaseSetTimeBreastDayTypeEnum getById(long id) {
        for (BaseSetTimeBreastDayTypeEnum type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return null;
    }
}
