/*
 * Validates leave-application bills held by the superclass, one DynamicObject per bill, and
 * returns a BillResponse carrying a success flag and messages. Most checks walk each bill and its
 * "entryentity" rows, build a VaEntityCheckService for each row through getBillEntityCheckService,
 * and read the matched base setting or leave rule from it. checkAll runs the change-bill check and
 * the lactation-mix check before the superclass checks, then rewrites each entry's isdisposable
 * flag. The source type in getBillApplyAttr() (batch, import or OpenAPI) decides which checks are
 * skipped, the order of the advance checks and which message texts are used. The two fields below
 * are replaceable through setters; the bill list, check enum, attr and operator come from the
 * superclass.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.billservice.BillPeriodInfoResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtabm.common.enums.EnClosureLimitEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 休假单据校验服务
 */
public class VaBillCheckService extends BillCheckService {

    /**
     * Static logger for the progress and warning lines written by the checks below.
     */
    private static final Log LOG = LogFactory.getLog(BillCheckService.class);

    /**
     * Bound to entity "wtabm_vaapply"; checkChangeBill loads parent bills' isnotleave and
     * ishavechange flags through it, so replacing it changes where parent bills are read from.
     */
    private HRBaseServiceHelper baseServiceHelper = new HRBaseServiceHelper("wtabm_vaapply");
    /**
     * Taken from the application context when the instance is created; in the code shown it is
     * only exposed through the getter and setter.
     */
    private IDateRangeService dateRangeService = WTCAppContextHelper.getBean(DateRangeServiceImpl.class);

    public HRBaseServiceHelper getBaseServiceHelper() {
        return baseServiceHelper;
    }

    /**
     * Replaces the helper used by checkChangeBill; the new one applies from the next call.
     */
    public void setBaseServiceHelper(HRBaseServiceHelper baseServiceHelper) {
        this.baseServiceHelper = baseServiceHelper;
    }

    public IDateRangeService getDateRangeService() {
        return dateRangeService;
    }

    /**
     * Replaces the date-range service returned by getDateRangeService.
     */
    public void setDateRangeService(IDateRangeService dateRangeService) {
        this.dateRangeService = dateRangeService;
    }

