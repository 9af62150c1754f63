/*
 * Answers a batch of leave plan-and-rule queries, each made of an attendance file, a target date,
 * a leave type and a bill entry position. The query list becomes plan infos, which BillPlanService
 * fills with the plan valid on each date. These are paired by index with the queries to form rule
 * infos, which BillRuleService fills with the rule, its calculation entries and related versions.
 * The three lists stay aligned by index, and setResultToRequestParams relies on that to build one
 * response per query. Each response carries the effective start and end dates of the plan, the
 * rule and each calculation entry's base setting.
 */
package kd.wtc.wtabm.business.vaplan;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.history.util.HistoryEntityUtils;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleQuery;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleResp;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaRuleCalInfo;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.billservice.common.BillSetCommonService;
import kd.wtc.wtbs.business.web.billservice.plan.BillPlanService;
import kd.wtc.wtbs.business.web.billservice.rule.BillRuleService;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.billservice.BillDutyDatePlanInfo;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;
import kd.wtc.wtbs.common.model.billservice.BillSetSpiltRangeQuery;
import kd.wtc.wtbs.common.util.Tuples;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;

public class VaPlanQueryService {

    /**
     * A null or empty query list returns an empty list without touching either service.
     */
    public List<VaPlanRuleResp> getVaPlanAndRule(List<VaPlanRuleQuery> vaPlanRuleParams) {
        if (WTCCollections.isEmpty(vaPlanRuleParams)) {
            return new ArrayList<>(0);
        }
        // 1、放入BillPlanService查询方案
        List<BillDutyDatePlanInfo> billDutyDatePlanInfos = convertToBillPlanServiceParams(vaPlanRuleParams);
        BillPlanService billPlanService = BillPlanService.getInstance();
        // Must run before convertToBillRuleServiceParams, which copies each plan info's plan
        // object into the rule queries.
        billPlanService.fillPlanByAttFileAndDate(billDutyDatePlanInfos, AttFileScheduleEnum.VP, "wtp_vacationplan");

        // 2、放入BillRuleService查询明细和规则
        BillRuleService billRuleService = new BillRuleService();
        List<BillDutyDateRuleInfo> billDutyDateRuleInfos = convertToBillRuleServiceParams(billDutyDatePlanInfos, vaPlanRuleParams);

        // These names tell the rule service which entity, plan field, entry, limit-scope key and
        // type key to read for leave rules.
        BillRuleField field = new BillRuleField();
        field.setRuleEntityName("wtp_varule");
        field.setRuleInPlan("varule");
        field.setRuleCalEntryKeyName("entryentity");
        field.setLimitJsonKeyName("limitscope");
        field.setTypeKeyName("vatype");

        // Fills the rule infos in place; the rule, its calculation list and the attendance-file
        // version are read from them afterwards.
        billRuleService.fillRuleCalByRetrieval(billDutyDateRuleInfos, PlanSceneEnum.VP, field, true);

        // 3、构造结果
        return setResultToRequestParams(billDutyDatePlanInfos, billDutyDateRuleInfos, vaPlanRuleParams);
    }

    private List<BillDutyDatePlanInfo> convertToBillPlanServiceParams(List<VaPlanRuleQuery> vaPlanRuleParams) {
        // One plan info per query, in query order, so index i keeps pointing at query i.
        List<BillDutyDatePlanInfo> result = new ArrayList<>(vaPlanRuleParams.size());
        for (VaPlanRuleQuery vaPlanRuleParam : vaPlanRuleParams) {
            result.add(new BillDutyDatePlanInfo(vaPlanRuleParam.getAttFileBoId(), vaPlanRuleParam.getTargetDate()));
        }
        return result;
    }

    private List<BillDutyDateRuleInfo> convertToBillRuleServiceParams(List<BillDutyDatePlanInfo> billDutyDatePlanInfos, List<VaPlanRuleQuery> vaPlanRuleParams) {
        List<BillDutyDateRuleInfo> result = new ArrayList<>(billDutyDatePlanInfos.size());
        // Walks by the plan list's index, which matches the query list because each plan info was
        // built from one query.
        for (int index = 0; index < billDutyDatePlanInfos.size(); index++) {
            VaPlanRuleQuery ruleParam = vaPlanRuleParams.get(index);
            BillDutyDatePlanInfo billDutyDatePlanInfo = billDutyDatePlanInfos.get(index);
            BillDutyDateRuleInfo ruleInfo = new BillDutyDateRuleInfo(billDutyDatePlanInfo.getAttFileBoId(),
                    billDutyDatePlanInfo.getQueryDate(), billDutyDatePlanInfo.getPlanDy(), ruleParam.getVaTypeId());
            ruleInfo.setBillDy(ruleParam.getBillDy());
            ruleInfo.setEntryIndex(ruleParam.getEntryIndex());
            ruleInfo.setEntryKey(ruleParam.getEntryKey());
            result.add(ruleInfo);
        }
        return result;
    }

