/*
 * Validates leave applications and works out how many hours and days each one uses, based on a
 * bound bill, its check enum of field names and an auto operator that supplies shifts, base
 * settings and change settings for the employee's attendance file. A factory method binds that
 * state; callers then run the checks (person data, apply method, unit multiples, maximum length,
 * change rules) and the time generators, which walk the rostered shifts day by day. Standard leave
 * splits into a half start day, whole middle days and a half end day, while custom ranges and
 * lactation leave intersect requested periods with shift details. Each computed result passes
 * through VaInfoService.onVaCalTimesExt, which may replace it; a null reply keeps the standard
 * result.
 */
package kd.wtc.wtabm.business.vaapply.checker;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaExpService;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeParam;
import kd.sdk.wtc.wtbs.common.dto.shift.ShiftDto;
import kd.wtc.wtabm.business.vaapply.ConvertUtils;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaInfoService;
import kd.wtc.wtabm.business.vaapply.VaKDStringHelper;
import kd.wtc.wtbs.business.daterange.DateRangeServiceImpl;
import kd.wtc.wtbs.business.daterange.IDateRangeService;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.FertilityInfo;
import kd.wtc.wtbs.business.model.attendperson.PerNonTsProp;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.util.TimeSeqEntityGenerateUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.business.web.attendperson.AttendPersonServiceImpl;
import kd.wtc.wtbs.common.enums.ApplicationTypeEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.DateAttribute;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyDayTime;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.model.common.DateType;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.model.evaluation.ShiftMiddleRule;
import kd.wtc.wtbs.common.model.shift.RefDateType;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.BooleanUtils;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.DateFormatUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.WtabmVaInfoConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;
import kd.wtc.wtbs.wtte.common.enums.OutWorkType;
import kd.wtc.wtp.business.vacation.VaBaseSetService;

/**
 * <h1> 休假申请业务校验类</h1>
 */
public class VaEntityCheckService extends BillEntityCheckService {

    private static final Log LOG = LogFactory.getLog(VaEntityCheckService.class);

    /**
     * 2
     */
    private static final BigDecimal DECIMAL_TWO = BigDecimal.valueOf(2);

    /**
     * 3600
     * */
    private static final BigDecimal DECIMAL_ONE_HOUR_SECONDS = BigDecimal.valueOf(3600);


    /**
     * Parses the yyyy-MM-dd birth and lactation-end strings stored in the lactation JSON inside
     * genVaSubEntity.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * False by default; checkApplyTime runs the apply-method and unit-multiple checks of
     * checkApplySpan only after setCheckApplySpan(true).
     */
    private boolean checkApplySpan = false;

    /**
     * @param attfileBo : 关联人事服务中心.人员信息.[主键]。
     * @param checkEnum : 休假申请单业务
     * @param dyObject : 休假申请单
     * @param needCheckAttFileAuth 是否需要校验人员范围
     * @param attFileF7AuthEntity 人员范围过滤实体
     * @return
     */
    @Deprecated
    public static VaEntityCheckService createService(long attfileBo, ApplyBillCheckEnum checkEnum, DynamicObject dyObject,
                                                     boolean needCheckAttFileAuth, String attFileF7AuthEntity) {
        // Returns the context bean as it is: none of the arguments are applied, so attendance
        // file, bill, check enum and operator stay whatever that bean already held.
        VaEntityCheckService vaEntityCheckService = WTCAppContextHelper.getBean(VaEntityCheckService.class);
        return vaEntityCheckService;
    }

    public static VaEntityCheckService createService(long attfileBo, ApplyBillCheckEnum checkEnum, DynamicObject dyObject,
                                                     boolean needCheckAttFileAuth, VaAutoOperator operator,UnifyBillApplyAttr applyAttr) {
        // Binds the bean to one bill. These setters must run before any check or time method,
        // because those methods read attfileBo, dyObject, checkEnum and billAutoOperator directly.
        // The caller's operator is used as given, and init is set to true, which lets
        // checkMaxApplyTime run instead of passing at once.
        VaEntityCheckService vaEntityCheckService = WTCAppContextHelper.getBean(VaEntityCheckService.class);
        vaEntityCheckService.setAttfileBo(attfileBo);
        vaEntityCheckService.setUnifyBillEnum(UnifyBillEnum.VA);
        vaEntityCheckService.setCheckEnum(checkEnum);
        vaEntityCheckService.setDyObject(dyObject);
        vaEntityCheckService.setBillAutoOperator(operator);
        vaEntityCheckService.init = true;
        vaEntityCheckService.setNeedCheckAttFileAuth(needCheckAttFileAuth);
        vaEntityCheckService.setBillApplyAttr(applyAttr);
        return vaEntityCheckService;
    }


    public static VaEntityCheckService createService(long attfileBo, ApplyBillCheckEnum checkEnum, DynamicObject dyObject,
                                                     boolean needCheckAttFileAuth,UnifyBillApplyAttr applyAttr) {
        // Same binding as the operator-taking factory, but the operator is built from the bill
        // itself by initContext, which also sets init to true.
        VaEntityCheckService vaEntityCheckService = WTCAppContextHelper.getBean(VaEntityCheckService.class);
        vaEntityCheckService.setAttfileBo(attfileBo);
        vaEntityCheckService.setUnifyBillEnum(UnifyBillEnum.VA);
        vaEntityCheckService.setCheckEnum(checkEnum);
        vaEntityCheckService.setDyObject(dyObject);
        vaEntityCheckService.setBillAutoOperator(vaEntityCheckService.initContext(dyObject,applyAttr));
        vaEntityCheckService.setNeedCheckAttFileAuth(needCheckAttFileAuth);
        vaEntityCheckService.setBillApplyAttr(applyAttr);
        return vaEntityCheckService;
    }


    protected WtcAbstractUnityBillAutoOperator initContext(DynamicObject dyObject,UnifyBillApplyAttr applyAttr){
        // Wraps the bill's unified apply info and the apply attributes in one context and returns
        // a VaAutoOperator over it; setting init marks the service as ready for checkMaxApplyTime.
        List<UnifyBillApplyInitInfo> unifyBillApplyInfo = createUnifyBillApplyInfo(dyObject);
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(unifyBillApplyInfo,applyAttr);
        this.init = true;
        return new VaAutoOperator(unifyBillInfoContext);
    }


    /**
     * Checks that the person data fields listed in the base setting's comma-separated "personinfo"
     * value are filled in, when "ischeckpersoninfo" is on. Each listed field with a known prefix
     * and suffix gets true or false in a map, which parsePersonInfoResult then judges by the
     * all-or-any rule. A missing base setting throws; a switched-off check passes; a null person
     * model fails with a query error.
     */
    public BillResponse checkPersonInfo(DynamicObject baseSetDy, String applyTypeRadio,final AttendPersonCurrModel model) {
        if (baseSetDy == null) {
            throw new KDBizException(ResManager.loadKDString("未找到休假基础配置。", "VaEntityCheckService_3", "wtc-wtabm-business", new Object[0]));
        }

        boolean isCheckPersonInfo = baseSetDy.getBoolean("ischeckpersoninfo");
        if (false == isCheckPersonInfo) {
            return BillResponse.success();
        }

        if (model == null) {
            LOG.warn("校验人员信息，查询到的人员信息为空！baseSetDy.pk:{}, attfileBo:{}", baseSetDy.getPkValue(), super.attfileBo);
            return BillResponse.error("", Lists.newArrayList(VaKDStringHelper.queryPersonFail()));
        }
        // 假期配置维护的人员信息字段列表，如：hrpi_pernontspro.beginservicedate,hrpi_pernontspro.marriageregistdate,hrpi_pernontspro.retiredate
        String personInfoField = baseSetDy.getString("personinfo");
        String[] splitedField = personInfoField.split(",");
        Map<String, Boolean> checkResultMap = Maps.newHashMapWithExpectedSize(16);
        PerNonTsProp perNonTsProp = model.getPerNonTsProp();
        Date marryDate = perNonTsProp.getMarryDate();
        Date beginServiceDate = perNonTsProp.getBeginServiceDate();
        FertilityInfo fertilityInfo = model.getFertilityInfo();
        // Recognised entries are the fertility fields birthday, childrennumber and procreatmode
        // and the fields marriageregistdate and beginservicedate; any other entry adds nothing to
        // the map and so is not judged at all.
        for (String personField : splitedField) {
            if (personField.startsWith("hrpi_fertilityinfo.")) {
                // Without fertility info every listed fertility field counts as missing, so it
                // maps to false before its suffix is examined.
                if (null == fertilityInfo) {
                    checkResultMap.put(personField, Boolean.FALSE);
                    continue;
                }
                Date childBirthDay = fertilityInfo.getBirthday();
                Integer childrenNumber = fertilityInfo.getChildrenNumber();
                Long procreatMode = fertilityInfo.getProcreatMode();
                String replacement = personField.replace("hrpi_fertilityinfo.", "");
                if (StringUtils.equals("birthday", replacement)) {
                    checkResultMap.put(personField, childBirthDay != null);
                }
                if (StringUtils.equals("childrennumber", replacement)) {
                    checkResultMap.put(personField, childrenNumber != null);
                }
                if (StringUtils.equals("procreatmode", replacement)) {
                    checkResultMap.put(personField, procreatMode != null);
                }
            }

            if (personField.startsWith("hrpi_pernontspro.")) {
                String replacement = personField.replace("hrpi_pernontspro.", "");
                if (StringUtils.equals("marriageregistdate", replacement)) {
                    checkResultMap.put(personField, marryDate != null);
                }
                if (StringUtils.equals("beginservicedate", replacement)) {
                    checkResultMap.put(personField, beginServiceDate != null);
                }
            }
        }
        return parsePersonInfoResult(baseSetDy, checkResultMap, applyTypeRadio);
    }

