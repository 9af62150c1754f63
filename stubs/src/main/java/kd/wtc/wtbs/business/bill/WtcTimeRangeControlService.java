// Stand-in for the platform's time-range control service: gives the control the apply-time type and the
// time step of the chosen type record, and the tip shown when a time type is not allowed.
package kd.wtc.wtbs.business.bill;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;

public class WtcTimeRangeControlService {

    private static final WtcTimeRangeControlService INSTANCE = new WtcTimeRangeControlService();

    public static WtcTimeRangeControlService getInstance() {
        return INSTANCE;
    }

    public String getDisableTip(String billName) {
        return ResManager.loadKDString("{0}不允许选择该时间类型。", "WtcTimeRangeControlService_0", "wtc-wtbs-business", billName);
    }

    public void setApplyTimeTypeData(ApplyTimeTypeParam param, WtcTimeRangeArgsModel args) {
        args.setDisableTip(param.getDisableTip());
        DynamicObject type = new HRBaseServiceHelper(param.getEntity()).loadSingle(param.getTypeId());
        if (type != null) {
            args.setApplyTimeType(type.getString(param.getApplyTimeTypeField()));
            args.setJumpStep(type.getInt(param.getJumpStepField()));
        }
    }
}
