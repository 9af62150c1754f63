// Stand-in for the platform's history version lookup by period: the effective versions of some boids valid in [from, to].
package kd.wtc.wtbs.business.util;

import java.time.LocalDate;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class TimeSeqEntityGenerateUtils {

    public static DynamicObject[] getHisDyArr(String entity, Set<Long> boIds, LocalDate from, LocalDate to) {
        return UnifyBillCommonHelper.getAllSeqHisDys(entity, WTCDateUtils.toDate(from), WTCDateUtils.toDate(to), boIds);
    }
}
