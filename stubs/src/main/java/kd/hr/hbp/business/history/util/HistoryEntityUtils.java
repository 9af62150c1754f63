// Stand-in for the platform's history entity helper: the id of a referenced base data.
package kd.hr.hbp.business.history.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HistoryEntityUtils {

    public static long getDynamicObjectFieldId(DynamicObject dy, String field) {
        return dy.getLong(field);
    }
}
