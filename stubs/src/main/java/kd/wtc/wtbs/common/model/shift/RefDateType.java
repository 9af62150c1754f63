// Stand-in for the platform's reference-day enum: a shift time that lies on the roster date or on the day after it.
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    TODAY("0"), NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }
}