    /**
     * Turns the field-to-filled map into a response. With personcondition "A" no recorded field
     * may be false; otherwise one true field is enough. Keys of entries that are not true become
     * the missing items, named through the localized labels from VaBaseSetService.parseVaSceneRule
     * and joined by the localized separator. An empty map passes under "A" and fails in the any
     * mode, since it holds no true entry.
     */
    private BillResponse parsePersonInfoResult(DynamicObject baseSetDy, Map<String, Boolean> checkResultMap, String applyTypeRadio) {

        List<Boolean> checkResults = Lists.newArrayListWithExpectedSize(checkResultMap.size());
        List<String> checkKeys = Lists.newArrayListWithExpectedSize(checkResultMap.size());
        Set<Map.Entry<String, Boolean>> entries = checkResultMap.entrySet();
        for (Map.Entry<String, Boolean> entry : entries) {
            checkResults.add(entry.getValue());
            // 记录为未维护的人员信息字段
            if (BooleanUtils.isNotTrue(entry.getValue())) {
                checkKeys.add(entry.getKey());
            }
        }

        boolean checkSuccess;
        List<String> msgs = Lists.newArrayList();
        // A：所有；其他：任一
        String personCondition = baseSetDy.getString("personcondition");
        if (StringUtils.equals("A", personCondition)) {

            checkSuccess = !checkResults.contains(Boolean.FALSE);
        } else {
            checkSuccess = checkResults.contains(Boolean.TRUE);
        }

        // The message asks for every missing item under "A" or when exactly one is missing, and
        // for any one of them when several are missing in the any mode. When applyTypeRadio is "0"
        // a self-service hint is appended after br, a line break except for imported bills, where
        // br stays empty.
        if (!checkSuccess) {
            String br = "";
            if (getBillApplyAttr().getSourceType() != BillSourceTypeEnum.IMPORT) {
                br = "\n";
            }
            VaBaseSetService vaBaseSetService = new VaBaseSetService();
            Map<String, LocaleString> itemMap = vaBaseSetService.parseVaSceneRule();
            StringBuilder missingItemNames = new StringBuilder();
            String splitor = ResManager.loadKDString("、", "VaEntityCheckService_4", "wtc-wtabm-business", new Object[]{});
            for (int index = 0; index < checkKeys.size(); index++) {
                if (index != 0) {
                    missingItemNames.append(splitor);
                }
                String checkKey = checkKeys.get(index);
                LocaleString localeString = itemMap.get(checkKey);
                missingItemNames.append(localeString.getLocaleValue());
            }
            // 请维护xxx。
            String tipsMsg = null;
            // 所有：提示维护全部未维护项；任一且存在多个未维护项：提示维护其中任意一个
            if (StringUtils.equals("A", personCondition) || CollectionUtils.size(checkKeys) == 1) {
                tipsMsg = ResManager.loadKDString("请维护{0}。", "VaEntityCheckService_5", "wtc-wtabm-business", new Object[]{missingItemNames.toString()});
            } else if (CollectionUtils.size(checkKeys) > 1) {
                tipsMsg = ResManager.loadKDString("请维护{0}之中的任意一个。", "VaEntityCheckService_6", "wtc-wtabm-business", new Object[]{missingItemNames.toString()});
            }
            String message = tipsMsg;
            if (StringUtils.equals("0", applyTypeRadio)) {
                message = ResManager.loadKDString("{0}{1}可前往HR自助服务中心-我的档案维护更新个人信息或联系HR考勤员。", "VaEntityCheckService_1", "wtc-wtabm-business", new Object[]{tipsMsg, br});
            }
            msgs.add(message);
        }
        return new BillResponse(checkSuccess, msgs, "");
    }


