// Stand-in for the platform's check of one bill entry: the entry and its attendance file, the rule operator that
// finds the matched rule entry, base setting and change setting (the versions valid on the entry's version date),
// the base-setting check, the apply-time checks (minimum time, advance/after limits) and the half-day helpers
// that place a start or end on the shift (first half = shift start to middle point, second half = middle point to end).
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.applybill.operatecore.extend.WtcAbstractUnityBillAutoOperator;
import kd.wtc.wtbs.business.web.billservice.baseset.BillBaseStateLessService;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.common.enums.bill.BaseSetUnitTypeEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterEnum;
import kd.wtc.wtbs.common.enums.bill.BillAdvanceAfterFieldEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.billservice.BillServiceAdvAfterResp;
import kd.wtc.wtbs.common.model.billservice.BillServiceBaseNewSetInfo;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public abstract class BillEntityCheckService {

    /** System parameter (wtc_sysparam): "false" picks versions by an entry's end date instead of its start date. */
    private static final String USE_START_DATE_PARAM = "wtc.wtbs.bill.usestartdate";

    /** Base-setting flags that make an entry input required; getMustInput lists those that are on. */
    private static final String[] MUST_INPUT_FLAGS = {"isreasonrequire"};

    private static final String PROJECT = "wtc-wtbs-business";

    protected long attfileBo;
    protected DynamicObject dyObject;
    protected ApplyBillCheckEnum checkEnum;
    protected UnifyBillEnum unifyBillEnum;
    protected WtcAbstractUnityBillAutoOperator billAutoOperator;
    protected boolean init;
    protected boolean checkBaseSetSuccess;
    protected Shift firstDateShift;
    protected Shift lastDateShift;

    private boolean needCheckAttFileAuth;
    private UnifyBillApplyAttr billApplyAttr;
    private DynamicObject checkedBaseSet;
    private final List<String> mustInput = new ArrayList<>();

    /** Whether versions (rules, settings) are picked by an entry's start date (true) or end date (false). */
    public static boolean getCheckStartOrEnd() {
        return !"false".equalsIgnoreCase(WTCAppContextHelper.getSysParams().getString(USE_START_DATE_PARAM, "true"));
    }

    public void setAttfileBo(long attfileBo) {
        this.attfileBo = attfileBo;
    }

    public long getAttfileBo() {
        return attfileBo;
    }

    public void setUnifyBillEnum(UnifyBillEnum unifyBillEnum) {
        this.unifyBillEnum = unifyBillEnum;
    }

    public void setCheckEnum(ApplyBillCheckEnum checkEnum) {
        this.checkEnum = checkEnum;
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public void setDyObject(DynamicObject dyObject) {
        this.dyObject = dyObject;
    }

    public DynamicObject getDyObject() {
        return dyObject;
    }

    public void setBillAutoOperator(WtcAbstractUnityBillAutoOperator billAutoOperator) {
        this.billAutoOperator = billAutoOperator;
    }

    public WtcAbstractUnityBillAutoOperator getBillAutoOperator() {
        return billAutoOperator;
    }

    public void setNeedCheckAttFileAuth(boolean needCheckAttFileAuth) {
        this.needCheckAttFileAuth = needCheckAttFileAuth;
    }

    public void setBillApplyAttr(UnifyBillApplyAttr billApplyAttr) {
        this.billApplyAttr = billApplyAttr;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    /** The base-setting flags found on by the last checkBaseSetBaseInfo (e.g. "isreasonrequire"). */
    public List<String> getMustInput() {
        return mustInput;
    }

    /** The operator's bill infos for this entry: none, as the stand-in operator reads none. */
    protected List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(DynamicObject entry) {
        return new ArrayList<>();
    }

    /** The day (00:00) of a date; null stays null. */
    protected Date getDate(Date date) {
        return date == null ? null : WTCDateUtils.getDayStart(date);
    }

    /** The rule entry of the entry's type valid on its version date, or null. */
    public DynamicObject getMatchRule() {
        Date date = billAutoOperator.getUseVersionDate(dyObject, checkEnum);
        return first(billAutoOperator.getRuleCalDy(attfileBo, date, date, getTypeId()));
    }

    /** The change setting named by the matched rule entry, valid on the version date, or null. */
    public DynamicObject getMatchChangeSet() {
        Date date = billAutoOperator.getUseVersionDate(dyObject, checkEnum);
        return first(billAutoOperator.getChangeSetDy(attfileBo, date, date, getTypeId()));
    }

    /** The base setting named by the matched rule entry, valid on the version date, or null. */
    public DynamicObject getBaseSetDy() {
        Date date = billAutoOperator.getUseVersionDate(dyObject, checkEnum);
        return first(billAutoOperator.getBaseSetDy(attfileBo, date, date, getTypeId()));
    }

    /**
     * The entry's dates, methods and type are filled and in order, and a base setting is found; records the inputs
     * the base setting makes required. Sets checkBaseSetSuccess when it passes; the data is the base setting.
     */
    public BillResponse checkBaseSetBaseInfo() {
        checkBaseSetSuccess = false;
        checkedBaseSet = null;
        mustInput.clear();
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        if (startDate == null || endDate == null) {
            return error(ResManager.loadKDString("请填写开始时间和结束时间。", "BillEntityCheckService_0", PROJECT));
        }
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        String endMethod = dyObject.getString(checkEnum.getEndMethod());
        boolean halvesReversed = WTCDateUtils.getDayStart(startDate).equals(WTCDateUtils.getDayStart(endDate))
                && WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod) && WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(endMethod);
        if (startDate.after(endDate) || halvesReversed) {
            return error(ResManager.loadKDString("开始时间不能晚于结束时间。", "BillEntityCheckService_1", PROJECT));
        }
        if (getTypeId() == 0L) {
            return error(ResManager.loadKDString("请选择{0}类型。", "BillEntityCheckService_2", PROJECT, unifyBillEnum.getDescriptionStr()));
        }
        DynamicObject baseSet;
        try {
            baseSet = getBaseSetDy();
        } catch (KDBizException e) {
            return error(e.getMessage());
        }
        if (baseSet == null) {
            return error(ResManager.loadKDString("未找到{0}基础配置。", "BillEntityCheckService_3", PROJECT, unifyBillEnum.getDescriptionStr()));
        }
        for (String flag : MUST_INPUT_FLAGS) {
            if (baseSet.getBoolean(flag)) {
                mustInput.add(flag);
            }
        }
        checkedBaseSet = baseSet;
        checkBaseSetSuccess = true;
        return BillResponse.success(baseSet);
    }

    /** Refuses what the base setting does not allow before the time is computed. */
    public abstract BillResponse checkBeforeGenerateApplyTime();

    /** The entry's applied time, from its rosters and base setting. */
    public abstract BillApplyTimeResult generateApplyTime();

    /** For a change bill: this service's entry is the original, the argument the changed entry. */
    public abstract BillResponse checkChangeSet(DynamicObject newEntryDy);

    /** Checks the time in the result's unit. */
    public BillResponse checkApplyTime(BillApplyTimeResult applyTimeResult) {
        return checkApplyTime(applyTimeResult.getTimeByUnit());
    }

    /** Once the base setting is checked: the time may not be below its minimum apply time (when that is above 0). */
    public BillResponse checkApplyTime(BigDecimal applyTime) {
        if (checkedBaseSet != null) {
            BigDecimal minApplyTime = checkedBaseSet.getBigDecimal(checkEnum.getApplyBillBaseSetEnum().getMinApplyTime());
            BigDecimal time = applyTime == null ? BigDecimal.ZERO : applyTime;
            if (minApplyTime.signum() > 0 && time.compareTo(minApplyTime) < 0) {
                String unit = checkedBaseSet.getString(checkEnum.getApplyBillBaseSetEnum().getUnit());
                return error(ResManager.loadKDString("申请时长不能小于{0}。", "BillEntityCheckService_4", PROJECT,
                        minApplyTime.stripTrailingZeros().toPlainString() + ApplyBillTimeUnitEnum.getDesc(unit)));
            }
        }
        return BillResponse.success(applyTime);
    }

    /**
     * The base setting's advance and after limits: the days from today on must lie within the advance limit
     * (aheadperiod, maxaheadtime_real, isahead), the days before today within the after limit (repairperiod,
     * maxrepairtime_real, isrepair). A time-of-day entry is checked on its own date.
     */
    public BillResponse checkAdviceAndAfter() {
        DynamicObject baseSet = checkedBaseSet;
        if (baseSet == null) {
            try {
                baseSet = getBaseSetDy();
            } catch (KDBizException e) {
                return error(e.getMessage());
            }
        }
        Date startDate = dyObject.getDate(checkEnum.getStartDate());
        Date endDate = dyObject.getDate(checkEnum.getEndDate());
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(dyObject.getString(checkEnum.getStartMethod()))
                && dyObject.getDate(checkEnum.getOwndate()) != null) {
            startDate = dyObject.getDate(checkEnum.getOwndate());
            endDate = startDate;
        }
        if (baseSet == null || startDate == null || endDate == null) {
            return BillResponse.success();
        }
        LocalDate today = LocalDate.now();
        List<LocalDate> dates = WTCDateUtils.getLocalDateRange(startDate, endDate);
        List<LocalDate> comingDates = dates.stream().filter(date -> !date.isBefore(today)).collect(Collectors.toList());
        List<LocalDate> pastDates = dates.stream().filter(date -> date.isBefore(today)).collect(Collectors.toList());

        Map<BillAdvanceAfterEnum, Map<BillAdvanceAfterFieldEnum, String>> limits = new EnumMap<>(BillAdvanceAfterEnum.class);
        limits.put(BillAdvanceAfterEnum.ADVANCE, limitFields("aheadperiod", "maxaheadtime_real", "isahead"));
        limits.put(BillAdvanceAfterEnum.AFTER, limitFields("repairperiod", "maxrepairtime_real", "isrepair"));
        List<BillServiceBaseNewSetInfo> infos = new ArrayList<>(2);
        infos.add(setInfo(baseSet, comingDates));
        infos.add(setInfo(baseSet, pastDates));
        Map<BillAdvanceAfterEnum, List<BillServiceAdvAfterResp>> resps = new BillBaseStateLessService().checkAdvanceAfter(infos, limits);

        BillServiceAdvAfterResp advance = resps.get(BillAdvanceAfterEnum.ADVANCE).get(0);
        if (!comingDates.isEmpty() && !advance.isPassCheck()) {
            return error(advance.getBillPeriodInfoResp() != null ? advance.getBillPeriodInfoResp().getTipInfo()
                    : ResManager.loadKDString("已超出提前申请期限，最多只能提前{0}申请。", "BillEntityCheckService_5", PROJECT,
                    unitInfo(advance.getLimitNum(), advance.getLimitUnit())));
        }
        BillServiceAdvAfterResp after = resps.get(BillAdvanceAfterEnum.AFTER).get(1);
        if (!pastDates.isEmpty() && !after.isPassCheck()) {
            return error(after.getBillPeriodInfoResp() != null ? after.getBillPeriodInfoResp().getTipInfo()
                    : ResManager.loadKDString("已超出补单期限，最多只能补提{0}内的申请。", "BillEntityCheckService_6", PROJECT,
                    unitInfo(after.getLimitNum(), after.getLimitUnit())));
        }
        return BillResponse.success();
    }

    /** The shift of the earliest roster date, or null. */
    protected Shift getfirstShift(Map<Date, Shift> shiftMap) {
        return shiftMap == null || shiftMap.isEmpty() ? null : shiftMap.get(Collections.min(shiftMap.keySet()));
    }

    /** The shift of the latest roster date, or null. */
    protected Shift getlastShift(Map<Date, Shift> shiftMap) {
        return shiftMap == null || shiftMap.isEmpty() ? null : shiftMap.get(Collections.max(shiftMap.keySet()));
    }

    /** True when the new start lies before the old start (halves placed on firstDateShift on the old start's day). */
    protected boolean checkStartNotBefore(Date oldStart, String oldMethod, Date newStart, String newMethod) {
        Date oldInstant = startInstant(oldStart, oldMethod, firstDateShift);
        Date newInstant = startInstant(newStart, newMethod, sameDay(oldStart, newStart) ? firstDateShift : null);
        return newInstant.before(oldInstant);
    }

    /** True when the new end lies after the old end (halves placed on lastDateShift on the old end's day). */
    protected boolean checkEndNotAfter(Date oldEnd, String oldMethod, Date newEnd, String newMethod) {
        Date oldInstant = endInstant(oldEnd, oldMethod, lastDateShift);
        Date newInstant = endInstant(newEnd, newMethod, sameDay(oldEnd, newEnd) ? lastDateShift : null);
        return newInstant.after(oldInstant);
    }

    /** Whether the start day counts as a whole day: every start method but the second half day. */
    protected boolean beginDayIsHoleDay(String startMethod, String endMethod, Date startDate, Date endDate) {
        return !WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(startMethod);
    }

    /** A time-of-day start as it is; the first half or whole day from the shift start, the second half from the middle point. */
    private static Date startInstant(Date date, String method, Shift shift) {
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date;
        }
        if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(method)) {
            return ShiftParseUtil.getMiddleDate(shift, date);
        }
        return ShiftParseUtil.getRosterStartDate(shift, date, null);
    }

    /** A time-of-day end as it is; the first half up to the middle point, the second half or whole day to the shift end. */
    private static Date endInstant(Date date, String method, Shift shift) {
        if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(method)) {
            return date;
        }
        if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(method)) {
            return ShiftParseUtil.getMiddleDateEnd(shift, date);
        }
        return ShiftParseUtil.getRosterEndDate(shift, date);
    }

    private static boolean sameDay(Date a, Date b) {
        return WTCDateUtils.getDayStart(a).equals(WTCDateUtils.getDayStart(b));
    }

    private long getTypeId() {
        return dyObject.getLong(checkEnum.getType() + ".id");
    }

    private static DynamicObject first(Map<Date, DynamicObject> byDate) {
        return byDate == null || byDate.isEmpty() ? null : byDate.values().iterator().next();
    }

    private static Map<BillAdvanceAfterFieldEnum, String> limitFields(String unit, String offset, String ctrl) {
        Map<BillAdvanceAfterFieldEnum, String> fields = new EnumMap<>(BillAdvanceAfterFieldEnum.class);
        fields.put(BillAdvanceAfterFieldEnum.UNIT, unit);
        fields.put(BillAdvanceAfterFieldEnum.OFFSET, offset);
        fields.put(BillAdvanceAfterFieldEnum.CTRL, ctrl);
        return fields;
    }

    private BillServiceBaseNewSetInfo setInfo(DynamicObject baseSet, List<LocalDate> dates) {
        BillServiceBaseNewSetInfo info = new BillServiceBaseNewSetInfo();
        info.setBaseSetDy(baseSet);
        info.setAttFileBoId(attfileBo);
        info.setCheckDates(dates);
        info.setBillDy(dyObject);
        return info;
    }

    private static String unitInfo(Integer limitNum, String limitUnit) {
        if (BaseSetUnitTypeEnum.MONTH.getCode().equals(limitUnit)) {
            return ResManager.loadKDString("{0}个月", "BillEntityCheckService_7", PROJECT, limitNum);
        }
        if (BaseSetUnitTypeEnum.PERIOD.getCode().equals(limitUnit)) {
            return ResManager.loadKDString("{0}个考勤期间", "BillEntityCheckService_8", PROJECT, limitNum);
        }
        if (BaseSetUnitTypeEnum.WEEKDAY.getCode().equals(limitUnit)) {
            return ResManager.loadKDString("{0}个工作日", "BillEntityCheckService_9", PROJECT, limitNum);
        }
        return ResManager.loadKDString("{0}个自然日", "BillEntityCheckService_10", PROJECT, limitNum);
    }

    private static BillResponse error(String message) {
        List<String> messages = new ArrayList<>(1);
        messages.add(message);
        return BillResponse.error(null, messages);
    }
}
