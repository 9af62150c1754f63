// Stand-in for the platform's map helpers.
package kd.wtc.wtbs.common.util;

import java.util.Map;

public class WTCMaps {

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
