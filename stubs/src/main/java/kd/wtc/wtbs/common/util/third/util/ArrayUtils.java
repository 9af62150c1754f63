// Stand-in for the platform's repackaged array helpers, handing on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

@SuppressWarnings("deprecation")
public class ArrayUtils extends org.apache.commons.lang3.ArrayUtils {
}
