// Stand-in for the platform's dynamic object helper: copies every property of one object onto another.
package kd.hr.hbp.common.util;

import kd.bos.dataentity.entity.DynamicObject;

public class HRDynamicObjectUtils {

    public static void copy(DynamicObject source, DynamicObject target) {
        source.copy().getValues().forEach(target::set);
    }
}
