// Stand-in for the platform's punctuation per language; the module's texts are Chinese, so full-width marks.
package kd.wtc.wtbs.common.util;

public class WTCSymbolMultiLanguageUtil {

    public static String getColonSymbol() {
        return "：";
    }

    public static String getCommonSymbol() {
        return "，";
    }
}