    private List<VaPlanRuleResp> setResultToRequestParams(List<BillDutyDatePlanInfo> billDutyDatePlanInfos, List<BillDutyDateRuleInfo> billDutyDateRuleInfos, List<VaPlanRuleQuery> vaPlanRuleParams) {
        // Plans are collected once, skipping missing ones, so the engine flag for every plan comes
        // from a single call.
        List<VaPlanRuleResp> respList = new ArrayList<>(vaPlanRuleParams.size());
        List<DynamicObject> engineQuery = new ArrayList<>(10);
        for (BillDutyDatePlanInfo billDutyDatePlanInfo : billDutyDatePlanInfos) {
            if (billDutyDatePlanInfo.getPlanDy() != null) {
                engineQuery.add(billDutyDatePlanInfo.getPlanDy());
            }
        }
        Map<Long, Boolean> planIdAndUseEngine = BillPlanService.getInstance().usePlanEngine(engineQuery);
        // Base-setting histories for all calculation entries are loaded in one batch, covering the
        // span of all query dates; the loop then picks the version for each date.
        DynamicObject[] hisBaseSet = getHisDyByCal("vabasesetid", "wtp_vabaseset", billDutyDateRuleInfos);
        for (int index = 0; index < vaPlanRuleParams.size(); index++) {
            // 防止越位
            if (index >= billDutyDateRuleInfos.size()) {
                break;
            }
            BillDutyDateRuleInfo billDutyDateRuleInfo = billDutyDateRuleInfos.get(index);
            if (billDutyDateRuleInfo == null) {
                continue;
            }

            VaPlanRuleResp vaPlanRuleResp = new VaPlanRuleResp(vaPlanRuleParams.get(index), billDutyDateRuleInfo.getPlanDy(), billDutyDateRuleInfo.getRuleDy(), billDutyDateRuleInfo.getRuleCalList());

            DynamicObject attFileVersionDy = billDutyDateRuleInfo.getAttFileVersionDy();
            DynamicObject planVersionDy = billDutyDateRuleInfo.getPlanDy();
            boolean usedEngine = false;
            if (planVersionDy != null) {
                usedEngine = planIdAndUseEngine.get(planVersionDy.getLong("id"));
            }
            // The engine flag is passed to the rule and base-setting range splits as the text
            // usedEngine, or as an empty string when there is no plan or the plan does not use the
            // engine.
            String engineCondition = usedEngine ? "usedEngine" : "";
            DynamicObject ruleVersionDy = billDutyDateRuleInfo.getRuleDy();

            // The side object is looked up by the same file and date among the plan infos; when
            // none is found, null is passed to the range splits.
            Optional<DynamicObject> sideDyOption = BillPlanService.getInstance().getSideDy(billDutyDatePlanInfos, billDutyDateRuleInfo.getAttFileBoId(), billDutyDateRuleInfo.getQueryDate());

            DynamicObject sideDy = sideDyOption.orElse(null);
            LocalDate baseDate = WTCDateUtils.toLocalDate(billDutyDateRuleInfo.getQueryDate());

            // 方案起止
            Tuples.Tuple2<LocalDate, LocalDate> planRange = BillSetCommonService.getInstance().splitHisPlanRange(attFileVersionDy, sideDy, planVersionDy, baseDate);
            // When the range is null or either end is null, the matching response date is left
            // unset.
            if (planRange != null) {
                if (planRange.item1 != null) {
                    vaPlanRuleResp.setPlanEffectStart(WTCDateUtils.toDate(planRange.item1));
                }
                if (planRange.item2 != null) {
                    vaPlanRuleResp.setPlanEffectEnd(WTCDateUtils.toDate(planRange.item2));
                }
            }
            // 规则起止
            Tuples.Tuple2<LocalDate, LocalDate> ruleRange = BillSetCommonService.getInstance().splitHisRuleRange(attFileVersionDy, sideDy, planVersionDy, engineCondition, ruleVersionDy, baseDate);
            if (ruleRange != null) {
                if (ruleRange.item1 != null) {
                    vaPlanRuleResp.setRuleEffectStart(WTCDateUtils.toDate(ruleRange.item1));
                }
                if (ruleRange.item2 != null) {
                    vaPlanRuleResp.setRuleEffectEnd(WTCDateUtils.toDate(ruleRange.item2));
                }
            }

            // 规则明细及其基础设置起止
            List<DynamicObject> ruleCalList = billDutyDateRuleInfo.getRuleCalList();
            List<VaRuleCalInfo> vaRuleCalInfos = new ArrayList<>(10);
            if (WTCCollections.isNotEmpty(ruleCalList)) {
                for (DynamicObject calDy : ruleCalList) {
                    VaRuleCalInfo vaRuleCalInfo = new VaRuleCalInfo();
                    // Picks from the batch-loaded history the base-setting version that applies to
                    // this entry's id on the query date.
                    DynamicObject baseSet = UnifyBillCommonHelper.getSeqHisDyByDate(HistoryEntityUtils.getDynamicObjectFieldId(calDy, "vabasesetid"), billDutyDateRuleInfo.getQueryDate(), Lists.newArrayList(hisBaseSet));
                    vaRuleCalInfo.setRuleEntryCalDy(calDy);
                    vaRuleCalInfo.setBaseSetDy(baseSet);

                    // Each calculation entry contributes its own limitscope, so entries of the
                    // same rule can get different base-setting ranges.
                    String limitCondition = calDy.getString("limitscope");
                    BillSetSpiltRangeQuery billSetSpiltRangeQuery = new BillSetSpiltRangeQuery();
                    billSetSpiltRangeQuery.setAttFileVersionDy(attFileVersionDy);
                    billSetSpiltRangeQuery.setSideTableDy(sideDy);
                    billSetSpiltRangeQuery.setPlanVersionDy(planVersionDy);
                    billSetSpiltRangeQuery.setEngineCondition(engineCondition);
                    billSetSpiltRangeQuery.setRuleVersionDy(ruleVersionDy);
                    billSetSpiltRangeQuery.setLimitCondition(limitCondition);
                    billSetSpiltRangeQuery.setCalSetVersionDy(baseSet);
                    billSetSpiltRangeQuery.setBaseDate(baseDate);

                    Tuples.Tuple2<LocalDate, LocalDate> rangeTime = BillSetCommonService.getInstance().splitHisBaseSet(billSetSpiltRangeQuery);
                    if (rangeTime != null) {
                        if (rangeTime.item1 != null) {
                            vaRuleCalInfo.setBaseSetEffectStart(WTCDateUtils.toDate(rangeTime.item1));
                        }
                        if (rangeTime.item2 != null) {
                            vaRuleCalInfo.setBaseSetEffectEnd(WTCDateUtils.toDate(rangeTime.item2));
                        }
                    }
                    vaRuleCalInfos.add(vaRuleCalInfo);
                }
            }

            // Set even when there are no calculation entries, in which case the response gets an
            // empty list.
            vaPlanRuleResp.setVaRuleCalInfos(vaRuleCalInfos);

            respList.add(vaPlanRuleResp);
        }

        return respList;

    }

