// Stand-in for the platform's repackaged date formatting, handing on to commons-lang3.
package kd.wtc.wtbs.common.util.third.util;

@SuppressWarnings("deprecation")
public class DateFormatUtils extends org.apache.commons.lang3.time.DateFormatUtils {
}
