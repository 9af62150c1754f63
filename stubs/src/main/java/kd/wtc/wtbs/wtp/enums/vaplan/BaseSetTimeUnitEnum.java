// Stand-in for the platform's time units of a vacation base setting ("A" day, "B" hour) with their names.
package kd.wtc.wtbs.wtp.enums.vaplan;

public enum BaseSetTimeUnitEnum {
    DATE("A", "天"),
    HOUR("B", "小时");

    public final String code;
    public final Name name;

    BaseSetTimeUnitEnum(String code, String name) {
        this.code = code;
        this.name = new Name(name);
    }

    /** The name of a unit code; "" for an unknown code. */
    public static String getLocalName(String code) {
        for (BaseSetTimeUnitEnum unit : values()) {
            if (unit.code.equals(code)) {
                return unit.name.loadKDString();
            }
        }
        return "";
    }

    /** A unit name as the platform's multi-language text. */
    public static final class Name {

        private final String text;

        Name(String text) {
            this.text = text;
        }

        public String loadKDString() {
            return text;
        }
    }
}
