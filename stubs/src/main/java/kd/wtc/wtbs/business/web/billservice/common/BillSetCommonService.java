// Stand-in for the platform's effective-range service: the range in which a plan, a rule or a base setting stays in
// force around a date = the intersection of the validity ranges (bsed..bsled) of everything it depends on: the plan
// assignment and the plan version; then the rule version; then the base setting version. The attendance file version
// takes part when the result depends on it: a plan that uses the rule engine, or a rule entry with a limit scope.
package kd.wtc.wtbs.business.web.billservice.common;

import java.time.LocalDate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.wtc.wtbs.common.model.billservice.BillSetSpiltRangeQuery;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillSetCommonService {

    private static final BillSetCommonService INSTANCE = new BillSetCommonService();

    public static BillSetCommonService getInstance() {
        return INSTANCE;
    }

    public Tuples.Tuple2<LocalDate, LocalDate> splitHisPlanRange(DynamicObject attFileVersionDy, DynamicObject sideDy,
                                                               DynamicObject planVersionDy, LocalDate baseDate) {
        if (planVersionDy == null) {
            return null;
        }
        return intersect(baseDate, sideDy, planVersionDy);
    }

    public Tuples.Tuple2<LocalDate, LocalDate> splitHisRuleRange(DynamicObject attFileVersionDy, DynamicObject sideDy,
                                                               DynamicObject planVersionDy, String engineCondition,
                                                               DynamicObject ruleVersionDy, LocalDate baseDate) {
        if (planVersionDy == null || ruleVersionDy == null) {
            return null;
        }
        DynamicObject fileVersion = isEmpty(engineCondition) ? null : attFileVersionDy;
        return intersect(baseDate, sideDy, planVersionDy, ruleVersionDy, fileVersion);
    }

    public Tuples.Tuple2<LocalDate, LocalDate> splitHisBaseSet(BillSetSpiltRangeQuery query) {
        if (query.getPlanVersionDy() == null || query.getRuleVersionDy() == null || query.getCalSetVersionDy() == null) {
            return null;
        }
        boolean fileDependent = !isEmpty(query.getEngineCondition()) || !isEmpty(query.getLimitCondition());
        return intersect(query.getBaseDate(), query.getSideTableDy(), query.getPlanVersionDy(), query.getRuleVersionDy(),
                query.getCalSetVersionDy(), fileDependent ? query.getAttFileVersionDy() : null);
    }

    /** The intersection of the given (non-null) validity ranges; null when it is empty or misses the base date. */
    private static Tuples.Tuple2<LocalDate, LocalDate> intersect(LocalDate baseDate, DynamicObject... versions) {
        LocalDate start = null;
        LocalDate end = null;
        for (DynamicObject version : versions) {
            if (version == null) {
                continue;
            }
            LocalDate bsed = WTCDateUtils.toLocalDate(version.getDate("bsed"));
            LocalDate bsled = WTCDateUtils.toLocalDate(version.getDate("bsled"));
            if (bsed != null && (start == null || bsed.isAfter(start))) {
                start = bsed;
            }
            if (bsled != null && (end == null || bsled.isBefore(end))) {
                end = bsled;
            }
        }
        if (start != null && end != null && start.isAfter(end)
                || baseDate != null && (start != null && baseDate.isBefore(start) || end != null && baseDate.isAfter(end))) {
            return null;
        }
        return new Tuples.Tuple2<>(start, end);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