    /**
     * Rejects a bill whose start method is CUSTOM while the base setting's timecalctype is "B",
     * naming the leave type in the message; every other combination passes.
     */
    public BillResponse checkBeforeGenerateApplyTime() {
        DynamicObject baseSetDyn = getBaseSetDy();
        String timeCalcType = baseSetDyn.getString("timecalctype");
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        //自定义方式不支持按日历天计算。
        if (StringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value) && StringUtils.equals(timeCalcType, "B")) {
            String vaTypeName = dyObject.getString(String.join(".", checkEnum.getType(), "name"));
            String msg = VaKDStringHelper.checkCalcTypeFail(vaTypeName);
            return BillResponse.error("", Lists.newArrayList(msg));
        }
        return BillResponse.success();
    }


    /**
     * Computes the bill's total hours and days. Lactation leave (special flag on and type
     * LACTATION_TYPE) forces both methods to DAY and sums values already stored on the bill.
     * Otherwise the special-leave fields are cleared, and either the custom method intersects the
     * requested range with shifts or the range is split into half start day, whole middle days and
     * half end day. The extension point may then replace the result.
     */
    public BillApplyTimeResult generateApplyTime() {
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        String endMethod = dyObject.getString(checkEnum.getEndMethod());
        // 休假开始日期
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        // 休假结束日期
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        // 查询日期范围内排班信息
        List<Tuple<DutyShift, Shift>> dutyShiftsRange = billAutoOperator.getDutyShiftsRange(attfileBo, startDate, endDate);
        DynamicObject baseSetDyn = getBaseSetDy();
        //是否是哺乳时间模式
        String specialVaType = baseSetDyn.getString("specialdaytype");
        boolean isSpecialType = baseSetDyn.getBoolean("isspecialholiday");
        // 单位
        String unit = baseSetDyn.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
        if (LOG.isDebugEnabled()) {
            LOG.debug("【休假申请时长计算】generateApplyTime, SpecialVaType:{}", specialVaType);
        }
        if (StringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType) && isSpecialType) {
            dyObject.set(checkEnum.getSpecialVaType(), specialVaType);
            dyObject.set(checkEnum.getStartMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
            dyObject.set(checkEnum.getEndMethod(), WtcTimeRangeBtnTypeEnum.DAY.value);
            return genLactationTimes();
        }
        // A bill that is not lactation leave ends up with no special-leave type, method or JSON,
        // so values from an earlier lactation choice do not remain on it.
        dyObject.set(checkEnum.getSpecialVaType(), null);
        dyObject.set(checkEnum.getSpecialVaMethod(), null);
        dyObject.set(checkEnum.getSpecialVaJson(), null);
        // 包含 自定义方式
        BillApplyTimeResult standardTimeResult;
        if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            Date ownDate = dyObject.getDate(checkEnum.getOwndate());
            standardTimeResult = calCustomVaApplyTime(baseSetDyn, dutyShiftsRange, startDate, endDate, ownDate);
        } else {
            BillApplyTimeResult startDateCalResult = new BillApplyTimeResult();
            BillApplyTimeResult endDateCalResult = new BillApplyTimeResult();
            // A HALF_DOWN start counts only the part of the start day after the shift's middle
            // point (isHalfUp false); a HALF_UP end counts only the part of the end day before it.
            if (HRStringUtils.equals(startMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
                startDateCalResult = calHalfDayVaTime(dutyShiftsRange, startDate, baseSetDyn, false);
            }

            if (HRStringUtils.equals(endMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                endDateCalResult = calHalfDayVaTime(dutyShiftsRange, endDate, baseSetDyn, true);
            }
            Date wholeDayStart;
            // When beginDayIsHoleDay accepts the start day, the whole-day span opens on it;
            // otherwise the span begins the day after, so the start day is not counted again on
            // top of its half-day result.
            if (beginDayIsHoleDay(startMethod, endMethod, startDate, endDate)) {
                wholeDayStart = startDate;
            } else {
                wholeDayStart = DateUtils.addDays(startDate, 1);
            }

            Date wholeDayEnd;
            // The end date closes the whole-day span for HALF_DOWN or DAY; otherwise, for example
            // HALF_UP, the span stops the day before. Example: start on the 1st with HALF_DOWN and
            // end on the 3rd with HALF_UP, with beginDayIsHoleDay false, gives half of the 1st,
            // the whole 2nd and half of the 3rd.
            if (StringUtils.equalsAny(endMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
                wholeDayEnd = endDate;
            } else {
                wholeDayEnd = DateUtils.addDays(endDate, -1);
            }
            BillApplyTimeResult middleCalResult = calWholeDayVaTime(dutyShiftsRange, wholeDayStart, wholeDayEnd, baseSetDyn);
            // Days and hours of the three parts are added separately; the unit from the base
            // setting decides which one later counts as the applied time.
            BigDecimal sumDay = startDateCalResult.getValDay().add(middleCalResult.getValDay()).add(endDateCalResult.getValDay());
            BigDecimal sumHour = startDateCalResult.getValHour().add(middleCalResult.getValHour()).add(endDateCalResult.getValHour());
            /* 计算明细 */
            standardTimeResult = new BillApplyTimeResult(unit, sumHour, sumDay);

            // Per-day details are merged middle days first, then the start day, then the end day,
            // so the list is not in date order.
            if (WTCCollections.isNotEmpty(middleCalResult.getDayTimeDetails())) {
                standardTimeResult.getDayTimeDetails().addAll(middleCalResult.getDayTimeDetails());
            }

            if (WTCCollections.isNotEmpty(startDateCalResult.getDayTimeDetails())) {
                standardTimeResult.getDayTimeDetails().addAll(startDateCalResult.getDayTimeDetails());
            }

            if (WTCCollections.isNotEmpty(endDateCalResult.getDayTimeDetails())) {
                standardTimeResult.getDayTimeDetails().addAll(endDateCalResult.getDayTimeDetails());
            }
        }

        // 更改集成点返回工时
        BillApplyTimeResult billApplyTimeResult = VaInfoService.onVaCalTimesExt(attfileBo, getDyObject(), baseSetDyn,
                dutyShiftsRange, null, standardTimeResult);
        // The extension may return a full replacement; a null return keeps the standard result.
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardTimeResult;
        }

        return billApplyTimeResult;
    }

    /**
     * Sums lactation time already stored on the bill instead of recomputing it from shifts. For
     * the vacation form, each entry row's configured start and end second offsets are added to its
     * vaperdate, and a slot adds its stored hours and days when its start lies before its end, so
     * a slot with equal offsets adds nothing. Other bills add every row of "vadetailentry". Empty
     * collections give zero hours and days.
     */
    private BillApplyTimeResult genLactationTimes() {
        DynamicObject baseSetDy = getBaseSetDy();
        BillApplyTimeResult billRes = new BillApplyTimeResult(
                baseSetDy.getString("unit"), BigDecimal.ZERO, BigDecimal.ZERO);
        if (ApplyBillCheckEnum.VACATIONFORM == getCheckEnum()) {
            DynamicObjectCollection entryInfoSubCollection = dyObject.getDynamicObjectCollection("entryentity");
            if (CollectionUtils.isEmpty(entryInfoSubCollection)) {
                return billRes;
            }
            for (DynamicObject dyn : entryInfoSubCollection) {
                Date vaperdate = dyn.getDate("vaperdate");
                for (VaInfoTimeFieldEnum timeFieldEnum : WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST) {
                    Date startTime = WTCDateUtils.add(vaperdate, Calendar.SECOND, dyn.getInt(timeFieldEnum.startKey));
                    Date endTime = WTCDateUtils.add(vaperdate, Calendar.SECOND, dyn.getInt(timeFieldEnum.endKey));
                    if (startTime.before(endTime)) {
                        billRes.plus(dyn.getBigDecimal(timeFieldEnum.applyTime), dyn.getBigDecimal(timeFieldEnum.applyDay));
                    }
                }
            }
        } else {
            DynamicObjectCollection subEntryEntities = dyObject.getDynamicObjectCollection("vadetailentry");
            if (CollectionUtils.isEmpty(subEntryEntities)) {
                return billRes;
            }
            for (DynamicObject dyn : subEntryEntities) {
                BillApplyTimeResult result = new BillApplyTimeResult(dyn.getString("vaentryunit"), dyn.getBigDecimal("vaentryapplytimehour"),
                        dyn.getBigDecimal("vaentryapplytimeday"));
                billRes.plus(result);
            }
        }
        return billRes;
    }


    /**
     * Computes the half-day value for one date from the first shift whose roster date is the same
     * day; with no such shift an empty result without details is returned. A day outside the base
     * setting's date range yields zero in the configured unit, otherwise middleRefDateCal decides
     * the amount. Either way the result carries one detail row with the date and whether it
     * satisfied the range, which checkApplyDayTime later reads.
     */
    private BillApplyTimeResult calHalfDayVaTime(List<Tuple<DutyShift, Shift>> dutyShiftsRange,
                                                 Date date, DynamicObject baseSetDyn, boolean isHalfUp) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("计算半天班时长开始：date:{}", DateFormatUtils.format(date, "yyyy-MM-dd HH:mm:ss"));
        }
        // 计算计算开始日期、结束日期的半天假时长
        Tuple<DutyShift, Shift> tupleDutyShift = null;
        for (Tuple<DutyShift, Shift> tuple : dutyShiftsRange) {
            // DutyShift 排班  Shift 班次
            Date rosterDate = tuple.item1.getRosterDate();
            if (DateUtils.isSameDay(rosterDate, date)) {
                tupleDutyShift = tuple;
                break;
            }
        }
        // 开始或结束日期没有班次
        if (tupleDutyShift == null) {
            LOG.info("日期无班次，不计算半天班时长，date:{}, attFileBoId:{}", date, attfileBo);
            return new BillApplyTimeResult();
        }

        //满足日期范围
        boolean satisfyDateRange = isSatisfyDateRange(tupleDutyShift.item1, baseSetDyn);
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        String unit = baseSetDyn.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
        if (satisfyDateRange) {
            //计算 半天班休多少天，多少小时
            billApplyTimeResult = middleRefDateCal(tupleDutyShift.item1, tupleDutyShift.item2, date, baseSetDyn, isHalfUp);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.info("satisfyDateRange校验未通过,不计入休假.attFileBo:{}, date:{}", attfileBo, date);
            }
        }

        BillApplyDayTime detail = createBillApplyDayTime(satisfyDateRange, date, billApplyTimeResult.getValDay(),
                billApplyTimeResult.getValHour(), unit);
        List<BillApplyDayTime> details = WTCCollections.modifiableList(detail);
        billApplyTimeResult.setDayTimeDetails(details);
        return billApplyTimeResult;
    }

    /**
     * Counts each day from startDate to endDate inclusive; a start after the end yields no days.
     * Shifts are keyed by yyyy-MM-dd text, so the time part of roster dates does not affect
     * lookup, and duplicates keep the first. Days without a shift are skipped without a detail
     * row. Each counted day adds a detail holding the difference between the totals after and
     * before that day.
     */
    private BillApplyTimeResult calWholeDayVaTime(final List<Tuple<DutyShift, Shift>> dutyShifts, Date startDate, Date endDate, DynamicObject baseSetDyn) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("calWholeDayVaTime start startDate: {}, endDate :{}, vaBeSetId: {}, dutyShifts: {}",
                    startDate, endDate, baseSetDyn.getPkValue(), dutyShifts.size());
        }
        String unit = baseSetDyn.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
        String timeCalcType = baseSetDyn.getString("timecalctype");
        boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        boolean before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        List<BillApplyDayTime> details = WTCCollections.modifiableList();
        Map<String, Tuple<DutyShift, Shift>> tupleMap = dutyShifts.stream().collect(Collectors.toMap(tuple1 -> dateFormat.format(tuple1.item1.getRosterDate()), tuple1 -> tuple1, (tuple1, tuple2) -> tuple1));
        while (before) {
            Tuple<DutyShift, Shift> tuple = tupleMap.get(dateFormat.format(startDate));
            if (tuple == null) {
                LOG.info("获取排班异常，跳过当日计算申请时长。date:{}, attFileBoID:{}", dateFormat.format(startDate), attfileBo);
                startDate = DateUtils.addDays(startDate, 1);
                before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
                continue;
            }

            boolean satisfyDateRange = isSatisfyDateRange(tuple.item1, baseSetDyn);
            BigDecimal dayBefore = entryVaTimeDay, hourBefore = entryVaTimeHour;
            if (satisfyDateRange) {
                // An unplanned rest day that is off counts its configured whole-day days and
                // hours. Type "A" uses the shift's standard seconds with or without overtime:
                // 28800 seconds gives 8 hours, which is 1 day with 8 all-day hours or 1.066667
                // days with 7.5. Any other type counts one day plus the all-day hours.
                BigDecimal allDayHour = tuple.item2.getShiftMiddleRule().getAlldayhour();
                if (tuple.item2.getOffNonPlan() && tuple.item2.isOff()) {
                    entryVaTimeDay = entryVaTimeDay.add(tuple.item2.getShiftMiddleRule().getAllday());
                    entryVaTimeHour = entryVaTimeHour.add(allDayHour);
                } else if (StringUtils.equals(timeCalcType, "A")) {
                    int standardTime = isContainOverTime ? tuple.item2.getStandardTime()
                            : tuple.item2.getStandardTimeOfNoOt();
                    BigDecimal standardHour = BigDecimal.valueOf(standardTime).divide(DECIMAL_ONE_HOUR_SECONDS, 6, RoundingMode.HALF_UP);
                    BigDecimal standardDay = BigDecimal.ZERO.compareTo(allDayHour) != 0 ? standardHour.divide(allDayHour, 6, RoundingMode.HALF_UP) : BigDecimal.ZERO;
                    entryVaTimeDay = entryVaTimeDay.add(standardDay);
                    entryVaTimeHour = entryVaTimeHour.add(standardHour);
                } else {
                    entryVaTimeDay = BigDecimal.ONE.add(entryVaTimeDay);
                    entryVaTimeHour = entryVaTimeHour.add(allDayHour);
                }
            }
            BillApplyDayTime detail = createBillApplyDayTime(satisfyDateRange, startDate, entryVaTimeDay.subtract(dayBefore),
                    entryVaTimeHour.subtract(hourBefore), unit);
            details.add(detail);
            startDate = DateUtils.addDays(startDate, 1);
            before = startDate.before(endDate) || DateUtils.isSameDay(startDate, endDate);
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("calWholeDayHours end entryVaTimeHour: {}, entryVaTimeDay: {}", entryVaTimeHour, entryVaTimeDay);
        }
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
        billApplyTimeResult.setDayTimeDetails(details);
        return billApplyTimeResult;
    }

    /**
     * 半天假计算，根据排班时间和排班内，中值，计算请假时长
     *
     * @param dutyShift
     * @param shift
     * @param date      开始日期或结束日期
     */
    private BillApplyTimeResult middleRefDateCal(DutyShift dutyShift, Shift shift, Date date, DynamicObject baseSetDyn, boolean isHalfUp) {
        // Half-day amount for one shift. Type "A": an unplanned rest day that is off gives half
        // its all-day hours and days; halfdaytype "A" sums the overlap of working details with the
        // half before or after the middle point; "B" halves the standard time. Any other
        // calculation type accepts only halfdaytype "C", giving half the all-day hours and 0.5
        // day. Unsupported combinations throw a configuration error.
        String unit = baseSetDyn.getString("unit");
        //时长计算方式
        String timeCalcType = baseSetDyn.getString("timecalctype");
        //上午或下午时长计算规则
        String halfDayType = baseSetDyn.getString("halfdaytype");
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        long dateInsectionTimes = 0L;
        ShiftMiddleRule shiftMiddleRule = shift.getShiftMiddleRule();
        // 按工时计算
        if (StringUtils.equals(timeCalcType, "A")) {
            boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
            if (shift.getOffNonPlan() && shift.isOff()) {
                entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(DECIMAL_TWO, 6, RoundingMode.HALF_UP);
                entryVaTimeDay = shiftMiddleRule.getAllday().divide(DECIMAL_TWO, 6, RoundingMode.HALF_UP);
            } else {
                //按中间点计算
                if (StringUtils.equals(halfDayType, "A")) {
                    int lastShiftStartDate = shift.getLastShiftStartDate();
                    Date rosterBeginDate = WTCDateUtils.getDate(date, lastShiftStartDate);

                    // The middle point is placed on the following day when the middle rule refers
                    // to NEXTDAY.
                    RefDateType middleRefDate = shiftMiddleRule.getMiddleRefDate();
                    Date refMiddleDate = date;
                    if (RefDateType.NEXTDAY == middleRefDate) {
                        refMiddleDate = DateUtils.addDays(date, 1);
                    }

                    Date middleDate = WTCDateUtils.getDate(refMiddleDate, shiftMiddleRule.getMiddlepoint());
                    // 排班结束时间点
                    Date rosterEndDate = ShiftParseUtil.getRosterEndDate(shift, date);
                    List<ShiftDetail> shiftDetails = shift.getShiftDetailList();
                    // Break details are skipped, and overtime details too unless overtime is
                    // included. Example: a 09:00–18:00 shift with a 12:00–13:00 break and middle
                    // point 13:00 gives 3 hours before the middle (isHalfUp) and 5 after, which
                    // with 8 all-day hours is 0.375 and 0.625 days.
                    for (ShiftDetail detail : shiftDetails) {
                        // 除去中间休息
                        if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code)) {
                            continue;
                        }

                        //不包含加班, 跳过加班计算
                        if (!isContainOverTime && StringUtils.equals(detail.getOutWorkType(), OutWorkType.OT.code)) {
                            continue;
                        }

                        Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, dutyShift.getRosterDate());
                        Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, dutyShift.getRosterDate());
                        if (isHalfUp) {
                            dateInsectionTimes += WTCDateUtils.getDateInsectionTimes(rosterBeginDate, middleDate, detailStartDate, detailEndDate);
                        } else {
                            dateInsectionTimes += WTCDateUtils.getDateInsectionTimes(middleDate, rosterEndDate, detailStartDate, detailEndDate);
                        }
                    }
                    entryVaTimeHour = BigDecimal.valueOf(dateInsectionTimes).divide(DECIMAL_ONE_HOUR_SECONDS, 6, RoundingMode.HALF_UP);
                    if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                        entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), 6, RoundingMode.HALF_UP);
                    }
                } else if (StringUtils.equals(halfDayType, "B")) {
                    // 排班时长除以2
                    int standardTime = isContainOverTime ? shift.getStandardTime() : shift.getStandardTimeOfNoOt();
                    // Standard seconds divided by 7200: 28800 seconds gives 4 hours, which is 0.5
                    // day with 8 all-day hours. Days stay zero when all-day hours are zero, so
                    // there is no division by zero.
                    entryVaTimeHour = BigDecimal.valueOf(standardTime).divide(DECIMAL_ONE_HOUR_SECONDS.multiply(DECIMAL_TWO), 6, RoundingMode.HALF_UP);
                    if (BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                        entryVaTimeDay = entryVaTimeHour.divide(shiftMiddleRule.getAlldayhour(), 6, RoundingMode.HALF_UP);
                    }
                } else {
                    LOG.warn("timeCalcType方式为按班次，但是halfDayType的值为：{}", halfDayType);
                    throw new KDBizException(ResManager.loadKDString("休假基础配置异常，请联系管理员。", "VaEntityCheckService_9", "wtc-wtabm-business", new Object[0]));
                }
            }
        } else {
            if (StringUtils.equals(halfDayType, "C")) {
                // 全天时长除以2
                entryVaTimeHour = shiftMiddleRule.getAlldayhour().divide(DECIMAL_TWO, 6, RoundingMode.HALF_UP);
                // 0.5 天
                entryVaTimeDay = BigDecimal.valueOf(0.5);
            } else {
                LOG.warn("timeCalcType方式为按日历天，但是halfDayType的值为：{}", halfDayType);
                throw new KDBizException(ResManager.loadKDString("休假基础配置异常，请联系管理员。", "VaEntityCheckService_9", "wtc-wtabm-business", new Object[0]));
            }
        }
        return new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
    }


    /**
     * Builds the per-day preview rows of a lactation bill. It returns an error without rows unless
     * checkBaseSetSuccess is set, which checkMaxApplyTime does on success, so that check must run
     * first. The stored lactation JSON supplies birth and lactation-end dates that bound the
     * request, and the special method decides how each qualifying day's periods are made. Days
     * without a shift or outside the date range are skipped; if none qualifies, the response is an
     * error naming the leave type.
     */
    public BillResponse genVaSubEntity() {

        List<VaDetailPreviewVo> detailList = new ArrayList<>(16);
        if (!checkBaseSetSuccess) {
            LOG.info("基础校验未通过，不生成明细.");
            return BillResponse.error(null, Lists.newArrayListWithExpectedSize(1));
        }

        Date startDate = getDyObject().getDate(getCheckEnum().getStartDate());
        Date endDate = getDyObject().getDate(getCheckEnum().getEndDate());
        DynamicObject specialVaMethodDyn = getDyObject().getDynamicObject(getCheckEnum().getSpecialVaMethod());
        long specialVaMethodId = getDyObject().getLong(getCheckEnum().getSpecialVaMethod() + ".id");
        // 查询日期范围内排班信息
        List<Tuple<DutyShift, Shift>> dutyShiftsRanges = billAutoOperator.getDutyShiftsRange(attfileBo, startDate, endDate);
        // Keys are the roster dates as Date objects, and the loop looks them up with dates stepped
        // from the bill's start date, so a day is found only when both carry the same time of day;
        // duplicates keep the first shift.
        Map<Date, Tuple<DutyShift, Shift>> dateTupleMap = dutyShiftsRanges.stream().collect(Collectors.toMap(range -> range.item1.getRosterDate(), range -> range, (r1, r2) -> r1));
        DynamicObject baseSetDy = getBaseSetDy();

        VaLactationTimeStorage lactationTimeStorage = JSON.parseObject(getDyObject().getString(getCheckEnum().getSpecialVaJson()), VaLactationTimeStorage.class);

        // A birth or lactation-end string that does not parse as yyyy-MM-dd ends generation with
        // an error whose message list is empty.
        try {
            Date lacEndDate = simpleDateFormat.parse(lactationTimeStorage.getLactationEndDate());
            Date bornDate = simpleDateFormat.parse(lactationTimeStorage.getBornDate());
            //校验哺乳假 日期范围
            BillResponse dateRangeTips = getDateRangeTips(startDate, endDate, lacEndDate, bornDate);
            if (!dateRangeTips.isSuccess()) {
                LOG.info("哺乳假日期范围校验未通过， 不生成明细");
                return dateRangeTips;
            }
        } catch (ParseException e) {
            LOG.warn("哺乳假日期范围校验异常， 不生成明细。lacEndDate:{}, bornDate:{}", lactationTimeStorage.getLactationEndDate(), lactationTimeStorage.getBornDate());
            return BillResponse.error(null, Lists.newArrayListWithExpectedSize(1));
        }

        boolean anySatisfyDateRange = false;
        // Steps one day at a time and includes the end date.
        for (Date date = startDate; !date.after(endDate); date = WTCDateUtils.addDays(date, 1)) {
            Tuple<DutyShift, Shift> dutyShiftShiftTuple = dateTupleMap.get(date);
            if (dutyShiftShiftTuple == null) {
                LOG.info("当日无班次，跳过当日生成:{}, attFileBoId:{}", date, attfileBo);
                continue;
            }
            boolean satisfyDateRange = isSatisfyDateRange(dutyShiftShiftTuple.item1, baseSetDy);
            if (!satisfyDateRange) {
                LOG.info("当天排班不符合使用日期范围，跳过当日生成.date:{}, attFileBo:{}", date, attfileBo);
                continue;
            }

            anySatisfyDateRange = true;

            // Late-arrival and early-leave methods make one period per day from the shift and the
            // daily allowance; CUSTOM builds the stored slots and stops at the first failing slot;
            // any other method id goes to the SpecialVaExpService plugin, whose lists of periods
            // are flattened with null lists dropped, each period becoming its own preview row.
            if (NumberUtils.compare(specialVaMethodId, BaseSetTimeBreastDayTypeEnum.COME_LATE.id) == 0
                    || NumberUtils.compare(specialVaMethodId, BaseSetTimeBreastDayTypeEnum.GO_EARLY.id) == 0) {
                // 上班推后、下班提前：按班次生成一个时段
                Tuple<Date, Date> datePeriod = getStartEndDate(specialVaMethodId, lactationTimeStorage, dutyShiftShiftTuple);
                genLactationVaTimes(detailList, datePeriod, date, baseSetDy, dutyShiftsRanges, dutyShiftShiftTuple.item1.getDateTypeModel());
            } else if (BaseSetTimeBreastDayTypeEnum.CUSTOM.id.compareTo(specialVaMethodId) == 0) {
                // 自定义。
                BillResponse billResp = genLactationVaTimes(date, baseSetDy, dutyShiftsRanges, lactationTimeStorage, dutyShiftShiftTuple.item1.getDateTypeModel());
                if (!billResp.isSuccess()) {
                    LOG.info("生成时段异常，异常信息：{}", billResp.getMessage());
                    return billResp;
                }
                List<VaDetailPreviewVo> previewVos = (List<VaDetailPreviewVo>) billResp.getData();
                detailList.addAll(previewVos);
            } else {
                // SDK 返回多个时段
                if (LOG.isDebugEnabled()) {
                    LOG.debug("自定义的特殊假休假方式：{}", specialVaMethodId);
                }

                HRPluginProxy<SpecialVaExpService> hrPluginProxy = HRPlugInProxyFactory.create(null, SpecialVaExpService.class, SpecialVaExpService.class.getName(), null);
                ShiftDto shiftDto = ConvertUtils.convertShift(dutyShiftShiftTuple.item2);
                SpecialVaTimeParam req = new SpecialVaTimeParam().setAttFileBoId(attfileBo)
                        .setShiftDate(WTCDateUtils.toLocalDate(date))
                        .setMaxVaTimeInHour(lactationTimeStorage.getOffTimePerDay())
                        .setSpecialVaTypeDyn(specialVaMethodDyn)
                        .setShiftVid(dutyShiftShiftTuple.item2.getId())
                        .setShiftDto(shiftDto);
                List<List<SpecialVaTimeDto>> calResult = hrPluginProxy.callReplace(expService -> expService.createSubEntry(req));
                // The loop variable is reassigned each day, so the lambdas need this final copy.
                Date finalDate = date;
                calResult.stream().filter(Objects::nonNull).forEach(extSpvaTypeTimePeriods -> {
                    extSpvaTypeTimePeriods.forEach(timeInfo -> {
                        Tuple<Date, Date> datePeriod = new Tuple<>(WTCDateUtils.toDate(timeInfo.getStartDateTime()), WTCDateUtils.toDate(timeInfo.getEndDateTime()));
                        genLactationVaTimes(detailList, datePeriod, finalDate, baseSetDy, dutyShiftsRanges, dutyShiftShiftTuple.item1.getDateTypeModel());
                    });
                });
            }
        }
        if (anySatisfyDateRange) {
            return BillResponse.success(detailList);
        }

        String vaTypeName = dyObject.getString(String.join(".", checkEnum.getType(), "name"));
        return BillResponse.error(detailList, WTCCollections.modifiableList(VaKDStringHelper.notSatisfyDateRange(vaTypeName)));
    }

    /***
     * 判断是否满足日期范围。
     * @param startShift
     * @param basesetDy
     * @return
     */
    private static boolean isSatisfyDateRange(DutyShift startShift, DynamicObject basesetDy) {
        // Asks DateRangeServiceImpl whether a shift's day matches the base setting's
        // "daterangecondition", passing the date type id (null when the shift has no date type
        // model) and the date attribute code. The time calculations and preview builders use it to
        // decide whether a day counts.
        IDateRangeService dateRangeService = WTCAppContextHelper.getBean(DateRangeServiceImpl.class);
        // 开始日 所属的类型[假日日历或工作日历]
        Long startShiftDateType = startShift.getDateTypeModel() == null ? null : startShift.getDateTypeModel().getId();
        // 开始日 日历配置
        String fieldDateRangeCondition = basesetDy.getString("daterangecondition");

        return dateRangeService.isSatisfyDateRange(startShiftDateType,
                startShift.getDateAttribute().getCode(), fieldDateRangeCondition);
    }

    /**
     * Builds one preview row for a single period: calCustomVaApplyTime intersects the period with
     * the shifts using the given date as own date, and the extension may override the result. The
     * row holds one item with row sequence 1; it is appended to details and also returned.
     */
    private VaDetailPreviewVo genLactationVaTimes(List<VaDetailPreviewVo> details, Tuple<Date, Date> datePeriod,
                                                  Date date, DynamicObject baseSetDy, List<Tuple<DutyShift, Shift>> dutyShiftsRanges, DateType dateType) {

        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(datePeriod.item1), WTCDateUtils.toLocalDateTime(datePeriod.item2));
        BillApplyTimeResult standardResult = calCustomVaApplyTime(baseSetDy, dutyShiftsRanges, datePeriod.item1, datePeriod.item2, date);
        BillApplyTimeResult billApplyTimeResult = VaInfoService.onVaCalTimesExt(attfileBo, dyObject, baseSetDy, dutyShiftsRanges, specialVaTimeDto, standardResult);
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardResult;
        }

        long dateTypeId = getdateTypeId(dateType);
        VaDetailPreviewVo view = new VaDetailPreviewVo()
                .setDate(date)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setUnit(billApplyTimeResult.getUnit())
                .setDateType(dateTypeId);
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo()
                .setDate(date)
                .setDateTypeId(dateTypeId)
                .setStartTime(datePeriod.item1)
                .setEndTime(datePeriod.item2)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setUnit(billApplyTimeResult.getUnit())
                .setRowSeq(1);
        view.getItemVos().add(itemVo);
        details.add(view);
        return view;
    }

    /**
     * A missing date type or a null id gives 0.
     */
    private static long getdateTypeId(DateType dateType) {
        long dateTypeId = 0;
        if (dateType != null && dateType.getId() != null) {
            dateTypeId = dateType.getId();
        }
        return dateTypeId;
    }

    /**
     * Builds one day's row for the CUSTOM lactation method from five slots of second offsets
     * relative to the natural date; a start of -1 marks an unused slot. Example: start 32400 and
     * end 36000 give 09:00–10:00 on that date. Each used slot is checked and computed by
     * checkAndCalCustomVaApplyTimes with its slot number as row sequence, so slots 1 and 3 give
     * rows 1 and 3. The first failing slot returns its error and drops the items gathered so far.
     */
    private BillResponse genLactationVaTimes(Date naturalDate, DynamicObject baseSetDy,
                                             List<Tuple<DutyShift, Shift>> dutyShiftsRanges, VaLactationTimeStorage lactationTimeStorage, DateType dateType) {
        List<VaDetailItemPreviewVo> itemVos = new ArrayList<>(10);
        if (lactationTimeStorage.getTimeStartOne() != -1) {
            Date startDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeStartOne());
            Date endDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeEndOne());
            BillResponse billResponse = checkAndCalCustomVaApplyTimes(dutyShiftsRanges, startDate, endDate, naturalDate, baseSetDy, dateType, 1);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }

        if (lactationTimeStorage.getTimeStartTwo() != -1) {
            Date startDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeStartTwo());
            Date endDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeEndTwo());
            BillResponse billResponse = checkAndCalCustomVaApplyTimes(dutyShiftsRanges, startDate, endDate, naturalDate, baseSetDy, dateType, 2);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }

        if (lactationTimeStorage.getTimeStartThree() != -1) {
            Date startDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeStartThree());
            Date endDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeEndThree());
            BillResponse billResponse = checkAndCalCustomVaApplyTimes(dutyShiftsRanges, startDate, endDate, naturalDate, baseSetDy, dateType, 3);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }

        if (lactationTimeStorage.getTimeStartFour() != -1) {
            Date startDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeStartFour());
            Date endDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeEndFour());
            BillResponse billResponse = checkAndCalCustomVaApplyTimes(dutyShiftsRanges, startDate, endDate, naturalDate, baseSetDy, dateType, 4);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }

        if (lactationTimeStorage.getTimeStartFive() != -1) {
            Date startDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeStartFive());
            Date endDate = WTCDateUtils.add(naturalDate, Calendar.SECOND, lactationTimeStorage.getTimeEndFive());
            BillResponse billResponse = checkAndCalCustomVaApplyTimes(dutyShiftsRanges, startDate, endDate, naturalDate, baseSetDy, dateType, 5);
            if (!billResponse.isSuccess()) {
                return billResponse;
            }
            itemVos.add((VaDetailItemPreviewVo) billResponse.getData());
        }

        List<VaDetailPreviewVo> resultList = new ArrayList<>(10);
        long dateTypeId = getdateTypeId(dateType);
        // The row gets no hours or days of its own here; adjustApplyTime is called once the items
        // are attached.
        VaDetailPreviewVo view = new VaDetailPreviewVo()
                .setDate(naturalDate)
                .setUnit(baseSetDy.getString("unit"))
                .setDateType(dateTypeId)
                .setItemVos(itemVos);
        view.adjustApplyTime();
        resultList.add(view);
        return BillResponse.success(resultList);

    }

    /**
     * 已废弃，直接返回成功。
     */
    @Deprecated
    public static BillResponse checkAndCalCustomVaApplyTime(List<Tuple<DutyShift, Shift>> dutyShiftsRanges,
                                                            Date startDate, Date endDate, Date naturalDate, DynamicObject baseSetDy, DateType dateType, int rowIndex) {
        return BillResponse.success();
    }

    /***
     * <h2>封装自定义休假方式。生成多个时段前，检查单次时段的合理性。</h2>
     * 单次时段的计算。一次计算一个时段。
     * <pre>
     *     1.检查不可跨班次。
     * </pre>
     *
     * @param dutyShiftsRanges
     * @param startDate
     * @param endDate
     * @param naturalDate
     * @param baseSetDy
     * @param dateType
     * @return
     */
    protected BillResponse checkAndCalCustomVaApplyTimes(List<Tuple<DutyShift, Shift>> dutyShiftsRanges,
                                                         Date startDate, Date endDate, Date naturalDate, DynamicObject baseSetDy, DateType dateType, int rowIndex) {
        // 校验并返回对应的开始时间的排班所用的自然日

        Date matchShiftDate = null;
        // Checks that one period touches at most one shift, then computes it. Each shift spans
        // roster date plus last start seconds to roster date plus last end seconds, moved a day
        // later when the end refers to NEXTDAY. Scanning stops at the first shift starting after
        // the period ends, so the list must be in ascending roster order for every overlapping
        // shift to be seen. A second overlapping shift returns the cross-shift error; no overlap
        // falls back to the natural date.
        for (Tuple<DutyShift, Shift> shiftTuple : dutyShiftsRanges) {
            Date rosterDate = shiftTuple.item1.getRosterDate();
            Date rosterStart = DateUtils.addSeconds(rosterDate, shiftTuple.item2.getLastShiftStartDate());
            Date rosterEnd = DateUtils.addSeconds(rosterDate, shiftTuple.item2.getLastShiftEndDate());
            if (RefDateType.NEXTDAY.code.equals(shiftTuple.item2.getLastRefEndDay())) {
                rosterEnd = DateUtils.addDays(rosterEnd, 1);
            }
            if (rosterStart.after(endDate)) {
                break;
            }
            boolean intersects = WTCDateUtils.getDateInsectionTimes(rosterStart, rosterEnd, startDate, endDate) != 0;
            if (!intersects) {
                continue;
            }
            if (matchShiftDate != null) {
                String failMsg = ResManager.loadKDString("按时分申请不允许跨班次提休假单。", "BillCommonCheckHelper_31", "wtc-wtabm-business", new Object[0]);
                return BillResponse.error(null, Lists.newArrayList(failMsg));
            }
            matchShiftDate = rosterDate;
        }

        if (matchShiftDate == null) {
            matchShiftDate = naturalDate;
        }

        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(startDate), WTCDateUtils.toLocalDateTime(endDate));
        // The matched roster date is the own date, so the day detail belongs to the shift the
        // period overlaps, such as an early-morning period inside a night shift rostered the day
        // before.
        BillApplyTimeResult standardTimeResult = calCustomVaApplyTime(baseSetDy, dutyShiftsRanges, startDate, endDate, matchShiftDate);
        BillApplyTimeResult billApplyTimeResult = VaInfoService.onVaCalTimesExt(attfileBo, dyObject, baseSetDy, dutyShiftsRanges, specialVaTimeDto, standardTimeResult);
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardTimeResult;
        }
        VaDetailItemPreviewVo itemVo = generateItemVo(billApplyTimeResult, matchShiftDate, dateType, startDate, endDate, rowIndex);

        return BillResponse.success(itemVo);
    }

    /**
     * Copies the computed values into an item row; the own date becomes the row's date.
     */
    private static VaDetailItemPreviewVo generateItemVo(BillApplyTimeResult billApplyTimeResult, Date ownDate, DateType dateType, Date startDate, Date endDate, int rowSeq) {
        long dateTypeId = getdateTypeId(dateType);
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo()
                .setDate(ownDate)
                .setDateTypeId(dateTypeId)
                .setStartTime(startDate)
                .setEndTime(endDate)
                .setApplyTimeHour(billApplyTimeResult.getValHour())
                .setApplyTimeDay(billApplyTimeResult.getValDay())
                .setUnit(billApplyTimeResult.getUnit())
                .setRowSeq(rowSeq);
        return itemVo;
    }


    /***
     * 获取默认配置的 哺乳时长的 开始 结束时间
     * @param spVaMethod
     * @param lactationTimeStorage
     * @param dutyShiftShiftTuple
     * @return
     */
    private static Tuple<Date, Date> getStartEndDate(long spVaMethod, VaLactationTimeStorage lactationTimeStorage,
                                                     Tuple<DutyShift, Shift> dutyShiftShiftTuple) {

        // Derives the lactation period for late arrival or early leave. An unplanned rest day uses
        // the whole day, seconds 0 to 86400; otherwise the shift's last start and end seconds,
        // with the end moved to the next day when it refers to NEXTDAY. Example: shift 09:00–18:00
        // and 1.5 hours gives 09:00–10:30 for late arrival and 16:30–18:00 for early leave; an
        // allowance longer than the shift is clipped to the shift.
        Date rosterDate = dutyShiftShiftTuple.item1.getRosterDate();

        // 无计划歇班时按整天计算
        int lastShiftStart = dutyShiftShiftTuple.item2.getOffNonPlan() ? 0 : dutyShiftShiftTuple.item2.getLastShiftStartDate();
        int lastShiftEndDate = dutyShiftShiftTuple.item2.getOffNonPlan() ? 86400 : dutyShiftShiftTuple.item2.getLastShiftEndDate();
        // 上班时间
        Date shiftStartDate = new Date(rosterDate.getTime() + lastShiftStart * 1000l);
        // 下班时间
        Date shiftEndDate = new Date(rosterDate.getTime() + lastShiftEndDate * 1000l);

        if (StringUtils.equals(dutyShiftShiftTuple.item2.getLastRefEndDay(), RefDateType.NEXTDAY.code)) {
            shiftEndDate = DateUtils.addDays(shiftEndDate, 1);
        }

        BigDecimal offTimePerDay = lactationTimeStorage.getOffTimePerDay();
        // Converts the daily allowance in hours to milliseconds: 1.5 × 3,600,000 = 5,400,000,
        // rounded half up to whole milliseconds before being added to epoch times.
        BigDecimal offTimeSecondDecimal = offTimePerDay.multiply(BigDecimal.valueOf(3600 * 1000l)).setScale(0, RoundingMode.HALF_UP);
        long offTimeSeconds = offTimeSecondDecimal.longValue();

        if (NumberUtils.compare(spVaMethod, BaseSetTimeBreastDayTypeEnum.COME_LATE.id) == 0) {

            // 推后上班时间
            Date endDate = new Date(shiftStartDate.getTime() + offTimeSeconds);
            if (endDate.after(shiftEndDate)) {
                endDate = shiftEndDate;
            }
            return new Tuple<>(shiftStartDate, endDate);
        } else {
            // 提前下班
            Date startDate = new Date(shiftEndDate.getTime() - offTimeSeconds);
            if (startDate.before(shiftStartDate)) {
                startDate = shiftStartDate;
            }
            return new Tuple<>(startDate, shiftEndDate);
        }
    }


    /**
     * @param startdate      休假 开始日期
     * @param enddate        休假 结束日期
     * @param lactationEnd   哺乳期 结束日期
     * @param bornDate       生育日期 - 子女出生日期
     **/
    public static BillResponse getDateRangeTips(Date startdate, Date enddate, Date lactationEnd, Date bornDate) {

        // Checks the leave's start and end dates against the window from birth date to lactation
        // end, both inclusive. Each date outside it is added as yyyy-MM-dd to a joiner with "~",
        // so one bad date shows alone and two show as start~end. Success means the joiner stayed
        // empty; the message list is filled in both cases.
        BillResponse response = new BillResponse();
        StringJoiner joiner = new StringJoiner("~");

        if (startdate.before(bornDate) || startdate.after(lactationEnd)) {
            joiner.add(WTCDateUtils.date2Str(startdate, "yyyy-MM-dd"));
        }
        if (enddate.before(bornDate) || enddate.after(lactationEnd)) {
            joiner.add(WTCDateUtils.date2Str(enddate, "yyyy-MM-dd"));
        }

        response.setSuccess(joiner.length() == 0);
        response.setMessage(Lists.newArrayList(ResManager.loadKDString("%s超出休假有效范围，请调整。", "VaEntityCheckService_12", "wtc-wtabm-business", new Object[]{joiner.toString()})));
        return response;
    }

    /**
     * Computes custom-range leave over every shift in the list, not only those inside the range.
     * For each day within the date range, the overlap in seconds with the request becomes hours
     * (÷3600, six decimals) and days (hours ÷ all-day hours when set and non-zero). Totals add
     * every day, but a detail row is made only for the day matching ownDate. Unplanned rest days
     * and shifts without details count the whole natural day, trimmed by a previous day's
     * cross-midnight shift.
     */
    public static BillApplyTimeResult calCustomVaApplyTime(DynamicObject baseSetDyn, List<Tuple<DutyShift, Shift>> dutyShiftsRange, Date startDate, Date endDate,
                                                           final Date ownDate) {

        String unit = baseSetDyn.getString("unit");
        String specialVaType = baseSetDyn.getString("specialdaytype");
        boolean isSpecialVaType = baseSetDyn.getBoolean("isspecialholiday");
        List<BillApplyDayTime> detailList = WTCCollections.modifiableEmptyList();

        boolean isLactationType = isSpecialVaType && StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, specialVaType);
        // 总工时
        BigDecimal entryVaTimeHour = BigDecimal.ZERO;
        // 总天数
        BigDecimal entryVaTimeDay = BigDecimal.ZERO;
        // Lookup by exact roster Date, used to find the previous day's shift; duplicates keep the
        // first.
        Map<Date, Tuple<DutyShift, Shift>> dutyShiftsRangeMap = dutyShiftsRange.stream().collect(Collectors.toMap(duty -> duty.item1.getRosterDate(), duty -> duty, (d1, d2) -> d1));
        for (Tuple<DutyShift, Shift> dutyShiftTuple : dutyShiftsRange) {
            Date rosterDate = dutyShiftTuple.item1.getRosterDate();
            DateAttribute dateAttribute = dutyShiftTuple.item1.getDateAttribute();
            boolean satisfyDateRange = isSatisfyDateRange(dutyShiftTuple.item1, baseSetDyn);
            BigDecimal sumHour = BigDecimal.ZERO;
            BigDecimal sumDay = BigDecimal.ZERO;

            if (satisfyDateRange) {
                ShiftMiddleRule shiftMiddleRule = dutyShiftTuple.item2.getShiftMiddleRule();
                // 计算耗时时间段
                List<ShiftDetail> shiftDetails = dutyShiftTuple.item2.getShiftDetailList();
                BigDecimal dateInsectionTimes = BigDecimal.ZERO;
                if (LOG.isDebugEnabled()) {
                    LOG.debug("【休假申请时长计算】start calApplyTimes for customer method startDate:{}, ownDate:{}, dateAttribute :{}", startDate, ownDate, dateAttribute);
                }

                // 如果是歇班日，或班次无时段，则整个班次都算请假时长.
                if (dutyShiftTuple.item2.getOffNonPlan() || CollectionUtils.isEmpty(shiftDetails)) {
                    // The countable window is the roster day from midnight to the next midnight.
                    Date shiftStartDate = WTCDateUtils.getDayStart(dutyShiftTuple.item1.getRosterDate());
                    Date shiftEndDate = WTCDateUtils.addDays(shiftStartDate, 1);
                    // A rest day ending at or before the request start is skipped entirely, adding
                    // neither totals nor a detail row even when it is the own date.
                    if (shiftEndDate.after(startDate)) {
                        // 获取日期的起始日期和结束日期
                        //用于跨天排班，跨天歇班，判断提前上班
                        Date prevDay = WTCDateUtils.addDays(WTCDateUtils.getDayStart(rosterDate), -1);
                        Tuple<DutyShift, Shift> prev = dutyShiftsRangeMap.get(prevDay);
                        Date prevEndDateTime = null;
                        if (!Objects.isNull(prev)) {
                            boolean prevOffNonPlan = prev.item2.getOffNonPlan();
                            boolean prevIsCrossDay = StringUtils.equals(RefDateType.NEXTDAY.code, prev.item2.getLastRefEndDay());
                            // A normal previous-day shift ending on the next day has its end
                            // placed on the day after its roster date, and the rest-day window
                            // then starts there instead of at midnight. Example: a night shift
                            // ending 06:00 leaves 06:00–24:00 of the rest day countable.
                            if (!prevOffNonPlan && prevIsCrossDay) {
                                int lastShiftEndDate = prev.item2.getLastShiftEndDate();
                                prevEndDateTime = WTCDateUtils.getDate(WTCDateUtils.addDays(prev.item1.getRosterDate(), 1), lastShiftEndDate);
                            }
                        }
                        if (prevEndDateTime != null && prevEndDateTime.after(shiftStartDate)) {
                            shiftStartDate = prevEndDateTime;
                        }
                        long shiftInsectionTimes = WTCDateUtils.getDateInsectionTimes(startDate, endDate, shiftStartDate, shiftEndDate);
                        dateInsectionTimes = dateInsectionTimes.add(BigDecimal.valueOf(shiftInsectionTimes));
                    } else {
                        continue;
                    }
                } else {
                    boolean isContainOverTime = baseSetDyn.getBoolean("iscontainovertime");
                    String timeCalcType = baseSetDyn.getString("timecalctype");
                    for (ShiftDetail detail : shiftDetails) {
                        // 除去中间休息
                        if (StringUtils.equalsAny(detail.getOutWorkType(), OutWorkType.BREAK.code)) {
                            continue;
                        }
                        // Overtime details are left out when overtime is excluded and the
                        // calculation type is "A", except for lactation leave, which keeps them.
                        if (!isContainOverTime && StringUtils.equals(detail.getOutWorkType(), OutWorkType.OT.code) && StringUtils.equals("A", timeCalcType)) {
                            if (!isLactationType) {
                                continue;
                            }
                        }
                        Date detailStartDate = ShiftParseUtil.getRosterStartDate(detail, rosterDate);
                        Date detailEndDate = ShiftParseUtil.getRosterDetailEndDate(detail, rosterDate);
                        long shiftDetailInsectionTimes = WTCDateUtils.getDateInsectionTimes(startDate, endDate, detailStartDate, detailEndDate);
                        dateInsectionTimes = dateInsectionTimes.add(BigDecimal.valueOf(shiftDetailInsectionTimes));
                    }
                }
                sumHour = dateInsectionTimes.divide(DECIMAL_ONE_HOUR_SECONDS, 6, RoundingMode.HALF_UP);
                if (shiftMiddleRule.getAlldayhour() != null && BigDecimal.ZERO.compareTo(shiftMiddleRule.getAlldayhour()) != 0) {
                    sumDay = sumHour.divide(shiftMiddleRule.getAlldayhour(), 6, RoundingMode.HALF_UP);
                }


            }
            // Detail rows match by calendar day, while the totals include every shift the list
            // holds.
            if (DateUtils.isSameDay(ownDate, rosterDate)) {
                BillApplyDayTime detail = createBillApplyDayTime(satisfyDateRange, rosterDate,
                        sumDay, sumHour, unit);
                detailList.add(detail);
            }
            entryVaTimeHour = entryVaTimeHour.add(sumHour);
            entryVaTimeDay = entryVaTimeDay.add(sumDay);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("end calApplyTimes for customer entryVaTimeHour :{}, entryVaTimeDay :{}", entryVaTimeHour, entryVaTimeDay);
        }
        BillApplyTimeResult billApplyTimeResult = new BillApplyTimeResult(unit, entryVaTimeHour, entryVaTimeDay);
        billApplyTimeResult.setDayTimeDetails(detailList);
        return billApplyTimeResult;
    }

    /**
     * Holds one day's values; satisfyDateRange is the flag checkApplyDayTime filters on.
     */
    private static BillApplyDayTime createBillApplyDayTime(boolean satisfyDateRange, Date rosterDate, BigDecimal valDay,
                                                           BigDecimal valHour, String unit) {
        BillApplyDayTime detail = new BillApplyDayTime();
        detail.setUnit(unit);
        detail.setValHour(valHour);
        detail.setValDay(valDay);
        detail.setRosterDate(rosterDate);
        detail.setSatisfyDateRange(satisfyDateRange);
        return detail;
    }


    /***
     * 生成哺乳假信息。
     * @param attPersonId
     * @param matchBaseSet
     * @return
     */
    public static VaLactationTimeStorage generateLactationInfo(final long attPersonId, final DynamicObject matchBaseSet) {
        // Fills lactation defaults from the person's fertility record. With no record, zero
        // children or no birthday, an empty storage is returned. The birthday becomes the born
        // date and, plus the base setting's "breasttime" months, the lactation end; LocalDate
        // month addition clamps, so a 31st plus one month lands on the last day of a shorter
        // month. The daily allowance comes from analysisVaBaseSet, rounded to two decimals (1.125
        // becomes 1.13); its unit is not stored.
        VaLactationTimeStorage timeStorage = new VaLactationTimeStorage();
        // 查询员工的生育信息。
        Map<Long, Map<String, Object>> personInfoMap = AttendPersonServiceImpl.getInstance().queryFertilityInfoByPersonId(Collections.singletonList(attPersonId), null);
        Map<String, Object> personInfo = personInfoMap.get(attPersonId);

        // 无生育信息
        if (personInfo == null) {
            return timeStorage;
        }

        int childrenNumber = (int) personInfo.get("childrennumber");
        Date bornDate = (Date) personInfo.get("birthday");
        if (childrenNumber == 0 || bornDate == null) {
            return timeStorage;
        }

        timeStorage.setFetuses(childrenNumber);
        timeStorage.setBornDate(WTCDateUtils.date2Str(bornDate, "yyyy-MM-dd"));

        // 哺乳期时间 单位月
        LocalDate date = WTCDateUtils.toLocalDate(bornDate).plus(matchBaseSet.getInt("breasttime"), ChronoUnit.MONTHS);
        String endDateStr = WTCDateUtils.format(date);
        timeStorage.setLactationEndDate(endDateStr);
        // 查找哺乳时长的配置
        Optional<Tuple<BigDecimal, String>> tuple = analysisVaBaseSet(matchBaseSet, childrenNumber);
        tuple.ifPresent(bigDecimalStringTuple -> timeStorage.setOffTimePerDay(bigDecimalStringTuple.item1.setScale(2, RoundingMode.HALF_UP)));
        return timeStorage;
    }


    /***
     * 分析哺乳假休假方式。
     * @param vaBaseSet       休假基础数据配置.
     * @param childrenNum 生育人数
     * @return 每日哺乳时长及其单位
     */
    public static Optional<Tuple<BigDecimal, String>> analysisVaBaseSet(DynamicObject vaBaseSet, int childrenNum) {

        // Picks the breast-feeding row for a number of children: the index is children minus one,
        // capped at the last row. With three rows, two children select row 1 and five children
        // select row 2. An empty table or zero children yield an empty result.
        DynamicObjectCollection collection = vaBaseSet.getDynamicObjectCollection("wtp_vabasesetbreast");
        int needRow = Math.min(collection.size() - 1, childrenNum - 1);
        if (collection.isEmpty() || needRow == -1) {
            return Optional.empty();
        }
        DynamicObject matchRow = collection.get(needRow);
        return Optional.of(new Tuple<>(matchRow.getBigDecimal("offtimeperday"), matchRow.getString("offtimeunit")));
    }

    @Override
    public BillResponse checkAdviceAndAfter() {
        // Adds nothing to the parent's check.
        BillResponse response = super.checkAdviceAndAfter();
        return response;
    }


    /**
     * 产生对应提前时长与型事后时长信息
     * @param failCheckAdvanceAfterNum 单位时间
     * @param failCheckAdvanceAfterUnit 时间单位
     * @return
     */
    private static String buildUnitInfoByBaseSet(Integer failCheckAdvanceAfterNum, String failCheckAdvanceAfterUnit) {
        // Maps a count and a unit code (day, month, attendance period, working day) to a localized
        // phrase such as "3个工作日"; an unknown unit gives an empty string.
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

    @Override
    public BillResponse checkApplyTime(BillApplyTimeResult applyTimeResult) {
        //校验日期范围及定额休假的单位时间
        BillResponse response = checkApplyDayTime(applyTimeResult);
        if (!response.isSuccess()) {
            return response;
        }
        response = checkApplySpan(applyTimeResult);
        if (!response.isSuccess()) {
            return response;
        }
        return super.checkApplyTime(applyTimeResult);
    }

    private BillResponse checkApplyDayTime(BillApplyTimeResult applyTimeResult) {
        // Fails when details exist but none lies in the base setting's date range, naming the
        // leave type; an empty detail list is not judged here.
        List<BillApplyDayTime> dayTimeDetails = applyTimeResult.getDayTimeDetails();
        if (WTCCollections.isNotEmpty(dayTimeDetails)) {
            List<BillApplyDayTime> satisfyDateRange = dayTimeDetails.stream().filter(BillApplyDayTime::getSatisfyDateRange).collect(Collectors.toList());
            if (WTCCollections.isEmpty(satisfyDateRange)) {
                String vaTypeName = dyObject.getString(String.join(".", checkEnum.getType(), "name"));
                String message = VaKDStringHelper.notSatisfyDateRange(vaTypeName);
                return BillResponse.error("", WTCCollections.modifiableList(message));
            }
        }
        return super.checkApplyTime(applyTimeResult);
    }

    @Override
    public BillResponse checkApplyTime(BigDecimal applyTime) {
        // Parent checks run first, then the maximum-length check, whose success data is passed on.
        BillResponse billResponse = super.checkApplyTime(applyTime);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        billResponse = checkMaxApplyTime(applyTime);
        if (!billResponse.isSuccess()) {
            return billResponse;
        }
        return BillResponse.success(billResponse.getData());
    }

    public void setCheckApplySpan(boolean checkApplySpan) {
        this.checkApplySpan = checkApplySpan;
    }

    private BillResponse checkApplySpan(BillApplyTimeResult applyTimeResult) {
        // Runs only when enabled. After the apply-method check it requires the applied time to be
        // a whole multiple of a span. An enabled quota's deduction rule, in the version valid at
        // the bill's version date, supplies the span from "lowerlimit" in days ("D") or hours.
        // Without such a span, the base setting's "applyspan" is used when "isapplyspan" is on,
        // with the time in the base unit. The success data is the compared time.
        if (!checkApplySpan) {
            return BillResponse.success();
        }

        BillResponse billResponse = checkApplyMethod();
        if (!billResponse.isSuccess()) {
            return billResponse;
        }

        DynamicObject rule = getMatchRule();
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);

        long type = dyObject.getLong(checkEnum.getType() + ".id");
        //查询休假基础配置
        Map<Date, DynamicObject> baseSetDyMap = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        // Uses whichever entry the map's iterator yields first, unlike getBaseSetDy, which picks
        // the earliest or latest date.
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        //是否启用定额休假
        boolean isQuota = rule.getBoolean("isquota");
        //定额时长
        BigDecimal applySpan = BigDecimal.ZERO;
        //单位
        String unit = null;
        //错误提示
        String errorMsg = null;
        //申请时长
        BigDecimal applyTime = BigDecimal.ZERO;
        // "0.##" shows spans without trailing zeros: 0.50 prints as 0.5 and 2.00 as 2.
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        if (isQuota) {
            //获取定额规则
            Long deductruleBoID = rule.getLong("deductrule.id");
            //按休假版本日期获取定额扣减规则
            Date useVersionDate = VaBaseService.getInstance().getUseVersionDate(dyObject, checkEnum);
            DynamicObject[] vaRuleHisList = TimeSeqEntityGenerateUtils.getHisDyArr("wtp_qtdeducrule", Sets.newHashSet(deductruleBoID)
                    , WTCDateUtils.toLocalDate(useVersionDate), WTCDateUtils.toLocalDate(useVersionDate));

            // A null or empty version array leaves the span at zero, so the base setting decides.
            DynamicObject deductrule = null;
            if (vaRuleHisList != null) {
                deductrule = vaRuleHisList.length > 0 ? vaRuleHisList[0] : null;
            }
            if (deductrule != null && deductrule.getBigDecimal("lowerlimit") != null) {
                applySpan = deductrule.getBigDecimal("lowerlimit").stripTrailingZeros();
                unit = deductrule.getString("unit");
                String vaTypeName = rule.getString("vatype.name");
                String timeWithUnit;
                if (StringUtils.equals(unit, "D")) {
                    unit = BaseSetTimeUnitEnum.DATE.code;
                    applyTime = applyTimeResult.getValDay();
                    timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtabm-business", new Object[0]), decimalFormat.format(applySpan));
                } else {
                    unit = BaseSetTimeUnitEnum.HOUR.code;
                    applyTime = applyTimeResult.getValHour();
                    timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtabm-business", new Object[0]), decimalFormat.format(applySpan));
                }
                errorMsg = String.format(ResManager.loadKDString("%1$s对应定额扣减规则的单位时长为%2$s，请修改申请时长。", "VaEntityCheckService_11", "wtc-wtabm-business", new Object[0]), vaTypeName, timeWithUnit);
            }
        }


        // A zero span, including no quota rule or no lowerlimit, falls back to the base setting's
        // multiple.
        boolean baseSetSpan = BigDecimal.ZERO.compareTo(applySpan) == 0;
        if (baseSetSpan) {
            //补充判断是否设置单位时长倍数
            boolean isApplySpan = baseSetDy.getBoolean("isapplyspan");
            if (!isApplySpan) {
                return BillResponse.success(applyTime);
            }
            applySpan = baseSetDy.getBigDecimal("applyspan");
            applyTime = applyTimeResult.getTimeByUnit();
            unit = baseSetDy.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
            errorMsg = ResManager.loadKDString("申请时长不符合单位时长%1$s的倍数。", "VaInfoService_13", "wtc-wtabm-business", new Object[0]);
        }
        if (applySpan != null && BigDecimal.ZERO.compareTo(applySpan) < 0) {
            String timeWithUnit;
            if (StringUtils.equals(unit, BaseSetTimeUnitEnum.DATE.code)) {
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtabm-business", new Object[0]), decimalFormat.format(applySpan));
            } else {
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtabm-business", new Object[0]), decimalFormat.format(applySpan));
            }
            //判断是否能整除
            BigDecimal[] remainder = applyTime.divideAndRemainder(applySpan);
            if (BigDecimal.ZERO.compareTo(remainder[1]) < 0) {
                // Only the base-set message still has its placeholder; the quota message is
                // already filled with the vacation type's name.
                if (baseSetSpan) {
                    errorMsg = String.format(errorMsg, timeWithUnit);
                }
                List<String> list = new ArrayList<>();
                list.add(errorMsg);
                return BillResponse.error(null, list);
            }
        }
        return BillResponse.success(applyTime);
    }

    /**
     * 休假申请校验申请方式是否正确
     * @return
     */
    private BillResponse checkApplyMethod() {
        // The leave type's "applytimetype" lists the allowed apply time types; the start method's
        // button enum carries its own type, and the check passes when it is among them. On failure
        // the message lists the allowed descriptions joined by "、", with the trailing separator
        // cut off.
        String applytimetype = dyObject.getString(checkEnum.getType() + "." + "applytimetype");
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        ApplicationTypeEnum startMethodEnum = null;
        List<ApplicationTypeEnum> applyTypeEnums = ApplicationTypeEnum.parseStrToEnum(applytimetype);
        WtcTimeRangeBtnTypeEnum wtcTimeRangeBtnTypeEnum = WtcTimeRangeBtnTypeEnum.getEnumByValue(startMethod);
        StringBuilder typeStr = new StringBuilder();
        for (ApplicationTypeEnum applyTypeEnum : applyTypeEnums) {
            if (applyTypeEnum.equals(wtcTimeRangeBtnTypeEnum.applyTimeTypeEnum)) {
                startMethodEnum = applyTypeEnum;
            }
            typeStr.append(applyTypeEnum.getDescription()).append("、");
        }
        if (startMethodEnum == null) {
            List<String> msg = new ArrayList<>();
            String errorMsg = String.format(ResManager.loadKDString("休假时间请按%1$s的方式申请。", "VaEntityCheckService_10", "wtc-wtabm-business", new Object[0]), typeStr.substring(0, typeStr.length() - 1));
            msg.add(errorMsg);
            return BillResponse.error(null, msg);
        } else {
            return BillResponse.success();
        }
    }


    /**
     * Skipped until the service is initialised. A "maxholidaytime" that rounds to zero or below at
     * two decimals disables the limit. The applied time is rounded the same way: zero fails, and a
     * value above the maximum fails with the limit in the base unit. Example: maximum 5 days,
     * 5.004 rounds to 5.00 and passes while 5.005 rounds to 5.01 and fails. Passing sets
     * checkBaseSetSuccess, which genVaSubEntity requires.
     */
    private BillResponse checkMaxApplyTime(BigDecimal applyTime) {
        if (!init) {
            return BillResponse.success();
        }
        List<String> msg = new ArrayList<>(4);
        boolean success = true;
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        startDate = getDate(startDate);
        endDate = getDate(endDate);
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        Map<Date, DynamicObject> baseSetDyMap = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        DynamicObject baseSetDy = baseSetDyMap.entrySet().iterator().next().getValue();
        // 最大申请时长
        BigDecimal maxApplyTime = baseSetDy.getBigDecimal("maxholidaytime");
        maxApplyTime = maxApplyTime.setScale(2, RoundingMode.HALF_UP);
        if (BigDecimal.ZERO.compareTo(maxApplyTime) >= 0) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("最大申请时长不参与校验：maxApplyTime:{}", maxApplyTime);
            }
            return BillResponse.success();
        }

        String unit = baseSetDy.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
        applyTime = applyTime.setScale(2, RoundingMode.HALF_UP);
        if (applyTime.compareTo(BigDecimal.ZERO) == 0) {
            String errorMsg = ResManager.loadKDString("申请时长不能为0。", "BillCommonCheckHelper_12", "wtc-wtabm-business", new Object[0]);
            msg.add(errorMsg);
            success = false;
        }
        if (applyTime.compareTo(maxApplyTime) > 0) {
            String timeWithUnit;
            if (StringUtils.equals(unit, BaseSetTimeUnitEnum.DATE.code)) {
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s天", "BillCommonCheckHelper_5", "wtc-wtabm-business", new Object[0]), maxApplyTime);
            } else {
                timeWithUnit = String.format(Locale.ROOT, ResManager.loadKDString("%1$s小时", "BillCommonCheckHelper_13", "wtc-wtabm-business", new Object[0]), maxApplyTime);
            }
            String errorMsg = String.format(ResManager.loadKDString("申请时长不可超过%1$s。", "BillCommonCheckHelper_14", "wtc-wtabm-business", new Object[0]), timeWithUnit);
            msg.add(errorMsg);
            success = false;
        }

        if (!success) {
            return BillResponse.error(null, msg);
        }
        checkBaseSetSuccess = true;
        return BillResponse.success();
    }

    @Override
    public DynamicObject getBaseSetDy() {
        // Resolves the base setting for the leave type over the bill's dates. The operator returns
        // settings keyed by date; keys are sorted and the earliest is taken when isUseStartOrEnd
        // is true, otherwise the latest. No setting throws a business error, so callers get a
        // non-null object.
        Date startDate = new Date(dyObject.getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(dyObject.getDate(checkEnum.getEndDate()).getTime());
        long type = dyObject.getLong(checkEnum.getType() + ".id");
        DynamicObject baseSetDyn = null;
        Map<Date, DynamicObject> baseSetDy = billAutoOperator.getBaseSetDy(attfileBo, startDate, endDate, type);
        if (MapUtils.isNotEmpty(baseSetDy)) {
            List<Date> sortedKeys = baseSetDy.keySet().stream().sorted().collect(Collectors.toList());
            baseSetDyn = billAutoOperator.isUseStartOrEnd() ? baseSetDy.get(sortedKeys.get(0)) : baseSetDy.get(sortedKeys.get(sortedKeys.size() - 1));
        }

        if (baseSetDyn == null) {
            LOG.info("未查询到休假基础配置。startDate：{}， endDate:{}, type:{}, attfileBo:{}", startDate, endDate, type, attfileBo);
            throw new KDBizException(ResManager.loadKDString("查询休假基础配置失败，请联系管理员。", "BillCommonCheckHelper_34", "wtc-wtabm-business", new Object[0]));
        }
        return baseSetDyn;
    }

    /**
     * Decides whether a changed bill may replace the original. The new entry's field names come
     * from VACATIONFORM when its entity is "wtabm_vainfo" or "wtabm_vainfosingle", otherwise from
     * the current enum. Dates, methods, type, special method, reason and lactation slot times are
     * compared, and no difference passes. Otherwise a change setting for the original dates must
     * exist, and its time and type rules apply; all violations are gathered into one error.
     */
    public BillResponse checkChangeSet(DynamicObject newEntryDy) {
        String newEntryName = newEntryDy.getDynamicObjectType().getName();
        ApplyBillCheckEnum newEntryCheckEnum = StringUtils.equalsAny(newEntryName,
                "wtabm_vainfo", "wtabm_vainfosingle") ? ApplyBillCheckEnum.VACATIONFORM : checkEnum;

        //原业务日期
        Date startDate = new Date(getDyObject().getDate(checkEnum.getStartDate()).getTime());
        Date endDate = new Date(getDyObject().getDate(checkEnum.getEndDate()).getTime());
        String startMethod = getDyObject().getString(checkEnum.getStartMethod());
        String endMethod = getDyObject().getString(checkEnum.getEndMethod());

        //新业务日期
        Date newStart = new Date(newEntryDy.getDate(newEntryCheckEnum.getStartDate()).getTime());
        Date newEnd = new Date(newEntryDy.getDate(newEntryCheckEnum.getEndDate()).getTime());
        String newStartMethod = newEntryDy.getString(newEntryCheckEnum.getStartMethod());
        String newEndMethod = newEntryDy.getString(newEntryCheckEnum.getEndMethod());

        //原休假类型
        long type = getDyObject().getLong(checkEnum.getType() + ".id");
        //新休假类型
        long newType = newEntryDy.getLong(newEntryCheckEnum.getType() + ".id");
        String newTypeName = newEntryDy.getLocaleString(newEntryCheckEnum.getType() + ".name").getLocaleValue();

        long specialVaMethodId = getDyObject().getLong(checkEnum.getSpecialVaMethod() + ".id");
        long newSpecialVaMethodId = newEntryDy.getLong(newEntryCheckEnum.getSpecialVaMethod() + ".id");

        String specialExtJson = getDyObject().getString(checkEnum.getSpecialVaJson());
        String newSpecialExtJson = newEntryDy.getString(newEntryCheckEnum.getSpecialVaJson());
        boolean timeChanged = specialExtJsonTimeChanged(specialExtJson, newSpecialExtJson);

        //原申请事由
        String reason = getDyObject().getString("entryreason");
        //新申请事由
        String reasonKey = newEntryCheckEnum == ApplyBillCheckEnum.VACATION ? "entryreason" : "reasontext";
        String newReason = newEntryDy.getString(reasonKey);
        boolean success = true;
        List<String> msg = Lists.newArrayListWithExpectedSize(4);

        boolean hasChanged = startDate.compareTo(newStart) != 0 || endDate.compareTo(newEnd) != 0 || newType != type
                || !StringUtils.equals(startMethod, newStartMethod) || !StringUtils.equals(endMethod, newEndMethod)
                || specialVaMethodId != newSpecialVaMethodId || !StringUtils.equals(reason, newReason) || timeChanged;

        if (!hasChanged) {
            LOG.info("未检测到变更信息，变更校验通过，newEntryDy.pkValue:{}", newEntryDy.getPkValue());
            return BillResponse.success();
        }
        //查询变更配置
        Map<Date, DynamicObject> changeSetDy = billAutoOperator.getChangeSetDy(attfileBo, startDate, endDate, type);
        if (MapUtils.isNotEmpty(changeSetDy)) {
            DynamicObject value = changeSetDy.entrySet().iterator().next().getValue();
            if (Objects.nonNull(value)) {
                LOG.info("找到休假变更配置：{}", value.getPkValue());
                //变更时间
                boolean ischangetime = value.getBoolean(checkEnum.getApplyBillChangeSetEnum().getIschangetime());
                //变更类型
                boolean istypechange = value.getBoolean(checkEnum.getApplyBillChangeSetEnum().getIstypechange());
                if (ischangetime) {
                    //变更方向
                    String bgtimetype = value.getString(checkEnum.getApplyBillChangeSetEnum().getBgtimetype());
                    //变更的日期范围内的班次
                    Map<Date, Shift> shiftMap = billAutoOperator.getShift(attfileBo, startDate, endDate);
                    // firstDateShift and lastDateShift are set from the original range's shifts
                    // before the start and end checks run.
                    firstDateShift = getfirstShift(shiftMap);
                    lastDateShift = getlastShift(shiftMap);
                    //判断是否是不能提前
                    if (HRStringUtils.equals(bgtimetype, "A")) {
                        //校验时分是否符合
                        if (checkStartNotBefore(startDate, startMethod, newStart, newStartMethod) || checkEndNotAfter(endDate, endMethod, newEnd, newEndMethod)) {
                            success = false;
                            LOG.info("endDate:{}, endMethod:{}, newEnd:{}, newEndMethod:{}", endDate, endMethod, newEnd, newEndMethod);
                            String failMsg = VaKDStringHelper.changedOverTimePeriod(unifyBillEnum.getDescriptionStr());
                            msg.add(failMsg);
                        }
                    }
                } else {
                    // When time changes are not allowed, any difference in dates or methods fails.
                    if (startDate.compareTo(newStart) != 0 || endDate.compareTo(newEnd) != 0
                            || !HRStringUtils.equals(newStartMethod, startMethod) || !HRStringUtils.equals(newEndMethod, endMethod)) {
                        LOG.info("发生变更");
                        success = false;
                        String failMsg = VaKDStringHelper.changedTimePeriod(unifyBillEnum.getDescriptionStr());
                        msg.add(failMsg);
                    }
                }

                if (istypechange) {
                    DynamicObjectCollection entryEntity = value.getDynamicObjectCollection(checkEnum.getApplyBillChangeSetEnum().getEntryentity());
                    // Allowed target leave types are the type ids listed in the change setting's
                    // entry rows.
                    Set<Long> changeSet = entryEntity.stream().map(dynamicObject -> dynamicObject.getLong(checkEnum.getApplyBillChangeSetEnum().getType() + ".id")).collect(Collectors.toSet());
                    //不能变更自由休假类型
                    if (!changeSet.contains(newType) && newType != type) {
                        success = false;
                        String failMsg = VaKDStringHelper.changedVaType(unifyBillEnum.getDescriptionStr(), newTypeName);
                        msg.add(failMsg);
                    }
                }
            } else {
                success = false;
                String failMsg = VaKDStringHelper.canNotChange(unifyBillEnum.getDescriptionStr());
                msg.add(failMsg);
            }
        } else {
            success = false;
            String failMsg = VaKDStringHelper.canNotChange(unifyBillEnum.getDescriptionStr());
            msg.add(failMsg);
        }

        if (!success) {
            return BillResponse.error(null, msg);
        }
        return BillResponse.success();
    }

    /**
     * Compares the lactation JSON of both bills. Two missing values mean no change, one missing
     * value means a change. Otherwise the five start and five end slot values are compared with
     * !=; dates and the daily allowance are not compared.
     */
    private boolean specialExtJsonTimeChanged(String specialExtJson, String newSpecialExtJson) {

        VaLactationTimeStorage lactationTimeStorage = JSON.parseObject(specialExtJson, VaLactationTimeStorage.class);
        VaLactationTimeStorage newLactationTimeStorage = JSON.parseObject(newSpecialExtJson, VaLactationTimeStorage.class);

        // 原值为空：新值也为空视为未变更
        if (lactationTimeStorage == null) {
            if (newLactationTimeStorage == null) {
                return false;
            } else {
                return true;
            }
        }
        // 原本有时间，新值没有，视为变更
        if (newLactationTimeStorage == null) {
            return true;
        }

        boolean timeStartOneChanged = lactationTimeStorage.getTimeStartOne() != newLactationTimeStorage.getTimeStartOne();
        boolean timeStartTwoChanged = lactationTimeStorage.getTimeStartTwo() != newLactationTimeStorage.getTimeStartTwo();
        boolean timeStartThreeChanged = lactationTimeStorage.getTimeStartThree() != newLactationTimeStorage.getTimeStartThree();
        boolean timeStartFourChanged = lactationTimeStorage.getTimeStartFour() != newLactationTimeStorage.getTimeStartFour();
        boolean timeStartFiveChanged = lactationTimeStorage.getTimeStartFive() != newLactationTimeStorage.getTimeStartFive();
        boolean timeEndOneChanged = lactationTimeStorage.getTimeEndOne() != newLactationTimeStorage.getTimeEndOne();
        boolean timeEndTwoChanged = lactationTimeStorage.getTimeEndTwo() != newLactationTimeStorage.getTimeEndTwo();
        boolean timeEndThreeChanged = lactationTimeStorage.getTimeEndThree() != newLactationTimeStorage.getTimeEndThree();
        boolean timeEndFourChanged = lactationTimeStorage.getTimeEndFour() != newLactationTimeStorage.getTimeEndFour();
        boolean timeEndFiveChanged = lactationTimeStorage.getTimeEndFive() != newLactationTimeStorage.getTimeEndFive();
        if (timeStartOneChanged || timeStartTwoChanged || timeStartThreeChanged
                || timeStartFourChanged || timeStartFiveChanged || timeEndOneChanged ||
                timeEndTwoChanged || timeEndThreeChanged || timeEndFourChanged || timeEndFiveChanged) {
            return true;
        }
        return false;
    }
}