    /**
     * Gathers the distinct ids stored under keyInCal across all calculation entries, skipping
     * entries without the field, and loads the history of queryEntity for those ids between the
     * earliest and latest query dates.
     */
    private DynamicObject[] getHisDyByCal(String keyInCal, String queryEntity, List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {
        Set<Long> allBaseSet = new HashSet<>(16);
        Tuples.Tuple2<Date, Date> minAndMax = minAndMax(billDutyDateRuleInfos);

        for (BillDutyDateRuleInfo billDutyDateRuleInfo : billDutyDateRuleInfos) {
            List<DynamicObject> ruleCalList = billDutyDateRuleInfo.getRuleCalList();
            if (ruleCalList == null || ruleCalList.size() <= 0) {
                continue;
            }
            for (DynamicObject dynamicObject : ruleCalList) {
                if (dynamicObject.get(keyInCal) != null) {
                    allBaseSet.add(WTCDynamicObjectUtils.getBaseDataId(dynamicObject, keyInCal));
                }
            }
        }
        return UnifyBillCommonHelper.getAllSeqHisDys(queryEntity, minAndMax.item1, minAndMax.item2, allBaseSet);

    }

    /**
     * min starts at the latest possible day and max at the earliest, so any real date replaces
     * them. For example, dates 3rd and 9th give (3rd, 9th). With no non-null dates, the pair is
     * returned unchanged, with min after max.
     */
    private Tuples.Tuple2<Date, Date> minAndMax(List<BillDutyDateRuleInfo> billDutyDateRuleInfos) {
        Date min = WTCDateUtils.getDayStart(WTCDateUtils.getMaxEndDate());
        Date max = WTCDateUtils.getDayStart(WTCDateUtils.getMinEndDate());
        for (BillDutyDateRuleInfo ruleInfo : billDutyDateRuleInfos) {
            Date queryDate = ruleInfo.getQueryDate();
            if (queryDate == null) {
                continue;
            }
            if (queryDate.before(min)) {
                min = queryDate;
            }
            if (queryDate.after(max)) {
                max = queryDate;
            }
        }
        return new Tuples.Tuple2<>(min, max);
    }
}
