// Stand-in for the platform's history version helpers: effective versions of some boids over a period, and the
// version of one boid valid on a date (bsed <= day <= bsled).
package kd.wtc.wtbs.business.web.applybill.commonhelper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class UnifyBillCommonHelper {

    /** The effective versions of the boids whose validity overlaps [min, max] (days), ordered by bsed. */
    public static DynamicObject[] getAllSeqHisDys(String entity, Date min, Date max, Collection<Long> boIds) {
        if (boIds == null || boIds.isEmpty()) {
            return new DynamicObject[0];
        }
        QFilter overlap = null;
        if (min != null && max != null) {
            overlap = new QFilter("bsed", "<=", WTCDateUtils.getDayStart(max))
                    .and(new QFilter("bsled", ">=", WTCDateUtils.getDayStart(min)).or(new QFilter("bsled", "is null", null)));
        }
        DynamicObject[] versions = new HRBaseServiceHelper(entity).query(new QFilter[]{WTCHisServiceHelper.boQFilter(boIds),
                WTCHisServiceHelper.dataStatusValidQFilter(), overlap});
        Arrays.sort(versions, Comparator.comparing(dy -> dy.getDate("bsed"), Comparator.nullsFirst(Comparator.naturalOrder())));
        return versions;
    }

    /** The version of boId valid on the date's day, or null (also for a null list or date). */
    public static DynamicObject getSeqHisDyByDate(long boId, Date date, List<DynamicObject> versions) {
        if (versions == null || date == null) {
            return null;
        }
        Date day = WTCDateUtils.getDayStart(date);
        for (DynamicObject version : versions) {
            if (version != null && version.getLong("boid") == boId && covers(version, day)) {
                return version;
            }
        }
        return null;
    }

    private static boolean covers(DynamicObject version, Date day) {
        Date bsed = version.getDate("bsed");
        Date bsled = version.getDate("bsled");
        return (bsed == null || !bsed.after(day)) && (bsled == null || !bsled.before(day));
    }
}
