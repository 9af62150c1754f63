// Stand-in for the platform's leave rule operator: the vacation plan (wtp_vacationplan, assigned in field "vp"), its rule
// (wtp_varule, entry "entryentity" by "vatype", limit "limitscope"), base settings (wtp_vabaseset via "vabasesetid")
// and change settings (wtp_vachangeset via "vachangesetid").
package kd.wtc.wtbs.business.web.applybill.operatecore.va;

import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.common.enums.AttFileScheduleEnum;
import kd.wtc.wtbs.common.enums.bill.PlanSceneEnum;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillRuleField;

public class VaAutoOperator extends WtcAbstractUnityBillAutoOperator {

    public VaAutoOperator(UnifyBillInfoContext infoContext) {
        super(infoContext, AttFileScheduleEnum.VP, "wtp_vacationplan", PlanSceneEnum.VP, ruleField(),
                "vabasesetid", "wtp_vabaseset", "vachangesetid", "wtp_vachangeset");
    }

    private static BillRuleField ruleField() {
        BillRuleField field = new BillRuleField();
        field.setRuleEntityName("wtp_varule");
        field.setRuleInPlan("varule");
        field.setRuleCalEntryKeyName("entryentity");
        field.setLimitJsonKeyName("limitscope");
        field.setTypeKeyName("vatype");
        return field;
    }
}
