// Stand-in for the platform's rule service: for each plan row, the rule version valid on its date (the rule boid is a
// field of the plan), the rule entries of the wanted type (0 = every type) whose limit scope admits the attendance
// file as it stands on that date, and the attendance file version (wtp_attfilebase) valid on that date.
package kd.wtc.wtbs.business.web.billservice.rule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.billservice.BillDutyDateRuleInfo;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;

public class BillRuleService {

    /** matchLimit: keep only rule entries whose limit scope admits the file (an empty scope admits every file). */
    public void fillRuleCalByRetrieval(List<BillDutyDateRuleInfo> ruleInfos, PlanSceneEnum planScene, BillRuleField field, boolean matchLimit) {
        List<BillDutyDateRuleInfo> infos = ruleInfos.stream().filter(Objects::nonNull).collect(Collectors.toList());
        if (infos.isEmpty()) {
            return;
        }
        Set<Long> attFileBoIds = infos.stream().map(BillDutyDateRuleInfo::getAttFileBoId).collect(Collectors.toSet());
        List<DynamicObject> attFileVersions = Arrays.asList(new HRBaseServiceHelper("wtp_attfilebase")
                .query(new QFilter[]{WTCHisServiceHelper.boQFilter(attFileBoIds)}));
        Set<Long> ruleBoIds = infos.stream().filter(info -> info.getPlanDy() != null)
                .map(info -> info.getPlanDy().getLong(field.getRuleInPlan())).filter(id -> id != 0L).collect(Collectors.toSet());
        List<DynamicObject> ruleVersions = ruleBoIds.isEmpty() ? List.of() : Arrays.asList(new HRBaseServiceHelper(field.getRuleEntityName())
                .query(new QFilter[]{WTCHisServiceHelper.boQFilter(ruleBoIds), WTCHisServiceHelper.dataStatusValidQFilter()}));
        IAttfileLimitScopeService limitScopeService = WTCAppContextHelper.getBean(AttfileLimitScopeServiceImpl.class);
        for (BillDutyDateRuleInfo info : infos) {
            info.setAttFileVersionDy(UnifyBillCommonHelper.getSeqHisDyByDate(info.getAttFileBoId(), info.getQueryDate(), attFileVersions));
            AttfileLimitScope fileOnDate = new AttfileLimitScope();
            fileOnDate.setAttFileBoId(info.getAttFileBoId());
            fileOnDate.setAttFileVersion(info.getAttFileVersionDy());
            DynamicObject planDy = info.getPlanDy();
            DynamicObject ruleDy = planDy == null ? null
                    : UnifyBillCommonHelper.getSeqHisDyByDate(planDy.getLong(field.getRuleInPlan()), info.getQueryDate(), ruleVersions);
            info.setRuleDy(ruleDy);
            List<DynamicObject> ruleCalList = new ArrayList<>();
            if (ruleDy != null) {
                for (DynamicObject ruleCal : ruleDy.getDynamicObjectCollection(field.getRuleCalEntryKeyName())) {
                    if (info.getTypeId() != 0L && ruleCal.getLong(field.getTypeKeyName()) != info.getTypeId()) {
                        continue;
                    }
                    String limitScope = ruleCal.getString(field.getLimitJsonKeyName());
                    if (matchLimit && limitScope != null && !limitScope.isEmpty()
                            && !limitScopeService.matchLimit(fileOnDate, limitScope)) {
                        continue;
                    }
                    ruleCalList.add(ruleCal);
                }
            }
            info.setRuleCalList(ruleCalList);
        }
    }
}
