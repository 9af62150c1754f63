// Stand-in for the platform's plan service: the plan of an attendance file on a date, read from the file's plan
// assignments (wtp_attfileschedule rows {attfile, bsed, bsled, <plan kind field, e.g. vp>} - the "side table") and the
// effective plan versions valid on that date.
package kd.wtc.wtbs.business.web.billservice.plan;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillPlanService {

    private static final BillPlanService INSTANCE = new BillPlanService();

    public static BillPlanService getInstance() {
        return INSTANCE;
    }

    /** Sets on each row the assignment row and the plan version valid on its date (both stay null when there is none). */
    public void fillPlanByAttFileAndDate(List<BillDutyDatePlanInfo> planInfos, AttFileScheduleEnum scheduleEnum, String planEntity) {
        if (planInfos == null || planInfos.isEmpty()) {
            return;
        }
        String planKey = scheduleEnum.name().toLowerCase(Locale.ROOT);
        Set<Long> attFileBoIds = planInfos.stream().map(BillDutyDatePlanInfo::getAttFileBoId).collect(Collectors.toSet());
        DynamicObject[] sides = new HRBaseServiceHelper("wtp_attfileschedule").query(new QFilter[]{new QFilter("attfile", "in", attFileBoIds)});
        Set<Long> planBoIds = Arrays.stream(sides).map(side -> side.getLong(planKey)).filter(id -> id != 0L).collect(Collectors.toSet());
        List<DynamicObject> planVersions = planBoIds.isEmpty() ? List.of() : Arrays.asList(new HRBaseServiceHelper(planEntity)
                .query(new QFilter[]{WTCHisServiceHelper.boQFilter(planBoIds), WTCHisServiceHelper.dataStatusValidQFilter()}));
        for (BillDutyDatePlanInfo planInfo : planInfos) {
            if (planInfo.getQueryDate() == null) {
                continue;
            }
            Date day = WTCDateUtils.getDayStart(planInfo.getQueryDate());
            Optional<DynamicObject> side = Arrays.stream(sides)
                    .filter(dy -> dy.getLong("attfile") == planInfo.getAttFileBoId() && dy.getLong(planKey) != 0L && covers(dy, day))
                    .findFirst();
            planInfo.setSideDy(side.orElse(null));
            planInfo.setPlanDy(side.map(dy -> UnifyBillCommonHelper.getSeqHisDyByDate(dy.getLong(planKey), day, planVersions)).orElse(null));
        }
    }

    /** Plan version id -> whether the plan uses the rule engine (plan field "useengine"). */
    public Map<Long, Boolean> usePlanEngine(List<DynamicObject> planDys) {
        Map<Long, Boolean> result = new HashMap<>(planDys.size());
        for (DynamicObject planDy : planDys) {
            result.put(planDy.getLong("id"), planDy.getBoolean("useengine"));
        }
        return result;
    }

    /** The assignment row found for the file on the date's day by fillPlanByAttFileAndDate. */
    public Optional<DynamicObject> getSideDy(List<BillDutyDatePlanInfo> planInfos, long attFileBoId, Date date) {
        if (date == null) {
            return Optional.empty();
        }
        Date day = WTCDateUtils.getDayStart(date);
        return planInfos.stream()
                .filter(info -> info.getAttFileBoId() == attFileBoId && info.getSideDy() != null && info.getQueryDate() != null
                        && WTCDateUtils.getDayStart(info.getQueryDate()).equals(day))
                .map(BillDutyDatePlanInfo::getSideDy)
                .findFirst();
    }

    private static boolean covers(DynamicObject dy, Date day) {
        Date bsed = dy.getDate("bsed");
        Date bsled = dy.getDate("bsled");
        return (bsed == null || !bsed.after(day)) && (bsled == null || !bsled.before(day));
    }
}
