/*
 * Supports the batch leave application form. It opens the leave-info modal and copies the first
 * sub-entry of each leave-info row into that row's display fields. It recomputes the person count
 * and leave-time totals, and groups leave time by type and unit into summary labels. It also
 * validates the bill and caps the number of rows. Other methods zero out an invalidated row,
 * assign ids to new rows before save, and rebuild the leave-time text after a header date change.
 * The two public fill methods do their writes between beginInit and endInit on the view's model,
 * and each takes a row index or a negative value for all rows.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Label;
import kd.bos.id.ID;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.common.batch.BatchVaTimeVo;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.proxy.Joiner;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * @Description 批量请假申请单业务逻辑类
 */
@SingletonBean
public class BatchVaApplyService extends HRBaseServiceHelper {

    /**
     * Shared instance; this service is bound to the same form as BatchVaApplyHelper.
     */
    public static BatchVaApplyService INSTANCE = new BatchVaApplyService();

    public BatchVaApplyService() {
        super("wtabm_batchvaapply");
    }

    /**
     * 获取请假信息的弹框
     * @param isEdit，true 编辑，false 新增
     * @return
     */
    public FormShowParameter getBatchVaInfoForm(boolean isEdit) {
        // Builds a modal show parameter for the leave-info form, in EDIT status when isEdit is
        // true and ADDNEW otherwise; the caller is responsible for showing it.
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_batchvainfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        if (isEdit) {
            formShowParameter.setStatus(OperationStatus.EDIT);
        } else {
            formShowParameter.setStatus(OperationStatus.ADDNEW);
        }
        return formShowParameter;
    }

    /**
     * 填充请假信息明细到模型中，为了兼容新增
     * 通过entryCurrentIndex获取需要填充明细那一行，如果没有传递，那么则全表填充
     * @param view
     * @param entryCurrentIndex 当前行
     */
    public void fillVaEntryInfo(IFormView view, int entryCurrentIndex) {
        IDataModel model = view.getModel();
        // Writes happen inside beginInit/endInit, so both branches below must reach endInit; the
        // single-row branch calls it before its early return.
        model.beginInit();
        DynamicObjectCollection entryColl = model.getEntryEntity("entryentity");
        // A negative or out-of-range index falls through to filling every row, e.g. index 5 on a
        // 3-row grid fills all 3 rows.
        if (entryCurrentIndex >= 0 && entryColl.size() > entryCurrentIndex) {
            DynamicObject entryDy = entryColl.get(entryCurrentIndex);
            fillVaEntryInfo(entryDy);
            model.endInit();
            return;
        }
        for (DynamicObject entryDy : entryColl) {
            //全表填充
            fillVaEntryInfo(entryDy);
        }
        model.endInit();
    }

    /**
     * 请假业务开始时间、结束时间、假期类型、填充申请时间
     * 申请时间按时间单位取申请时间天或申请时间小时字段
     * @param entryDy
     */
    private void fillVaEntryInfo(DynamicObject entryDy) {
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("subentryentity");
        // Rows without a sub-entry are left unchanged; only the first sub-entry is ever copied.
        if (WTCCollections.isEmpty(subEntryColl)) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);
        //开始时间、结束时间、假期类型、申请时间
        Date startDate = subEntryDy.getDate("entrystartdate");
        Date endDate = subEntryDy.getDate("entryenddate");
        String startMethod = subEntryDy.getString("entrystartmethod");
        String endMethod = subEntryDy.getString("entryendmethod");
        StartTimeVo startTimeVo = new StartTimeVo(startDate, startMethod);
        EndTimeVo endTimeVo = new EndTimeVo(endDate, endMethod);
        // Start and end are stored as JSON of StartTimeVo and EndTimeVo, each pairing a date with
        // its start or end method.
        entryDy.set("startdatestr", JSON.toJSONString(startTimeVo));
        entryDy.set("enddatestr", JSON.toJSONString(endTimeVo));

