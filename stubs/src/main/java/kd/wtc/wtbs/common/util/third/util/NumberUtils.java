// Stand-in for the platform's repackaged number helpers, handing on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

@SuppressWarnings("deprecation")
public class NumberUtils extends org.apache.commons.lang3.math.NumberUtils {
}
