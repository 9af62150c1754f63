// Stand-in for the platform's repackaged boolean helpers, handing on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

@SuppressWarnings("deprecation")
public class BooleanUtils extends org.apache.commons.lang3.BooleanUtils {
}
