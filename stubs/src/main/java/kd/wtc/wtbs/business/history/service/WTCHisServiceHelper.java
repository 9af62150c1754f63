// Stand-in for the platform's history data filters: version valid on a date (bsed/bsled), by boid, effective
// versions (datastatus), and usable base data (status/enable).
package kd.wtc.wtbs.business.history.service;

import java.util.Collection;
import java.util.Date;

import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class WTCHisServiceHelper {

    /** Versions valid on the date's day: bsed <= day <= bsled (an empty bsled is open-ended). */
    public static QFilter getDateQFilter(Date date) {
        Date day = WTCDateUtils.getDayStart(date);
        return new QFilter("bsed", "<=", day).and(new QFilter("bsled", ">=", day).or(new QFilter("bsled", "is null", null)));
    }

    public static QFilter boQFilter(Collection<Long> boIds) {
        return new QFilter("boid", "in", boIds);
    }

    public static QFilter dataStatusValidQFilter() {
        return new QFilter("datastatus", "=", HisDataStatus.EFFECTIVE.code);
    }

    /** Base data that is audited ("C") and enabled ("1"). */
    public static QFilter statusValidQFilter() {
        return new QFilter("status", "=", "C").and(new QFilter("enable", "=", "1"));
    }
}
