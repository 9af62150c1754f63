// Stand-in for the platform's rule operator of a bill kind: per attendance file and date, the plan's rule version,
// the rule entry of a type, and the base setting and change setting versions that entry names. The maps are keyed by
// each day (day start) from the start's day to the end's day and by the exact start and end; a date with nothing
// found has no key.
package kd.wtc.wtbs.business.web.applybill.operatecore.extend;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.billservice.rule.BillRuleService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class WtcAbstractUnityBillAutoOperator extends WtcAbstractUnityBillOperator {

    private final AttFileScheduleEnum scheduleEnum;
    private final String planEntity;
    private final PlanSceneEnum planScene;
    private final BillRuleField ruleField;
    private final String baseSetKey;
    private final String baseSetEntity;
    private final String changeSetKey;
    private final String changeSetEntity;

    /** baseSetKey/changeSetKey: rule entry fields naming the base setting / change setting boid. */
    protected WtcAbstractUnityBillAutoOperator(UnifyBillInfoContext infoContext, AttFileScheduleEnum scheduleEnum, String planEntity,
                                               PlanSceneEnum planScene, BillRuleField ruleField, String baseSetKey,
                                               String baseSetEntity, String changeSetKey, String changeSetEntity) {
        super(infoContext);
        this.scheduleEnum = scheduleEnum;
        this.planEntity = planEntity;
        this.planScene = planScene;
        this.ruleField = ruleField;
        this.baseSetKey = baseSetKey;
        this.baseSetEntity = baseSetEntity;
        this.changeSetKey = changeSetKey;
        this.changeSetEntity = changeSetEntity;
    }

    /** The rule version of the file's plan on each date. */
    public Map<Date, DynamicObject> getRuleDy(long attFileBoId, Date startDate, Date endDate) {
        Map<Date, DynamicObject> result = new LinkedHashMap<>();
        resolve(attFileBoId, startDate, endDate, 0L).forEach((date, info) -> {
            if (info.getRuleDy() != null) {
                result.put(date, info.getRuleDy());
            }
        });
        return result;
    }

    /** The rule entry of the type on each date (the first when several admit the file). */
    public Map<Date, DynamicObject> getRuleCalDy(long attFileBoId, Date startDate, Date endDate, long typeId) {
        Map<Date, DynamicObject> result = new LinkedHashMap<>();
        if (typeId == 0L) {
            return result;
        }
        resolve(attFileBoId, startDate, endDate, typeId).forEach((date, info) -> {
            if (!info.getRuleCalList().isEmpty()) {
                result.put(date, info.getRuleCalList().get(0));
            }
        });
        return result;
    }

    /** The base setting version named by the type's rule entry, valid on each date. */
    public Map<Date, DynamicObject> getBaseSetDy(long attFileBoId, Date startDate, Date endDate, long typeId) {
        return getSetDy(getRuleCalDy(attFileBoId, startDate, endDate, typeId), baseSetKey, baseSetEntity);
    }

    /** The change setting version named by the type's rule entry, valid on each date. */
    public Map<Date, DynamicObject> getChangeSetDy(long attFileBoId, Date startDate, Date endDate, long typeId) {
        return getSetDy(getRuleCalDy(attFileBoId, startDate, endDate, typeId), changeSetKey, changeSetEntity);
    }

    /** Every version, in any data status, of the rules of every plan ever assigned to the file. */
    public List<DynamicObject> getAllRule(long attFileBoId) {
        String planKey = scheduleEnum.name().toLowerCase(Locale.ROOT);
        Set<Long> planBoIds = Arrays.stream(new HRBaseServiceHelper("wtp_attfileschedule")
                        .query(new QFilter[]{new QFilter("attfile", "=", attFileBoId)}))
                .map(side -> side.getLong(planKey)).filter(id -> id != 0L).collect(Collectors.toSet());
        if (planBoIds.isEmpty()) {
            return new ArrayList<>();
        }
        Set<Long> ruleBoIds = Arrays.stream(new HRBaseServiceHelper(planEntity).query(new QFilter[]{WTCHisServiceHelper.boQFilter(planBoIds)}))
                .map(plan -> plan.getLong(ruleField.getRuleInPlan())).filter(id -> id != 0L).collect(Collectors.toSet());
        if (ruleBoIds.isEmpty()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(new HRBaseServiceHelper(ruleField.getRuleEntityName())
                .query(new QFilter[]{WTCHisServiceHelper.boQFilter(ruleBoIds)})));
    }

    private Map<Date, DynamicObject> getSetDy(Map<Date, DynamicObject> ruleCals, String setKey, String setEntity) {
        Map<Date, DynamicObject> result = new LinkedHashMap<>();
        Set<Long> setBoIds = ruleCals.values().stream().map(ruleCal -> ruleCal.getLong(setKey)).filter(id -> id != 0L)
                .collect(Collectors.toSet());
        if (setBoIds.isEmpty()) {
            return result;
        }
        Date min = Collections.min(ruleCals.keySet());
        Date max = Collections.max(ruleCals.keySet());
        List<DynamicObject> versions = Arrays.asList(UnifyBillCommonHelper.getAllSeqHisDys(setEntity, min, max, setBoIds));
        ruleCals.forEach((date, ruleCal) -> {
            DynamicObject version = UnifyBillCommonHelper.getSeqHisDyByDate(ruleCal.getLong(setKey), date, versions);
            if (version != null) {
                result.put(date, version);
            }
        });
        return result;
    }

    /** Date -> the plan, rule and rule entries (of the type; 0 = all) of the file on that date. */
    private Map<Date, BillDutyDateRuleInfo> resolve(long attFileBoId, Date startDate, Date endDate, long typeId) {
        Map<Date, BillDutyDateRuleInfo> result = new LinkedHashMap<>();
        if (startDate == null || endDate == null) {
            return result;
        }
        Set<Date> dates = new LinkedHashSet<>();
        dates.add(new Date(startDate.getTime()));
        dates.addAll(WTCDateUtils.getDateRange(startDate, endDate));
        dates.add(new Date(endDate.getTime()));
        List<BillDutyDatePlanInfo> planInfos = dates.stream().map(date -> new BillDutyDatePlanInfo(attFileBoId, date))
                .collect(Collectors.toList());
        BillPlanService.getInstance().fillPlanByAttFileAndDate(planInfos, scheduleEnum, planEntity);
        List<BillDutyDateRuleInfo> ruleInfos = planInfos.stream()
                .map(plan -> new BillDutyDateRuleInfo(attFileBoId, plan.getQueryDate(), plan.getPlanDy(), typeId))
                .collect(Collectors.toList());
        new BillRuleService().fillRuleCalByRetrieval(ruleInfos, planScene, ruleField, true);
        for (BillDutyDateRuleInfo ruleInfo : ruleInfos) {
            result.put(ruleInfo.getQueryDate(), ruleInfo);
        }
        return result;
    }
}
