// Stand-in for the platform's repackaged date arithmetic, handing on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

@SuppressWarnings("deprecation")
public class DateUtils extends org.apache.commons.lang3.time.DateUtils {
}
