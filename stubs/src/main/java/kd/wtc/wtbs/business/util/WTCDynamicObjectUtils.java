// Stand-in for the platform's dynamic object helper: the id of a referenced base data (a reference or a bare id).
package kd.wtc.wtbs.business.util;

import kd.bos.dataentity.entity.DynamicObject;

public class WTCDynamicObjectUtils {

    public static long getBaseDataId(DynamicObject dy, String property) {
        return dy == null ? 0L : dy.getLong(property);
    }
}
