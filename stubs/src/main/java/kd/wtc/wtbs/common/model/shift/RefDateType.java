// Stand-in for the platform's reference-day enum: a shift time that lies on the day after the roster date.
package kd.wtc.wtbs.common.model.shift;

public enum RefDateType {
    NEXTDAY("1");

    public final String code;

    RefDateType(String code) {
        this.code = code;
    }
}
