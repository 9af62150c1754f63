// Stand-in for the platform's quota parameter mapping: inner quota unit codes to the bills' unit codes.
package kd.wtc.wtp.business.cumulate.trading;

public class QTOuterParamUtils {

    /** Quota units "D" (day) and "H" (hour) become the bill units "A" (day) and "B" (hour); others pass unchanged. */
    public static String convert2OuterBillUnit(String unit) {
        if ("D".equals(unit)) {
            return "A";
        }
        if ("H".equals(unit)) {
            return "B";
        }
        return unit;
    }
}
