// Stand-in for the platform's leave methods: stored value ("0" first half day, "1" second half, "2" whole day, "3" hours), control code and apply-time type.
package kd.wtc.wtbs.common.enums.wtctimerange;

import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;

public enum WtcTimeRangeBtnTypeEnum {
    HALF_UP("0", "halfup", ApplicationTypeEnum.HALF_DAY),
    HALF_DOWN("1", "halfdown", ApplicationTypeEnum.HALF_DAY),
    DAY("2", "day", ApplicationTypeEnum.DAY),
    CUSTOM("3", "custom", ApplicationTypeEnum.HOUR);

    public final String value;
    public final String code;
    public final ApplicationTypeEnum applyTimeTypeEnum;

    WtcTimeRangeBtnTypeEnum(String value, String code, ApplicationTypeEnum applyTimeTypeEnum) {
        this.value = value;
        this.code = code;
        this.applyTimeTypeEnum = applyTimeTypeEnum;
    }

    public static WtcTimeRangeBtnTypeEnum getEnumByValue(String value) {
        for (WtcTimeRangeBtnTypeEnum type : values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    public static String getCodeByValue(String value) {
        WtcTimeRangeBtnTypeEnum type = getEnumByValue(value);
        return type == null ? null : type.code;
    }
}