    /**
     * Wraps the authorization entity in a new UnifyBillApplyAttr whose first argument is the fixed
     * "wtam", and passes a null operator to the superclass.
     */
    @Deprecated
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList, String attFileF7AuthEntity) {

        super(checkEnum, unifyBillEnum, dyList, null, new UnifyBillApplyAttr("wtam", attFileF7AuthEntity));
    }


    /**
     * Passes the caller's attr through unchanged, with a null operator.
     */
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                              UnifyBillApplyAttr applyAttr) {

        super(checkEnum, unifyBillEnum, dyList, null, applyAttr);
    }


    /**
     * Same as the first deprecated form, but with a caller-supplied operator.
     */
    @Deprecated
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                              WtcAbstractUnityBillOperator operator, String attFileF7AuthEntity) {

        super(checkEnum, unifyBillEnum, dyList, operator, new UnifyBillApplyAttr("wtam", attFileF7AuthEntity));
    }


    /**
     * Operator and attr are both handed to the superclass unchanged.
     */
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                              WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr attr) {

        super(checkEnum, unifyBillEnum, dyList, operator, attr);
    }


    /**
     * fromOP equal to 1 marks the source as IMPORT; any other value keeps the attr's current
     * source type. The caller's attr object itself is changed, after the superclass has received
     * it.
     */
    @Deprecated
    public VaBillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                              WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr attr, int fromOP) {

        super(checkEnum, unifyBillEnum, dyList, operator, attr);
        if (fromOP == 1) {
            // Runs after super(), so the IMPORT mark is set on the same attr instance the
            // superclass now holds.
            attr.setSourceType(BillSourceTypeEnum.IMPORT);
        }
    }

    /**
     * Casts the superclass's check operator; operators built by initContext below are
     * VaAutoOperator, and any other subtype would throw ClassCastException here.
     */
    public VaAutoOperator getAutoOperator() {

        return (VaAutoOperator) getCheck();
    }

    /**
     * Turns each bill into init info for the current check enum, wraps the list with the attr in
     * one context, and returns a new leave-specific operator over it.
     */
    protected WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr attr) {

        List<UnifyBillApplyInitInfo> unifyBillApplyInfo = createUnifyBillApplyInfo(dyList, getCheckEnum());
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(unifyBillApplyInfo, attr);
        return new VaAutoOperator(unifyBillInfoContext);
    }


    /**
     * The history check runs only when the staging check passes; with both hooks below returning
     * success, this returns success unless a subclass overrides them.
     */
    public BillResponse checkBillRepeat() {

        BillResponse response = checkStagingBillRepeat();

        if (response.isSuccess()) {
            response = checkHisBillRepeat(getDyList());
        }
        return response;
    }


    /**
     * Hook that always succeeds here; subclasses may override it to detect repeats among bills not
     * yet saved.
     */
    public BillResponse checkStagingBillRepeat() {
        return BillResponse.success();
    }

    /**
     * Hook that always succeeds here; receives the bill list so an override can compare it with
     * stored bills.
     */
    public BillResponse checkHisBillRepeat(List<DynamicObject> dyList) {

        return BillResponse.success();
    }

    /**
     * Copies a computed duration onto the entry: day and hour values go to fixed fields, while the
     * unit goes to whichever field the current check enum names.
     */
    protected void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult) {

        ApplyBillCheckEnum checkEnum = getCheckEnum();
        entry.set("entryvatimeday", timeResult.getValDay());
        entry.set("entryvatimehour", timeResult.getValHour());
        entry.set(checkEnum.getUnit(), timeResult.getUnit());
    }

    /**
     * 如果子单据申请类型为特殊假（哺乳假），吧子单据当前的哺乳时间段重带出来
     *
     * @param billDyn      主单据
     * @param row          子单据
     * @param checkService 校验服务
     * @return BillResponse
     */
    protected BillResponse checkSubEntryInfo(DynamicObject billDyn, DynamicObject row, BillEntityCheckService checkService) {

        // checkService must be a VaEntityCheckService, otherwise the cast throws;
        // getBillEntityCheckService below always returns that type.
        VaEntityCheckService entityCheckService = (VaEntityCheckService) checkService;
        // 获取当前子单据的特殊请假类型
        SpecialVaTypeEnum vaTypeEnum = SpecialVaTypeEnum.getByType(row.getString("specialvatype"));
        // 判断是否为特殊类型（哺乳假），是的话，把当前时间段带出来
        if (vaTypeEnum == SpecialVaTypeEnum.LACTATION_TYPE) {
            // Holds the previously saved lactation slots as JSON; when there is no stored text,
            // timeStorage is null and the slot copy below is skipped.
            String specialTextJson = row.getString("specialextjson");
            VaLactationTimeStorage timeStorage = JSON.parseObject(specialTextJson, VaLactationTimeStorage.class);
            // 人员信息
            long personId = billDyn.getLong("personid.id");
            // Rebuilt from the person and the matched base setting, so fetus count, birth date and
            // daily off time always come from current data, not from the stored JSON.
            VaLactationTimeStorage vaLactationTimeStorage = VaEntityCheckService.generateLactationInfo(
                    personId, entityCheckService.getBaseSetDy());
            // No usable birth record means fetuses is zero, the birth date is empty, or it is the
            // bare " ~ " separator with nothing on either side; the row is then rejected before
            // anything is changed.
            if (vaLactationTimeStorage.getFetuses() == 0 || WTCStringUtils.isEmpty(vaLactationTimeStorage
                    .getBornDate()) || " ~ ".equals(vaLactationTimeStorage.getBornDate())) {
                String message = ResManager.loadKDString("未找到生育信息，请联系管理员。", "VaBillCheckService_5", "wtc-wtabm" +
                        "-business");
                return BillResponse.error(null, WTCCollections.modifiableList(message));
            }
            // Only the five start/end slot pairs are taken from the stored data, so the user's
            // chosen slots survive while the birth details are refreshed.
            if (timeStorage != null) {
                // 把时间段重新带出来
                vaLactationTimeStorage.setTimeStartOne(timeStorage.getTimeStartOne()).setTimeEndOne(timeStorage.getTimeEndOne())
                        .setTimeStartTwo(timeStorage.getTimeStartTwo()).setTimeEndTwo(timeStorage.getTimeEndTwo())
                        .setTimeStartThree(timeStorage.getTimeStartThree()).setTimeEndThree(timeStorage.getTimeEndThree())
                        .setTimeStartFour(timeStorage.getTimeStartFour()).setTimeEndFour(timeStorage.getTimeEndFour())
                        .setTimeStartFive(timeStorage.getTimeStartFive()).setTimeEndFive(timeStorage.getTimeEndFive());
            }

            // The merged storage is written back to the row before the base-setting check and the
            // detail regeneration run.
            row.set("specialextjson", JSON.toJSONString(vaLactationTimeStorage));
            // The detail collection is cleared and refilled only if both the base-setting check
            // and genVaSubEntity succeed; when the base-setting check fails, the existing detail
            // rows are kept and checked as they are.
            DynamicObjectCollection subEntries = row.getDynamicObjectCollection("vadetailentry");
            // 校验休假基础配置
            BillResponse billResponse = entityCheckService.checkBaseSetBaseInfo();
            // A failed base-setting check is only logged, not returned; control falls through to
            // the daily-hours check on the unchanged details.
            LOG.info("子单据数据重置-校验休假基础配置：{}", billResponse.isSuccess());
            if (billResponse.isSuccess()) {
                // 生成子单据
                billResponse = entityCheckService.genVaSubEntity();
                LOG.info("子单据数据重置-重新生成子单据数据：{}", billResponse.isSuccess());
                if (!billResponse.isSuccess()) {
                    // A failed regeneration is returned as is, before the old details are cleared.
                    return billResponse;
                }
                // dateTypeMap caches date types by id, so each distinct id is loaded once per
                // call, however many items share it.
                HRBaseServiceHelper wtbdBaseServiceHelper = new HRBaseServiceHelper("wtbd_datetype");
                Map<Long, DynamicObject> dateTypeMap = new HashMap<>(16);
                // Old details are removed first so they don't sit beside the regenerated ones.
                subEntries.clear();
                // On success, genVaSubEntity's data is read as a list of per-day previews, each
                // holding item previews.
                List<VaDetailPreviewVo> detailList = (List<VaDetailPreviewVo>) billResponse.getData();
                for (VaDetailPreviewVo previewVo : detailList) {
                    List<VaDetailItemPreviewVo> itemVos = previewVo.getItemVos();
                    for (VaDetailItemPreviewVo itemVo : itemVos) {
                        DynamicObject dateTypeDyn = dateTypeMap.computeIfAbsent(itemVo.getDateTypeId(),
                                dy -> wtbdBaseServiceHelper.loadSingle(itemVo.getDateTypeId()));
                        // 填充子单据
                        VaApplyService.fillSubEntry(subEntries, itemVo, dateTypeDyn);
                    }
                }
            }

            // Groups the final detail rows, regenerated or original, into per-day previews and
            // checks each day's applied hours against the daily off time from the fresh lactation
            // info.
            List<VaDetailPreviewVo> vaDetailPreviewVos = transFormDetailList(subEntries);
            LOG.info("genLactationInfos.vaDetailPreviewVos:{}", SerializationUtils.toJsonString(vaDetailPreviewVos));
            return checkSpecialTimes(vaLactationTimeStorage.getOffTimePerDay(), vaDetailPreviewVos);
        }
        return BillResponse.success();
    }

    /**
     * 特殊假-哺乳假计算重置时需要校验
     */
    public static BillResponse checkSpecialTimes(BigDecimal maxApplyHour, List<VaDetailPreviewVo> vaDetailPreviewVos) {

        // The response starts as success and flips only if at least one day is collected. Example:
        // with maxApplyHour 1.0 and days of 1.5 and 1.0 hours, only the first day is listed,
        // because equal hours pass (compareTo > 0).
        BillResponse response = new BillResponse();
        response.setSuccess(true);
        StringJoiner joiner = new StringJoiner(",");
        for (VaDetailPreviewVo vaDetailPreviewVo : vaDetailPreviewVos) {
            if (vaDetailPreviewVo.getApplyTimeHour().compareTo(maxApplyHour) > 0) {
                // Dates are joined with commas in yyyy-MM-dd form, so one message names every
                // failing day.
                joiner.add(WTCDateUtils.date2Str(vaDetailPreviewVo.getDate(), "yyyy-MM-dd"));
            }
        }
        // A non-empty joiner means some day exceeded the limit; the joined dates fill the %s of
        // the localized message.
        if (joiner.length() != 0) {
            response.setSuccess(false);
            response.setMessage(Lists.newArrayList(ResManager.loadKDString("%s的每日申请时长大于每日可休时长，请调整时间范围。", "VaInfoService_0",
                    "wtc-wtabm-business", joiner.toString())));
        }
        return response;
    }


    /**
     * Builds a new entity check service on every call, without the attendance-file permission
     * check, and always enables the apply-span check. If the entry belongs to one of this
     * service's bills, the shared VaAutoOperator is passed in; otherwise the service is built
     * without it.
     */
    @Override
    protected VaEntityCheckService getBillEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum,
                                                             ApplyBillCheckEnum checkEnum, DynamicObject entryPageDyn,
                                                             String attFileF7AuthEntity) {

        boolean needCheckAttFileAuth = false;
        VaEntityCheckService billEntityCheckService = null;
        VaAutoOperator operator = (VaAutoOperator) getCheck();
        // Scans every bill's entry collection on each call, so the cost grows with the bill count
        // for every entry checked.
        boolean anyMatch = getDyList().stream()
                .anyMatch(dyn -> dyn.getDynamicObjectCollection("entryentity").contains(entryPageDyn));
        if (anyMatch) {
            billEntityCheckService = VaEntityCheckService.createService(attfileBo, checkEnum, entryPageDyn,
                    needCheckAttFileAuth, operator, getBillApplyAttr());
            billEntityCheckService.setCheckApplySpan(true);
        } else {
            billEntityCheckService = VaEntityCheckService.createService(attfileBo, checkEnum, entryPageDyn,
                    needCheckAttFileAuth, getBillApplyAttr());
            billEntityCheckService.setCheckApplySpan(true);
        }
        return billEntityCheckService;
    }

    /**
     * Overload with entryPageDyn as the second parameter; it never passes the operator and leaves
     * the apply-span flag at its default.
     */
    protected BillEntityCheckService getBillEntityCheckService(Long attfileBo, DynamicObject entryPageDyn,
                                                               UnifyBillEnum unifyBillEnum, ApplyBillCheckEnum checkEnum,
                                                               String attFileF7AuthEntity) {

        boolean needCheckAttFileAuth = false;
        VaEntityCheckService billEntityCheckService = VaEntityCheckService.createService(attfileBo, checkEnum,
                entryPageDyn, needCheckAttFileAuth, getBillApplyAttr());
        return billEntityCheckService;
    }

    /**
     * Order matters: change-bill check, then the lactation-mix check per bill, then the superclass
     * checks, then the quota-flag refresh.
     */
    @Override
    public BillResponse checkAll() {

        LOG.info("休假单据checkAll.");
        // A failed change check returns before any other check runs.
        BillResponse billResponse = checkChangeBill();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        // 校验同一单据的分录不能同时包含哺乳假和其他假期类型
        for (DynamicObject dynamicObject : getDyList()) {
            boolean checkSuccess = checkEntryEntityVacationTypes(dynamicObject);
            if (!checkSuccess) {
                return BillResponse.error("", WTCCollections.modifiableList(VaKDStringHelper.vacationTypeCheckErr()));
            }
        }
        // The superclass result is what gets returned; refreshQuotaInfo still runs whatever that
        // result is, rewriting isdisposable on every entry, and its own response is not merged in.
        billResponse = super.checkAll();

        refreshQuotaInfo();
        return billResponse;


    }

    /**
     * Import path: only the superclass checks, with no change-bill check, no lactation-mix check
     * and no quota refresh.
     */
    public BillResponse checkAllForImp() {

        LOG.info("休假单据checkAllForImp.");
        BillResponse billResponse = super.checkAll();
        return billResponse;


    }

    /**
     * OpenAPI 调用时的校验
     */
    public BillResponse checkAllForOpenApi() {
        // Same reduced path as import: superclass checks only.
        LOG.info("休假单据checkAllForOpenApi.");
        BillResponse billResponse = super.checkAll();
        return billResponse;
    }

    /**
     * Both branches run the same two checks in opposite orders; whichever fails first supplies the
     * message. For batch, the max-advance check also covers advance and after limits, so its
     * batch-worded messages come first.
     */
    @Override
    public BillResponse checkAdviceAndAfter() {

        if (BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
            BillResponse response = maxAdvancePeriodCheck();
            if (response.isSuccess()) {
                response = super.checkAdviceAndAfter();
            }
            return response;
        } else {
            BillResponse response = super.checkAdviceAndAfter();
            if (response.isSuccess()) {
                response = maxAdvancePeriodCheck();
            }
            return response;
        }

    }

    /**
     * Returns false only for entities wtabm_vaapplyself or wtabm_vaapply whose entries include
     * both lactation and non-lactation rows; every other entity returns true. Example: [lactation,
     * annual] sets both flags and gives false; [lactation, lactation] or no entries gives true. An
     * entry with no specialvatype counts as "other".
     */
    public boolean checkEntryEntityVacationTypes(DynamicObject billDy) {

        boolean containsLactation = false;
        boolean containsOther = false;
        String entityName = billDy.getDynamicObjectType().getName();
        if (StringUtils.equalsAny(entityName, "wtabm_vaapplyself", "wtabm_vaapply")) {
            DynamicObjectCollection entryEntityDys = billDy.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntityDys.size(); index++) {
                DynamicObject entryDy = entryEntityDys.get(index);
                String specialVaType = entryDy.getString("specialvatype");
                if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType)) {
                    containsLactation = true;
                } else {
                    containsOther = true;
                }
            }
        }
        return !containsOther || !containsLactation;
    }

    // 校验最大提前提单期限；批量来源时同时校验提前与补单
    private BillResponse maxAdvancePeriodCheck() {

        // Only bills the batch service marks as needing the init-stage check are examined.
        List<DynamicObject> checkDys = new ArrayList<>(getDyList().size());
        for (DynamicObject dynamicObject : getDyList()) {
            if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                checkDys.add(dynamicObject);
            }
        }
        // With nothing to check, no base setting is queried.
        if (WTCCollections.isEmpty(checkDys)) {
            return BillResponse.success();
        }
        // Gets one entry for each entry row that has a matched base setting.
        List<BillServiceBaseNewSetInfo> baseSetQuery = new ArrayList<>(10);
        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> advanceAndAfterInfo = new HashMap<>(16);
        // 核心目的是传入计量单位、限制时长、控制字段三个信息
        Map<BillAdvanceAfterFieldEnum, String> maxField = new HashMap<>(16);
        maxField.put(BillAdvanceAfterFieldEnum.UNIT, "aheadmaxunit");
        maxField.put(BillAdvanceAfterFieldEnum.OFFSET, "aheadmaxval");
        maxField.put(BillAdvanceAfterFieldEnum.CTRL, "isaheadmax");

        advanceAndAfterInfo.put(BillAdvanceAfterEnum.MAX_ADVANCE, maxField);
        // Batch sources also ask for the normal advance and after-the-fact limits, which
        // checkAdviceAndAfterAll judges together.
        if (BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
            Map<BillAdvanceAfterFieldEnum, String> advField = new HashMap<>(16);
            advField.put(BillAdvanceAfterFieldEnum.UNIT, "aheadperiod");
            advField.put(BillAdvanceAfterFieldEnum.OFFSET, "maxaheadtime_real");
            advField.put(BillAdvanceAfterFieldEnum.CTRL, "isahead");
            advanceAndAfterInfo.put(BillAdvanceAfterEnum.ADVANCE, advField);

            Map<BillAdvanceAfterFieldEnum, String> afterField = new HashMap<>(16);
            afterField.put(BillAdvanceAfterFieldEnum.UNIT, "repairperiod");
            afterField.put(BillAdvanceAfterFieldEnum.OFFSET, "maxrepairtime_real");
            afterField.put(BillAdvanceAfterFieldEnum.CTRL, "isrepair");
            advanceAndAfterInfo.put(BillAdvanceAfterEnum.AFTER, afterField);
        }
        for (DynamicObject dynamicObject : checkDys) {
            long attFileBoId = dynamicObject.getLong(getCheckEnum().getAttfile() + ".id");
            long personId = dynamicObject.getLong("personid.id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                // Copies the entry's start and end dates as named by the check enum; they bound
                // the days the limit is checked against.
                Date endDutyDate = new Date(entry.getDate(getCheckEnum().getEndDate()).getTime());
                Date startDutyDate = new Date(entry.getDate(getCheckEnum().getStartDate()).getTime());
                // For the CUSTOM time-range method, owndate is used for both ends, giving a
                // one-day range.
                if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value,
                        entry.getString(getCheckEnum().getStartMethod()))) {
                    endDutyDate = new Date(entry.getDate(getCheckEnum().getOwndate()).getTime());
                    startDutyDate = new Date(entry.getDate(getCheckEnum().getOwndate()).getTime());
                }
                // The per-entry service is used only to find the matched base setting.
                BillEntityCheckService entityCheckService =
                        getBillEntityCheckService(attFileBoId, getUnifyBillEnum(), getCheckEnum(), entry,
                                getBillApplyAttr().getAttFileF7AuthEntity());
                DynamicObject baseSetDy = entityCheckService.getBaseSetDy();
                // Entries with no base setting are skipped, so positions in the responses follow
                // the query list, not the raw entry order.
                if (baseSetDy == null) {
                    continue;
                }
                BillServiceBaseNewSetInfo baseSetInfo = new BillServiceBaseNewSetInfo();
                baseSetInfo.setBaseSetDy(baseSetDy);
                baseSetInfo.setAttFileBoId(attFileBoId);
                baseSetInfo.setPersonId(personId);
                baseSetInfo.setCheckDates(WTCDateUtils.getLocalDateRange(startDutyDate, endDutyDate));
                baseSetInfo.setBillDy(dynamicObject);
                baseSetQuery.add(baseSetInfo);
            }
        }
        BillBaseStateLessService service = new BillBaseStateLessService();
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap =
                service.checkAdvanceAfter(baseSetQuery, advanceAndAfterInfo);
        // For batch, a combined advance/after failure is reported before the maximum-advance
        // result is looked at.
        if (BillSourceTypeEnum.BATCH == this.getBillApplyAttr().getSourceType()) {
            String failMsg = this.checkAdviceAndAfterAll(billAdvanceAfterEnumListMap);
            if (HRStringUtils.isNotEmpty(failMsg)) {
                return BillResponse.error(null, Lists.newArrayList(failMsg));
            }
        }
        // No maximum-advance responses means nothing failed.
        List<BillServiceAdvAfterResp> resps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.MAX_ADVANCE);
        if (WTCCollections.isEmpty(resps)) {
            return BillResponse.success();
        }
        // The first failing response decides the message; later ones are not reported.
        for (int index = 0; index < resps.size(); index++) {
            BillServiceAdvAfterResp limitResp = resps.get(index);
            if (limitResp != null && !limitResp.isPassCheck()) {
                String maxLimitUnit = limitResp.getLimitUnit();
                BillPeriodInfoResp billPeriodInfoResp = limitResp.getBillPeriodInfoResp();
                // For an attendance-period unit with period details, the period tip text replaces
                // the number-and-unit wording.
                if (HRStringUtils.equals(maxLimitUnit, BaseSetUnitTypeEnum.PERIOD.getCode()) && billPeriodInfoResp != null) {
                    String adviceOrAfter = billPeriodInfoResp.getTipInfo();
                    return BillResponse.error(null, Lists.newArrayList(this.getMsg(resps.size(), index, adviceOrAfter)));
                }
                // Other units are worded through buildUnitInfoByBaseSet; for example, limit 30
                // with the DAY code gives "30个自然日", inserted into the batch or the normal
                // template.
                Integer maxLimitNum = limitResp.getLimitNum();
                String info = buildUnitInfoByBaseSet(maxLimitNum, maxLimitUnit);
                String failMsg = "";
                if (BillSourceTypeEnum.BATCH == this.getBillApplyAttr().getSourceType()) {
                    failMsg = BatchBillKDString.maxPro(info);
                } else {
                    failMsg = ResManager.loadKDString("已超出提单日期范围限制，最多只能提交{0}内的申请。", "VaBillCheckService_3", "wtc-wtabm-business", new Object[]{info});
                }
                // The message is passed through getMsg with the response count and this response's
                // index.
                failMsg = this.getMsg(resps.size(), index, failMsg);
                return BillResponse.error(null, Lists.newArrayList(failMsg));
            }
        }


        return BillResponse.success();
    }

    /**
     * Pairs the ADVANCE and AFTER responses by index, with the loop bounded by the AFTER list, and
     * returns the first failure text or "" when every pair passes.
     */
    private String checkAdviceAndAfterAll(Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> billAdvanceAfterEnumListMap) {

        List<BillServiceAdvAfterResp> advanceResps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.ADVANCE);
        List<BillServiceAdvAfterResp> afterResps = billAdvanceAfterEnumListMap.get(BillAdvanceAfterEnum.AFTER);

        for(int index = 0; index < afterResps.size(); ++index) {
            String failMsg = "";
            BillServiceAdvAfterResp advanceResp = advanceResps.get(index);
            BillServiceAdvAfterResp afterResp = afterResps.get(index);
            // An advance-side period tip takes precedence over an after-side one.
            if (HRStringUtils.equals(advanceResp.getLimitUnit(), BaseSetUnitTypeEnum.PERIOD.getCode()) && advanceResp.getBillPeriodInfoResp() != null) {
                failMsg = advanceResp.getBillPeriodInfoResp().getTipInfo();
            } else if (HRStringUtils.equals(afterResp.getLimitUnit(), BaseSetUnitTypeEnum.PERIOD.getCode()) && afterResp.getBillPeriodInfoResp() != null) {
                failMsg = afterResp.getBillPeriodInfoResp().getTipInfo();
            }

            // Without a period tip, a pair fails only when both sides fail, meaning the date fits
            // neither the advance nor the after-the-fact window. Example: advance fails and after
            // passes gives no message.
            if (HRStringUtils.isEmpty(failMsg) && !afterResp.isPassCheck() && !advanceResp.isPassCheck()) {
                String advInfo = buildUnitInfoByBaseSet(advanceResp.getLimitNum(), advanceResp.getLimitUnit());
                String afterInfo = buildUnitInfoByBaseSet(afterResp.getLimitNum(), afterResp.getLimitUnit());
                failMsg = BatchBillKDString.notMatchAdvAfter(advInfo, afterInfo);
            }

            // The first failing pair ends the loop; its text is passed through getMsg with the
            // advance list size and the index.
            if (HRStringUtils.isNotEmpty(failMsg)) {
                failMsg = this.getMsg(advanceResps.size(), index, failMsg);
                return failMsg;
            }
        }

        return "";
    }

    /**
     * Maps a unit code to localized "number + unit" text. An unknown or null unit gives "",
     * because each comparison calls equals on the enum code.
     */
    private static String buildUnitInfoByBaseSet(Integer failCheckAdvanceAfterNum, String failCheckAdvanceAfterUnit) {

        String info = "";
        if (BaseSetUnitTypeEnum.DAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个自然日", "BustripEntityCheckService_3", "wtc-wtabm-business", new Object[]{failCheckAdvanceAfterNum});
        } else if (BaseSetUnitTypeEnum.MONTH.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个月", "BustripEntityCheckService_4", "wtc-wtabm-business", new Object[]{failCheckAdvanceAfterNum});
        } else if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个考勤期间", "BustripEntityCheckService_5", "wtc-wtabm-business", new Object[]{failCheckAdvanceAfterNum});
        } else if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(failCheckAdvanceAfterUnit)) {
            info = ResManager.loadKDString("{0}个工作日", "BustripEntityCheckService_6", "wtc-wtabm-business", new Object[]{failCheckAdvanceAfterNum});
        }
        return info;
    }

    /**
     * 若是导入、OpenAPI或批量的单据，需要校验哺乳假的类型是否支持
     */
    public BillResponse checkLactation() {
        // Applies only to import, OpenAPI and batch sources; any other source succeeds without
        // looking at entries.
        if (getBillApplyAttr() != null && BillSourceTypeEnum.IMPORT == getBillApplyAttr().getSourceType()
                || BillSourceTypeEnum.OPENAPI == getBillApplyAttr().getSourceType() || BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
            List<String> msg = new ArrayList<>(4);
            List<DynamicObject> dyList = getDyList();
            boolean success = true;
            // Template filled with the vacation type name by MessageFormat for batch messages.
            String batchErrMsg = BatchVaKDString.notSupportVaType();
            for (DynamicObject dynamicObject : dyList) {
                // Bills the batch service excludes from the init-stage check are passed over.
                if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                    continue;
                }
                long attfile = dynamicObject.getLong(getCheckEnum().getAttfile() + ".id");
                // 拿到单据明细信息
                DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
                int index = 0;
                for (DynamicObject entry : entryEntity) {
                    BillEntityCheckService entityCheckService =
                            getBillEntityCheckService(attfile, getUnifyBillEnum(), getCheckEnum(), entry,
                                    getBillApplyAttr().getAttFileF7AuthEntity());
                    // The matched base setting, not the entry, decides whether the leave is
                    // lactation: the special-holiday flag must be set and the special type must
                    // equal the lactation code.
                    DynamicObject matchBaseSet = entityCheckService.getBaseSetDy();
                    String specialVaType = matchBaseSet.getString("specialdaytype");
                    boolean isSpecialType = matchBaseSet.getBoolean("isspecialholiday");
                    if (isSpecialType && StringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                        // Batch gives one message per bill naming the vacation type, then stops
                        // scanning that bill's entries.
                        if (BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
                            if (BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                                String vaTypeName = entry.getString("entryvacationtype.name");
                                String entryErrMsg = MessageFormat.format(batchErrMsg, vaTypeName);
                                msg.add(entryErrMsg);
                                success = false;
                            }
                            break;
                        }
                        // Import and OpenAPI stop at a bill's first lactation entry; other bills
                        // are still scanned, so messages collect across bills.
                        String entryErrMsg = ResManager.loadKDString("特殊假（如：哺乳假）暂不支持导入。", "VaBillCheckService_4",
                                       "wtc-wtabm-business");
                        // The message is passed through getMsg with the entry count and the
                        // position of the lactation entry.
                        msg.add(getMsg(entryEntity.size(), index, entryErrMsg));
                        success = false;
                        break;
                    }
                    // Counts only the entries that passed before the lactation one, so index
                    // matches that entry's position.
                    index++;
                }
            }
            // All collected messages are returned together in one error.
            if (!success) {
                return BillResponse.error(null, msg);
            }
        }
        return BillResponse.success();
    }

    /**
     * 校验休假原因和附件是否必录
     */
    public BillResponse checkMustInput() {
        LOG.info("校验休假原因和附件是否必录.");
        // Batch sources skip both the reason and the attachment checks.
        if (BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
            return BillResponse.success();
        }
        for (DynamicObject dynamicObject : getDyList()) {
            // 人员信息
            long attFile = dynamicObject.getLong("attfile.id");
            // 拿到单据明细信息
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            // Counted once per bill, since attachments belong to the bill, not to single entries.
            int attachCount = countAttachment(dynamicObject);
            boolean needAttachment = false;
            for (int index = 0; index < entryEntity.size(); index++) {
                DynamicObject entry = entryEntity.get(index);
                BillEntityCheckService entityCheckService =
                        getBillEntityCheckService(attFile, UnifyBillEnum.VA, getCheckEnum(), entry, getAttFileF7AuthEntity());
                DynamicObject baseSetDy = entityCheckService.getBaseSetDy();
                boolean reasonRequire = baseSetDy.getBoolean("isreasonrequire");
                String entryReason = entry.getString("entryreason");
                // A required but blank reason returns at once for the first such entry, with its
                // position added through getMsg.
                if (reasonRequire) {
                    boolean success = StringUtils.isNotBlank(entryReason);
                    if (!success) {
                        // 请按要求填写“休假原因”。
                        String errorMsg = ResManager.loadKDString("请按要求填写“休假原因”。", "VaBillCheckService_0", "wtc-wtabm" +
                                "-business");
                        return BillResponse.error(null, Lists.newArrayList(getMsg(entryEntity.size(), index, errorMsg)));
                    }
                }
                // 校验附件是否必须上传
                String enClosureLimit = baseSetDy.getString("enclosurelimit");
                // NEED means any entry with this setting requires the bill to have an attachment.
                if (HRStringUtils.equalsIgnoreCase(enClosureLimit, EnClosureLimitEnum.NEED.getCode())) {
                    needAttachment = true;
                } else if (HRStringUtils.equalsIgnoreCase(enClosureLimit, EnClosureLimitEnum.CONDITION.getCode())) {
                    BigDecimal excessVal = baseSetDy.getBigDecimal("excessval_real");
                    String entryUnit = baseSetDy.getString("unit");
                    BigDecimal vaTime = entry.getBigDecimal(BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(entryUnit) ?
                            "entryvatimeday" : "entryvatimehour");
                    if (vaTime.compareTo(excessVal) > 0) {
                        needAttachment = true;
                    }
                }
            }
            // A missing attachment fails only for sources other than import and OpenAPI; those two
            // pass without an attachment.
            if (needAttachment && attachCount == 0) {
                if (BillSourceTypeEnum.IMPORT != getBillApplyAttr().getSourceType()
                        && BillSourceTypeEnum.OPENAPI != getBillApplyAttr().getSourceType()) {
                    // 未上传附件。
                    String errorMsg = ResManager.loadKDString("未上传附件。", "VaBaseSetService_01", "wtc-wtabm-business");
                    return BillResponse.error(null, Lists.newArrayList(errorMsg));
                }
            }
        }
        return BillResponse.success();
    }

    private int countAttachment(DynamicObject dynamicObject) {

        // A numeric cached count on the attr is used instead of a database query.
        if (StringUtils.isNumeric(getBillApplyAttr().getAttachmentCache())) {
            return Integer.parseInt(getBillApplyAttr().getAttachmentCache());
        }
        VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);
        String entityId = vaApplyService.getFormId(dynamicObject);
        HRBaseServiceHelper helper = new HRBaseServiceHelper("bos_attachment");
        // Attachments are matched by the bill's primary key as a string and by the form id of the
        // bill.
        QFilter filter = new QFilter("finterid", "=", dynamicObject.getPkValue() + "");
        filter.and("fbilltype", "=", entityId);
        int count = helper.count(helper.getEntityName(), new QFilter[]{filter});
        return count;
    }

    /**
     * 校验分录变更的校验
     */
    private BillResponse checkChangeBill() {

        LOG.info("提交前校验变更开始。");
        // Batch leave bills skip the whole change check.
        if (getBillApplyAttr() != null && BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
            LOG.info("批量休假不校验分录是否已变更。");
            return BillResponse.success();
        }
        // Only change bills not yet loaded from the database that point to a nonzero parent are
        // checked.
        List<Long> parentIds = getDyList().stream().filter(dy -> dy.getBoolean("ischange")
                        && !dy.getDataEntityState().getFromDatabase() && dy.getLong("parentid") != 0)
                .map(dynamicObject -> dynamicObject.getLong("parentid")).collect(Collectors.toList());
        boolean isSuccess = true;
        List<String> messages = new ArrayList<>(10);
        if (!CollectionUtils.isEmpty(parentIds)) {
            String properties = String.join(",", "isnotleave", "ishavechange");
            QFilter qFilter = new QFilter("id", "in", parentIds);
            // Loads just the two flags needed from the parent bills.
            DynamicObject[] parentDyns = baseServiceHelper.queryOriginalArray(properties, new QFilter[]{qFilter});
            // If none of the parent ids are found, the check passes.
            if (parentDyns == null || parentDyns.length == 0) {
                return new BillResponse(isSuccess, messages, null);
            }
            for (DynamicObject parentDyn : parentDyns) {
                boolean isHaveChange = parentDyn.getBoolean("ishavechange");
                boolean isNotLeave = parentDyn.getBoolean("isnotleave");
                // The first blocking parent stops the scan: one already changed, or one marked as
                // not on leave.
                if (isHaveChange) {
                    isSuccess = false;
                    // 该单据已发生变更，不能再次变更
                    messages.add(ResManager.loadKDString("该单据已发生变更，不能再次变更。", "VaBillCheckService_2", "wtc-wtabm" +
                            "-business"));
                    break;
                } else if (isNotLeave) {
                    if (BillSourceTypeEnum.BATCH == getBillApplyAttr().getSourceType()) {
                        return BillResponse.success();
                    } else {
                        isSuccess = false;
                        // 已销假的数据不能变更
                        messages.add(ResManager.loadKDString("已销假的数据不能变更。", "VaBillCheckService_1", "wtc-wtabm" +
                                "-business"));
                        break;
                    }
                }
            }
        }
        // Success with an empty message list when no parent blocks the change.
        return new BillResponse(isSuccess, messages, null);
    }

    /**
     * Runs the quota-flag refresh after the superclass refresh and returns only the superclass
     * result.
     */
    @Override
    public BillResponse refresh() {

        BillResponse refreshResult = super.refresh();
        refreshQuotaInfo();
        return refreshResult;
    }

    /**
     * 根据匹配到的休假规则刷新分录的一次性额度标记
     */
    private BillResponse refreshQuotaInfo() {
        // Sets each entry's isdisposable to isquota AND isdisposable of its matched leave rule.
        // Example: a quota rule that is not one-time gives false. An entry with no matched rule is
        // logged and skipped, the other entries are still updated, and the error carries an empty
        // message list.
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        for (DynamicObject dynamicObject : getDyList()) {
            // 人员信息
            long attfile = dynamicObject.getLong(getCheckEnum().getAttfile() + ".id");
            // 拿到明细
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryEntity) {
                VaEntityCheckService entityCheckService =
                        getBillEntityCheckService(attfile, getUnifyBillEnum(), getCheckEnum(), entry,
                                getBillApplyAttr().getAttFileF7AuthEntity());
                DynamicObject matchRule = entityCheckService.getMatchRule();
                if (matchRule == null) {
                    LOG.warn("未查找到休假规则。");
                    success = false;
                    continue;
                }
                boolean isQuota = matchRule.getBoolean("isquota");
                boolean isDisposable = matchRule.getBoolean("isdisposable");
                entry.set("isdisposable", isQuota && isDisposable);
            }

        }
        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }


    /**
     * Works in two passes: the first gathers the people whose entries' base settings ask for a
     * personnel-data check, then one batched lookup loads their current attendance data, then
     * every entry of the checked bills is checked against it.
     */
    public BillResponse checkPersonInfo() {
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        List<Long> attPersonIds = Lists.newArrayListWithExpectedSize(getDyList().size());
        // 收集基础配置勾选了“校验人员资料”的考勤人员
        for (DynamicObject dynamicObject : getDyList()) {
            if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                continue;
            }
            // 人员信息
            long attfile = dynamicObject.getLong(getCheckEnum().getAttfile() + ".id");
            long attPersonId = dynamicObject.getLong("personid.id");
            // 拿到单据明细信息
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entryEntity) {
                VaEntityCheckService entityCheckService =
                        getBillEntityCheckService(attfile, getUnifyBillEnum(), getCheckEnum(), entry,
                                getBillApplyAttr().getAttFileF7AuthEntity());
                DynamicObject basesetDy = entityCheckService.getBaseSetDy();
                boolean isCheckPersonInfo = basesetDy.getBoolean("ischeckpersoninfo");
                if (isCheckPersonInfo) {
                    // A person is added once for each entry that asks for the check, so the list
                    // can hold duplicates.
                    attPersonIds.add(attPersonId);
                }
            }
        }
        AttendPersonCurrResult currentAttPerson = null;
        // With no person to look up, currentAttPerson stays null and is passed to
        // parseAttendPersonCurrModel as such.
        if (CollectionUtils.isNotEmpty(attPersonIds)) {
            currentAttPerson = AttendPersonServiceImpl.getInstance().getCurrentAttPerson(attPersonIds);
        }
        VaApplyService vaApplyService = WTCAppContextHelper.getBean(VaApplyService.class);
        for (DynamicObject dynamicObject : getDyList()) {
            if (!BatchBillUnifyService.getInstance().isNeedCheck(dynamicObject, UnifyCallChainEnum.init)) {
                continue;
            }
            // 人员信息
            long attPersonId = dynamicObject.getLong("personid.id");
            long attfile = dynamicObject.getLong(getCheckEnum().getAttfile() + ".id");
            DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");
            String applyTypeRadio = dynamicObject.getString("applytyperadio");
            for (DynamicObject entry : entryEntity) {
                AttendPersonCurrModel model = vaApplyService.parseAttendPersonCurrModel(attPersonId, currentAttPerson);
                VaEntityCheckService entityCheckService =
                        getBillEntityCheckService(attfile, getUnifyBillEnum(), getCheckEnum(), entry,
                                getBillApplyAttr().getAttFileF7AuthEntity());
                // Failures are gathered across all bills and entries instead of stopping at the
                // first one, so one error can list many messages.
                BillResponse billResponse = entityCheckService.checkPersonInfo(entityCheckService.getBaseSetDy(), applyTypeRadio, model);
                if (!billResponse.isSuccess()) {
                    List<String> message = billResponse.getMessage();
                    msg.addAll(message);
                    success = false;
                }
            }
        }
        if (success) {
            return BillResponse.success();
        } else {
            return BillResponse.error("", msg);
        }
    }

}
