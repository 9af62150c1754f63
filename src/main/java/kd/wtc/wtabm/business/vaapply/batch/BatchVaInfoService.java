/*
 * Checks and fills the leave-information part of a batch leave application form. checkDateRule
 * runs its field rules in order and stops at the first message. After the field rules pass, it
 * runs checkBatchVaDateRange and then the maximum-entry check in BatchVaApplyService, each only
 * while the result is still a success. initEditVaInfoForm copies one entry row of a serialized
 * source bill into the edit form's model, using the name map from BatchVaPropertyHelper. It then
 * builds the time-range control's data from initVaInfoVo, which reads that same model back, so the
 * model must be filled first.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.Date;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.bill.batchbill.BillPropertyHelper;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * @Description: 批量新建请假申请单-请假信息 服务
 */
@SingletonBean
public class BatchVaInfoService implements BatchVaInfoConstants {
    private static final Log LOG = LogFactory.getLog(BatchVaInfoService.class);

    /**
     * 请假信息 字段规则校验
     * @param model 单据模型
     * @return 校验结果
     */
    public BillResponse checkDateRule(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity(true);
        long vaTypeId = dataEntity.getLong("vacationtype.id");
        String startMethod = dataEntity.getString("startmethod");
        String endMethod = dataEntity.getString("endmethod");
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        // Stays empty while no field rule fails; the first failing branch sets the only message,
        // so at most one field error is reported.
        String errorMsg = "";
        if (vaTypeId == 0) {
            errorMsg = VaKDStringHelper.vaTypeMustInput();
        } else if (WTCStringUtils.isEmpty(startMethod) || WTCStringUtils.isEmpty(endMethod) ||
                startDate == null || endDate == null) {
            errorMsg = VaKDStringHelper.vaTimePeriodMustInput();
        }else if(startDate.after(endDate) || (startDate.compareTo(endDate) == 0 &&
                vaStartEndAllHalfError(startMethod, endMethod))){
            errorMsg = VaKDStringHelper.vaTimePeriodValid();
        }else{
            DynamicObjectCollection vaInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isEmpty(vaInfoColl)) {
                errorMsg = BatchVaKDString.mustOneVaPerson();
            }
        }
        // Each later check runs only while the response is still a success, so the caller gets the
        // first failure: field rules, then date range, then entry count.
        BillResponse billResponse = BillResponse.emptyIsSuccess(errorMsg);
        if (billResponse.isSuccess()){
            billResponse = checkBatchVaDateRange(model);
        }
        if (billResponse.isSuccess()) {
            // The stored entry count is handed to the max-entry check, which compares it against
            // the model's rows.
            int hasCount = dataEntity.getInt("countvaentry");
            billResponse = BatchVaApplyService.INSTANCE.checkBatchVaMaxEntry(model, hasCount);
        }
        return billResponse;
    }

    /**
     * 开始时刻为 HALF_DOWN 且结束时刻为 HALF_UP 时，同一天内的时段不合法
     * @param startMethod 开始时刻
     * @param endMethod 结束时刻
     * @return true：不符合规则，false：该规则校验通过
     */
    private boolean vaStartEndAllHalfError(String startMethod, String endMethod) {
        return WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod)
                && WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod);
    }

    /**
     * 校验批量请假日期范围
     * @param model 单据模型
     * @return 校验结果
     */
    public BillResponse checkBatchVaDateRange(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity(true);
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        // Missing dates pass here; checkDateRule's required-field rule is what reports them.
        if (startDate == null || endDate == null) {
            return BillResponse.success();
        }
        Date maxVaDate = dataEntity.getDate("maxvadate");
        Date minVaDate = dataEntity.getDate("minvadate");
        // The checked span is widened to cover the stored minvadate and maxvadate, so existing
        // entries that fall outside the header dates still count toward the limit.
        if (minVaDate != null && minVaDate.compareTo(startDate) < 0) {
            startDate = minVaDate;
        }
        if (maxVaDate != null && maxVaDate.compareTo(endDate) > 0) {
            endDate = maxVaDate;
        }
        // The +1 makes the count include both end days. For example, header 10th to 12th with
        // minvadate 5th becomes 5th to 12th, which gives 7 + 1 = 8 days and fails if the
        // configured maximum is 7.
        int dateRange = WTCDateUtils.daysBetween(startDate, endDate)+1;
        String errorMsg = "";
        int maxDateRange = BatchBillUnifyService.getInstance().batchVaDateRange();
        if (dateRange > maxDateRange){
            errorMsg = BatchVaKDString.outMaxDateRange(maxDateRange);
        }
        return BillResponse.emptyIsSuccess(errorMsg);
    }

    /**
     * <p>初始化批量请假申请-请假信息 编辑界面
     *
     * @param view 界面视图
     **/
    public void initEditVaInfoForm(IFormView view){
        // 1.1 获取传递到编辑界面的数据
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Object entryCurrentRowIndexObj = formShowParameter.getCustomParam("entryCurrentRowIndex");
        // Without a row index there is nothing to copy, so the form is left as opened.
        if (entryCurrentRowIndexObj == null) {
            return;
        }
        // String.valueOf lets the parameter arrive either as a number or as text before it is
        // parsed.
        int entryCurrentRowInt = Integer.parseInt(String.valueOf(entryCurrentRowIndexObj));
        String billSourceDyStr = formShowParameter.getCustomParam("sourcedataentity");
        // The whole source bill arrives Base64-serialized; only the row at entryCurrentRowInt is
        // copied out of it below.
        DynamicObject billModelDy = (DynamicObject) SerializationUtils.deSerializeFromBase64(billSourceDyStr);
        IDataModel model = view.getModel();
        // 1.2 为模型里的各字段赋值
        model.beginInit();
        Map<String, String> vaInfoPropertyMap = BatchVaPropertyHelper.getVaInfoFromModelPropertyMap();
        BillPropertyHelper billPropertyHelper = new BillPropertyHelper(model, billModelDy, entryCurrentRowInt);
        billPropertyHelper.setPropertyMap(vaInfoPropertyMap);
        billPropertyHelper.setModelDataValue();
        model.updateCache();
        view.updateView("contentpanel");
        model.endInit();
        // 1.3 设置wtctimerange控件初始值
        CustomControl customControl = view.getControl("wtctimerange");
        // Called after the model is populated, because initVaInfoVo reads its dates, methods and
        // leave type from the model.
        VaInfoVo vaInfoVo = initVaInfoVo(view);
        WtcTimeRangeModel wtcTimeRangeModel = VaInfoService
                .initWtcTimeRangeModel(vaInfoVo, WtcTimeRangeTypeEnum.EDIT);
        customControl.setData(wtcTimeRangeModel);
    }

    /**
     * <p>获取界面上的请假信息数据
     *
     * @param view 界面视图
     * @return VaInfoVo
     **/
    public VaInfoVo initVaInfoVo(IFormView view){
        DynamicObject dataEntity = view.getModel().getDataEntity(true);
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setStartMethod(dataEntity.getString("startmethod"));
        vaInfoVo.setEndMethod(dataEntity.getString("endmethod"));
        vaInfoVo.setStartDate(dataEntity.getDate("startdate"));
        vaInfoVo.setEndDate(dataEntity.getDate("enddate"));
        vaInfoVo.setVacationType(dataEntity.getLong("vacationtype.id"));
        OperationStatus status = view.getFormShowParameter().getStatus();
        // Stays 0 in ADDNEW status or when there are no entry rows; otherwise it takes the
        // attendance file id of the first entry row only.
        long attFileBoId = 0;
        if (OperationStatus.ADDNEW != status) {
            DynamicObjectCollection entryEntityColl = dataEntity.getDynamicObjectCollection("entryentity");
            if (WTCCollections.isNotEmpty(entryEntityColl)) {
                DynamicObject dynamicObject = entryEntityColl.get(0);
                attFileBoId = dynamicObject.getLong("attfile.id");
            }
        }
        vaInfoVo.setAttFileBoid(attFileBoId);
        return vaInfoVo;
    }


}
