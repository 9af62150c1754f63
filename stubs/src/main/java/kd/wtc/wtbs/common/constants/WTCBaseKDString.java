// Stand-in for the platform's shared texts of the attendance base module.
package kd.wtc.wtbs.common.constants;

import kd.bos.dataentity.resource.ResManager;

public class WTCBaseKDString {

    /** MessageFormat pattern for the usable quota shown after a type name; {0} = amount with its unit. */
    public static String getQuotaFmt() {
        return ResManager.loadKDString("(可用{0})", "WTCBaseKDString_0", "wtc-wtbs-common");
    }
}
