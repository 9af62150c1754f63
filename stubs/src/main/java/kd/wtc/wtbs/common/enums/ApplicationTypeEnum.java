// Stand-in for the platform's apply-time types of a vacation type (by day, half day, hours), parsed from its multi-select "applytimetype" value.
package kd.wtc.wtbs.common.enums;

import java.util.ArrayList;
import java.util.List;

public enum ApplicationTypeEnum {
    DAY("A", "天"),
    HALF_DAY("B", "半天"),
    HOUR("C", "时分");

    private final String code;
    private final String description;

    ApplicationTypeEnum(String code, String description) {
        this.code = code;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** Codes separated by commas (e.g. ",A,C,"), in enum order; null or empty gives an empty list. */
    public static List<ApplicationTypeEnum> parseStrToEnum(String codes) {
        List<ApplicationTypeEnum> result = new ArrayList<>();
        if (codes == null) {
            return result;
        }
        List<String> parts = List.of(codes.split(","));
        for (ApplicationTypeEnum type : values()) {
            if (parts.contains(type.code)) {
                result.add(type);
            }
        }
        return result;
    }
}