        String unit = subEntryDy.getString("entryunit");
        // Applied time is taken from the day field when the unit equals the DATE code, and from
        // the hour field for any other unit, including null.
        entryDy.set("applytime", StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, unit) ? subEntryDy.get("entryvatimeday") : subEntryDy.get("entryvatimehour"));

        //人员信息
        DynamicObject attFileF7 = entryDy.getDynamicObject("attfilebasef7");
        // The attendance file F7 must be set here; its attperson goes to personid, and its boid
        // fills both attfile and attfile_id.
        entryDy.set("personid", attFileF7.get("attperson"));
        entryDy.set("attfile", attFileF7.get("boid"));
        entryDy.set("attfile_id", attFileF7.get("boid"));
        //假期类型
        DynamicObjectCollection vaTypeColl = entryDy.getDynamicObjectCollection("vacationtypelist");
        DynamicObject dynamicObject;
        // An empty vacationtypelist gets a new row; otherwise its first row's fbasedataid is
        // overwritten, so the first slot always holds the sub-entry's vacation type.
        if (WTCCollections.isEmpty(vaTypeColl)) {
            dynamicObject = vaTypeColl.addNew();
        } else {
            dynamicObject = vaTypeColl.get(0);
        }
        dynamicObject.set("fbasedataid", subEntryDy.get("entryvacationtype"));
    }

    /**
     * 填充假期明细中名称、时间和时间单位的显示字段到批量请假单的假期明细
     * @param view
     * @param currentIndex，值为负数，则全表填充
     */
    public void fillVaEntryDateInfo(IFormView view, int currentIndex) {
        // Same row selection as fillVaEntryInfo, but the row index is passed on because values are
        // written through model.setValue per row.
        IDataModel model = view.getModel();
        model.beginInit();
        DynamicObjectCollection entryColl = model.getEntryEntity("entryentity");
        if (currentIndex >= 0 && entryColl.size() > currentIndex) {
            DynamicObject entryDy = entryColl.get(currentIndex);
            fillVaEntryDateInfo(model, entryDy, currentIndex);
            model.endInit();
            return;
        }
        for (int idx = 0; idx < entryColl.size(); idx++) {
            //全表填充
            DynamicObject entryDy = entryColl.get(idx);
            fillVaEntryDateInfo(model, entryDy, idx);
        }
        model.endInit();
    }

    /**
     * 填充假期明细中名称、时间和时间单位的显示字段到批量请假单的假期明细
     * @param model
     * @param entryDy
     */
    private void fillVaEntryDateInfo(IDataModel model,  DynamicObject entryDy, int currentIndex) {
        DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("subentryentity");
        // Rows without a sub-entry get no display values.
        if (WTCCollections.isEmpty(subEntryColl)) {
            return;
        }
        DynamicObject subEntryDy = subEntryColl.get(0);
        //开始时间、结束时间、假期类型
        String startMethod = subEntryDy.getString("entrystartmethod");
        String endMethod = subEntryDy.getString("entryendmethod");
        Date startDate = subEntryDy.getDate("entrystartdate");
        Date endDate = subEntryDy.getDate("entryenddate");
        String startDateStr, endDateStr;
        // The start method alone picks the format for both dates. DAY shows the date only, and
        // CUSTOM shows the full date-time. Any other value is treated as half-day: each date is
        // followed by a first-half or second-half label.
        if (HRStringUtils.equalsIgnoreCase(startMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate);
            endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate);
        } else if (HRStringUtils.equalsIgnoreCase(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            //自定义时间
            startDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(startDate);
            endDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(endDate);
        } else {
            //上午或者下午
            String startMethodStr = HRStringUtils.equalsIgnoreCase(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05",
                    "wtc-wtabm-business") : ResManager.loadKDString("下半天", "VaApplyService_06",
                    "wtc-wtabm-business");
            // The end label is chosen from endMethod on its own: HALF_UP gives the first-half
            // label and any other value gives the second half. So start HALF_UP with end HALF_DOWN
            // shows the first half on the start and the second half on the end.
            String endMethodStr = HRStringUtils.equalsIgnoreCase(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05",
                    "wtc-wtabm-business") : ResManager.loadKDString("下半天", "VaApplyService_06",
                    "wtc-wtabm-business");
            startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(startDate) + " " + startMethodStr;
            endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(endDate) + " " + endMethodStr;
        }

        // The row index targets the grid row being filled, not the currently focused one.
        model.setValue("startdateshowstr", startDateStr, currentIndex);
        model.setValue("enddateshowstr", endDateStr, currentIndex);

        // 申请时长
        BigDecimal applyTime = entryDy.getBigDecimal("applytime");
        if (applyTime != null) {
            // Applied time is rewritten rounded to two decimals, e.g. 1.005 becomes 1.01; a null
            // value leaves the cell as it was.
            model.setValue("applytime", applyTime.setScale(2, RoundingMode.HALF_UP), currentIndex);
        }
        // 姓名
        Object attFileName = entryDy.get("attfilebasef7.textname");
        // The name is read through the F7's textname property path and may be null if the F7 is
        // empty.
        model.setValue("attfilename", attFileName, currentIndex);
    }

    /**
     * 刷新请假信息统计
     * @param view
     */
    public void refreshVaInfoSummary(IFormView view) {
        // Statistics run first and write countperson into the model, so the person count read
        // below is the freshly computed one.
        List<BatchVaTimeVo> vaTimeVos = statVaPersonAndTime(view);
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity(true);
        // Either label may be absent from the page; a missing person label is simply skipped.
        Label countPersonLbl = view.getControl("labelsumperson");
        //如果标签不为null，则刷新标签文本
        if (countPersonLbl != null) {
            int countPerson = dataEntity.getInt("countperson");
            countPersonLbl.setText(BatchVaKDString.totalPersonLbl(countPerson));
        }
        Label sumVaTimeLbl = view.getControl("labelsumtime");
        // Without the time label the method returns before flexvasummary is refreshed, so the
        // person label change is not pushed by this method.
        if (sumVaTimeLbl == null) {
            return;
        }
        // No row with a sub-entry yields "-".
        if (WTCCollections.isEmpty(vaTimeVos)) {
            sumVaTimeLbl.setText("-");
        } else {
            //二级Map结构 Map<请假类型, Map<时间单位, List<明细数据>>>
            Map<String, Map<String, List<BatchVaTimeVo>>> groupByVaTypeMap = Maps.newHashMapWithExpectedSize(8);
            for (BatchVaTimeVo vaTimeVo : vaTimeVos) {
                String vaTypeName = vaTimeVo.getVacationTypeName();
                Map<String, List<BatchVaTimeVo>> byUnitMap = groupByVaTypeMap.computeIfAbsent(vaTypeName,
                        item -> new HashMap<>(4));
                String unit = vaTimeVo.getVaTimeUnit();
                List<BatchVaTimeVo> vaTimes = byUnitMap.computeIfAbsent(unit, item ->
                        new ArrayList<>(16));
                vaTimes.add(vaTimeVo);
            }
            List<String> vaTimeDescList = new ArrayList<>(groupByVaTypeMap.size());
            String twoBlankSpace = "&nbsp;&nbsp;";
            for (Map.Entry<String, Map<String, List<BatchVaTimeVo>>> entry : groupByVaTypeMap.entrySet()) {
                String vaTypeName = entry.getKey();
                Map<String, List<BatchVaTimeVo>> byUnitMap = entry.getValue();
                // DATE is the default unit used when a type mixes units.
                String unit = BaseSetTimeUnitEnum.DATE.code;
                //假期下只有一个时间单位时按该单位统计
                BigDecimal sumVaTime = BigDecimal.ZERO;
                // A single unit is summed in that unit: the day field for the DATE code, the hour
                // field otherwise.
                if (byUnitMap.size() == 1) {
                    for (Map.Entry<String, List<BatchVaTimeVo>> unitEntry : byUnitMap.entrySet()) {
                        List<BatchVaTimeVo> vaTimes = unitEntry.getValue();
                        unit = unitEntry.getKey();
                        sumVaTime = sumVaTime(vaTimes, BaseSetTimeUnitEnum.DATE.code.equals(unit));
                        break;
                    }
                } else {
                    //每一种假期下存在有两个时间单位时
                    List<BatchVaTimeVo> vaTimes = new ArrayList<>(byUnitMap.size());
                    for (Map.Entry<String, List<BatchVaTimeVo>> unitEntry : byUnitMap.entrySet()) {
                        vaTimes.addAll(unitEntry.getValue());
                    }
                    sumVaTime = sumVaTime(vaTimes, true);
                }
                // Each part is the type name, two non-breaking spaces, the two-decimal sum, two
                // more spaces and the localized unit name.
                String vaTimeDesc = vaTypeName
                        + twoBlankSpace
                        + sumVaTime
                        + twoBlankSpace
                        + BaseSetTimeUnitEnum.getLocalName(unit);
                vaTimeDescList.add(vaTimeDesc);
            }
            if (WTCCollections.isNotEmpty(vaTimeDescList)) {
                // Parts are joined with the common separator symbol; their order follows HashMap
                // iteration and is not fixed.
                String vaTimeDesc = Joiner.on(WTCSymbolMultiLanguageUtil.getCommonSymbol()).join(vaTimeDescList);
                sumVaTimeLbl.setText(vaTimeDesc);
            }
        }
        view.updateView("flexvasummary");
    }

    //统计涉及人员和请假时间
    private List<BatchVaTimeVo> statVaPersonAndTime(IFormView view) {
        AbstractFormDataModel model = (AbstractFormDataModel) view.getModel();
        DynamicObjectCollection entryColl = model.getEntryEntity("entryentity");
        // A set is used so a person with several rows is counted once.
        Set<Long> attFileIds = Sets.newHashSetWithExpectedSize(entryColl.size());
        //请假总天数与请假总时间
        BigDecimal totalVaTimeDay = BigDecimal.ZERO;
        BigDecimal totalVaTimeHour = BigDecimal.ZERO;
        List<BatchVaTimeVo> vaTimeVos = new ArrayList<>(16);
        for (DynamicObject entryDy : entryColl) {
            DynamicObjectCollection subEntryColl = entryDy.getDynamicObjectCollection("subentryentity");
            if (WTCCollections.isEmpty(subEntryColl)) {
                continue;
            }
            DynamicObject subEntryDy = subEntryColl.get(0);
            BigDecimal vaTimeDay = subEntryDy.getBigDecimal("entryvatimeday");
            BigDecimal vaTimeHour = subEntryDy.getBigDecimal("entryvatimehour");
            String unit = subEntryDy.getString("entryunit");
            // The field for the row's unit must be non-null here, or the comparison below throws.
            BigDecimal vaTime = StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, unit) ? vaTimeDay : vaTimeHour;
            // Only rows with a positive time in their own unit count as involved persons. A row
            // with unit hour and 0 hours adds no person, but its values still join the totals.
            if (vaTime.compareTo(BigDecimal.ZERO) > 0) {
                //统计涉及人员
                long attFileId = WTCDynamicObjectUtils.getBaseDataId(entryDy, "attfile");
                attFileIds.add(attFileId);
            }
            //累加请假总天数与请假总时间
            totalVaTimeDay = totalVaTimeDay.add(vaTimeDay);
            totalVaTimeHour = totalVaTimeHour.add(vaTimeHour);
            // One BatchVaTimeVo is recorded per row that has a sub-entry, carrying both time
            // fields plus the unit for later grouping.
            vaTimeVos.add(new BatchVaTimeVo(
                    subEntryDy.getLong("entryvacationtype.id"),
                    subEntryDy.getString("entryvacationtype.name"),
                    vaTimeDay,
                    vaTimeHour,
                    unit
            ));
        }
        // The header fields are set here, before refreshVaInfoSummary reads countperson.
        model.setValue("countperson", attFileIds.size());
        model.setValue("totaltimeinday", totalVaTimeDay);
        model.setValue("totaltimeinhour", totalVaTimeHour);
        model.endInit();
        return vaTimeVos;
    }

    /**
     * 统计时长
     *
     * @param vaTimes
     * @param byDay true-按日统计，否则按时统计
     * @return
     */
    private BigDecimal sumVaTime(List<BatchVaTimeVo> vaTimes, boolean byDay) {
        BigDecimal sum = BigDecimal.ZERO;
        for (BatchVaTimeVo vaTimeVo : vaTimes) {
            // The flag picks day or hour values for every item, and the sum is rounded half-up to
            // two decimals, e.g. 0.333 + 0.333 gives 0.67.
            if (byDay) {
                sum = sum.add(vaTimeVo.getVaTimeDay());
            } else {
                sum = sum.add(vaTimeVo.getVaTimeHour());
            }
        }
        //保持两位小数有效
        return sum.setScale(2, RoundingMode.HALF_UP);
    }

    /**
     * 检查批量请假单假期明细的最大数量
     * @param model
     * @param hasCount，当前页面已存在的假期明细行数
     * @return 超过最大记录数时返回失败及提示信息，否则返回成功
     */
    public BillResponse checkBatchVaMaxEntry(IDataModel model, int hasCount) {
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection vaInfoEntryColl = dataEntity.getDynamicObjectCollection("entryentity");
        // The limit comes from the shared batch-bill configuration.
        int batchVaMaxEntry = BatchBillUnifyService.getInstance().batchVaMaxEntry();
        String errorMsg = "";
        // Fails only when existing rows plus hasCount exceed the maximum. With a maximum of 100,
        // 95 + 10 fails, while 95 + 5 passes.
        if (vaInfoEntryColl.size() + hasCount > batchVaMaxEntry) {
            errorMsg = BatchVaKDString.outMaxCountEntry(batchVaMaxEntry);
        }
        // An empty message yields success; a non-empty one yields failure carrying that message.
        return BillResponse.emptyIsSuccess(errorMsg);
    }

    /**
     * 失效处理
     * @param model
     * @param entry
     * @param focusRowIndex
     */
    public void loseEfficacyEntry(IDataModel model, DynamicObject entry, Integer focusRowIndex) {
        DynamicObjectCollection subEntries = entry.getDynamicObjectCollection("subentryentity");
        // Every sub-entry, not just the first, has its day and hour times zeroed.
        if (!subEntries.isEmpty()) {
            for (DynamicObject subEntry : subEntries) {
                subEntry.set("entryvatimeday", 0);
                subEntry.set("entryvatimehour", 0);
            }
        }
        // The row at focusRowIndex then shows zero applied time and is flagged isnotleave.
        model.setValue("applytime", 0, focusRowIndex);
        model.setValue("isnotleave", true, focusRowIndex);
    }

    /**
     * 检查业务规则校验，批量请假单业务规则校验包括：
     * 1.组织、管理组织必填
     * 2.至少存在一条请假信息
     *
     * @param dataEntity 批量请假单DynamicObject
     * @return
     */
    public BillResponse checkDataRule(DynamicObject dataEntity) {
        // Checks run in order (org, then adminorg, then leave-info rows) and stop at the first
        // failure, so only one message is ever returned.
        DataEntityPropertyCollection properties = dataEntity.getDataEntityType().getProperties();
        String errorMsg = "";
        BillResponse billResponse = BillResponse.success();
        //组织检验
        Object org = dataEntity.get("org");
        if (org == null) {
            // The message is built from the property's display name, so it follows the field's
            // label in the metadata.
            IDataEntityProperty property = properties.get("org");
            errorMsg = MessageFormat.format(BatchBillKDString.mustInputAsk(), property.getDisplayName());
            billResponse = BillResponse.emptyIsSuccess(errorMsg);
        }
        if (billResponse.isSuccess()) {
            Object adminOrg = dataEntity.get("adminorg");
            if (adminOrg == null) {
                IDataEntityProperty property = properties.get("adminorg");
                errorMsg = MessageFormat.format(BatchBillKDString.mustInputAsk(), property.getDisplayName());
                billResponse = BillResponse.emptyIsSuccess(errorMsg);
            }
        }
        //请假信息检验
        if (billResponse.isSuccess()) {
            DynamicObjectCollection vaInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
            // A bill without any leave-info row fails.
            if (WTCCollections.isEmpty(vaInfoColl)) {
                errorMsg = BatchVaKDString.pleaseInputVaInfo();
                billResponse = BillResponse.emptyIsSuccess(errorMsg);
            }
        }
        return billResponse;
    }

    /**
     * 为id为空的请假信息分录及其第一条子分录生成id
     * @param batchVaDy 批量请假单DynamicObject
     */
    public void fillEntryId(DynamicObject batchVaDy) {
        // A null bill is ignored.
        if (batchVaDy == null){
            return;
        }
        DynamicObjectCollection vaInfoEntryColl = batchVaDy.getDynamicObjectCollection("entryentity");
        // Rows whose id is 0 are treated as new and need an id.
        List<DynamicObject> emptyIdEntries = vaInfoEntryColl.stream().filter(item -> item.getLong("id") == 0L).collect(Collectors.toList());
        if (WTCCollections.isNotEmpty(emptyIdEntries)) {
            // 子分录id为空时沿用所属分录的新id
            long[] ids = ID.genLongIds(emptyIdEntries.size());
            for (int index = 0; index < emptyIdEntries.size(); index++) {
                DynamicObject vaInfoEntryDy = emptyIdEntries.get(index);
                vaInfoEntryDy.set("id", ids[index]);
                DynamicObjectCollection subEntryEntityColl = vaInfoEntryDy.getDynamicObjectCollection("subentryentity");
                if (WTCCollections.isNotEmpty(subEntryEntityColl)) {
                    DynamicObject subEntryEntity = subEntryEntityColl.get(0);
                    // Only the first sub-entry is checked; any further sub-entries keep their
                    // current id.
                    if (subEntryEntity.getLong("id") == 0L) {
                        subEntryEntity.set("id", ids[index]);
                    }
                }
            }
        }
    }

    /**
     * 刷新请假时间方法
     *
     * @param view
     */
    public void refreshVaTime(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        Date startDate = dataEntity.getDate("startdate");
        Date endDate = dataEntity.getDate("enddate");
        boolean isDateTime = true;
        // Both header dates must be set before leave time is recomputed; otherwise the time text
        // is reset to "-".
        if (startDate == null || endDate == null) {
            isDateTime = false;
        }
        if (isDateTime) {
            //当请假类型不为空时才进行处理
            Object vaType = dataEntity.get("vacationtype");
            // With both dates set but no vacation type, nothing is changed.
            if (vaType != null) {
                OperateOption option = OperateOption.create();
                // The ensure operation is invoked with triggerFrom set to dateChange, so its
                // handlers can tell a date change apart from other triggers.
                option.setVariableValue("triggerFrom", "dateChange");
                view.invokeOperation("ensure", option);
                // The text is rebuilt after the operation returns, from whatever the first
                // leave-info row then holds, and the flexpanelap3 panel is refreshed afterwards.
                setVaTimeText(model);
                view.updateView("flexpanelap3");
            }
        } else {
            //刷新（时间文本）
            model.setValue("applytimetxt", "-");
        }

    }

    /**
     * 设置请假时间的文本值
     *
     * @param model 执行逻辑处理
     */
    public void setVaTimeText(IDataModel model) {
        DynamicObject dataEntity = model.getDataEntity(true);
        DynamicObjectCollection vaInfoColl = dataEntity.getDynamicObjectCollection("entryentity");
        // Only the first leave-info row is used; with no rows the text is left unchanged.
        if (WTCCollections.isNotEmpty(vaInfoColl)) {
            DynamicObject vaInfoDy = vaInfoColl.get(0);
            String unit = vaInfoDy.getString("unit");
            BigDecimal vaTimeDay = vaInfoDy.getBigDecimal("vatimeday");
            BigDecimal vaTimeHour = vaInfoDy.getBigDecimal("vatimehour");
            String vaTime = "";
            // DATE is matched ignoring case but HOUR must match exactly, and any other unit gives
            // "-". For example, unit DATE with vatimeday 1.5 gives 1.50 followed by the localized
            // day name.
            if (BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(unit)) {
                vaTime = vaTimeDay.setScale(2, RoundingMode.HALF_UP) + BaseSetTimeUnitEnum.DATE.name.loadKDString();
            } else if (BaseSetTimeUnitEnum.HOUR.code.equals(unit)) {
                vaTime = vaTimeHour.setScale(2, RoundingMode.HALF_UP) + BaseSetTimeUnitEnum.HOUR.name.loadKDString();
            } else {
                vaTime = "-";
            }
            model.setValue("applytimetxt", vaTime);
        }
    }

}
