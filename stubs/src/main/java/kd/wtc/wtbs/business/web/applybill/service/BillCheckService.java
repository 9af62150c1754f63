// Stand-in for the platform's check of a list of bills of one kind: it runs, for every bill and entry, the checks of
// the bill kind's entry checker and its own hooks, and gathers the failures (each prefixed with its entry row when a
// bill has several) into one response. Order of checkAll: rosters (fills owndate), base setting of every entry,
// lactation, then per entry before-time, sub-entries, time (written to the entry), apply time and, for a change bill,
// the change set against the original entry (its "entryparentid"); then must-input (it reads the entries' times),
// advance/after, repeat and person info. A phase that fails ends the run. Lapsed bills (BatchBillUnifyService
// .isNeedCheck false) are skipped.
package kd.wtc.wtbs.business.web.applybill.service;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.applybill.operatecore.WtcAbstractUnityBillOperator;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.UnifyCallChainEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.evaluation.ShiftDetail;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;

public abstract class BillCheckService {

    private static final Log LOG = LogFactory.getLog(BillCheckService.class);

    private static final String PROJECT = "wtc-wtbs-business";

    private final ApplyBillCheckEnum checkEnum;
    private final UnifyBillEnum unifyBillEnum;
    private final List<DynamicObject> dyList;
    private final UnifyBillApplyAttr billApplyAttr;
    private final WtcAbstractUnityBillOperator check;

    /** A null operator is built by initContext over the bills; null attributes become empty ones. */
    protected BillCheckService(ApplyBillCheckEnum checkEnum, UnifyBillEnum unifyBillEnum, List<DynamicObject> dyList,
                               WtcAbstractUnityBillOperator operator, UnifyBillApplyAttr billApplyAttr) {
        this.checkEnum = checkEnum;
        this.unifyBillEnum = unifyBillEnum;
        this.dyList = dyList == null ? new ArrayList<>() : dyList;
        this.billApplyAttr = billApplyAttr == null ? new UnifyBillApplyAttr() : billApplyAttr;
        this.check = operator != null ? operator : initContext(this.dyList, this.billApplyAttr);
    }

    /** The operator's bill infos: none, as the stand-in operator reads none. */
    public static List<UnifyBillApplyInitInfo> createUnifyBillApplyInfo(List<DynamicObject> dyList, ApplyBillCheckEnum checkEnum) {
        return new ArrayList<>();
    }

    public WtcAbstractUnityBillOperator getCheck() {
        return check;
    }

    public ApplyBillCheckEnum getCheckEnum() {
        return checkEnum;
    }

    public UnifyBillEnum getUnifyBillEnum() {
        return unifyBillEnum;
    }

    public List<DynamicObject> getDyList() {
        return dyList;
    }

    public UnifyBillApplyAttr getBillApplyAttr() {
        return billApplyAttr;
    }

    public String getAttFileF7AuthEntity() {
        return billApplyAttr.getAttFileF7AuthEntity();
    }

    /** The operator of the bill kind over these bills. */
    protected abstract WtcAbstractUnityBillOperator initContext(List<DynamicObject> dyList, UnifyBillApplyAttr attr);

    /** The entry checker of the bill kind for one entry. */
    protected abstract BillEntityCheckService getBillEntityCheckService(Long attfileBo, UnifyBillEnum unifyBillEnum,
                                                                        ApplyBillCheckEnum checkEnum, DynamicObject entryPageDyn,
                                                                        String attFileF7AuthEntity);

    /** Writes an entry's computed time onto the entry. */
    protected abstract void setCustomEntry(DynamicObject entry, BillApplyTimeResult timeResult);

    /** Checks (and regenerates) an entry's sub-entries. */
    protected abstract BillResponse checkSubEntryInfo(DynamicObject billDyn, DynamicObject row, BillEntityCheckService checkService);

    public abstract BillResponse checkMustInput();

    public abstract BillResponse checkLactation();

    public abstract BillResponse checkBillRepeat();

    public abstract BillResponse checkPersonInfo();

    public BillResponse checkAll() {
        try {
            BillResponse response = checkRoster();
            if (!response.isSuccess()) {
                return response;
            }
            List<EntryCheck> entryChecks = createEntryChecks();
            response = runEntryChecks(entryChecks, entryCheck -> entryCheck.service.checkBaseSetBaseInfo());
            if (!response.isSuccess()) {
                return response;
            }
            response = checkLactation();
            if (!response.isSuccess()) {
                return response;
            }
            response = runEntryChecks(entryChecks, entryCheck -> checkEntry(entryCheck, true));
            if (!response.isSuccess()) {
                return response;
            }
            response = checkMustInput();
            if (!response.isSuccess()) {
                return response;
            }
            response = checkAdviceAndAfter();
            if (!response.isSuccess()) {
                return response;
            }
            response = checkBillRepeat();
            if (!response.isSuccess()) {
                return response;
            }
            return checkPersonInfo();
        } catch (KDBizException e) {
            LOG.warn("check failed: {}", e.getMessage());
            return error(e.getMessage());
        }
    }

    /** Computes every entry again (rosters, base setting, sub-entries, time) and writes the times onto the entries. */
    public BillResponse refresh() {
        try {
            BillResponse response = checkRoster();
            if (!response.isSuccess()) {
                return response;
            }
            return runEntryChecks(createEntryChecks(), entryCheck -> {
                BillResponse baseSetResponse = entryCheck.service.checkBaseSetBaseInfo();
                return baseSetResponse.isSuccess() ? checkEntry(entryCheck, false) : baseSetResponse;
            });
        } catch (KDBizException e) {
            return error(e.getMessage());
        }
    }

    /**
     * Every entry needs a roster day in its range. Sets each entry's own date (owndate): the start's day, or for a
     * time-of-day entry the roster day whose shift (start to end, across midnight too) holds the start.
     */
    public BillResponse checkRoster() {
        List<String> messages = new ArrayList<>();
        for (DynamicObject bill : dyList) {
            if (!BatchBillUnifyService.getInstance().isNeedCheck(bill, UnifyCallChainEnum.init)) {
                continue;
            }
            long attFileBoId = bill.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entries.size(); index++) {
                DynamicObject entry = entries.get(index);
                Date startDate = entry.getDate(checkEnum.getStartDate());
                Date endDate = entry.getDate(checkEnum.getEndDate());
                if (startDate == null || endDate == null) {
                    continue;
                }
                List<Tuple<DutyShift, Shift>> rosters = check.getDutyShiftsRange(attFileBoId, startDate, endDate);
                Date startDay = WTCDateUtils.getDayStart(startDate);
                boolean anyInRange = rosters.stream().anyMatch(roster -> !roster.item1.getRosterDate().before(startDay));
                if (!anyInRange) {
                    messages.add(getMsg(entries.size(), index, ResManager.loadKDString("{0}至{1}没有排班。", "BillCheckService_0", PROJECT,
                            WTCDateUtils.date2Str(startDate, "yyyy-MM-dd"), WTCDateUtils.date2Str(endDate, "yyyy-MM-dd"))));
                    continue;
                }
                Date ownDate = startDay;
                if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(entry.getString(checkEnum.getStartMethod()))) {
                    ownDate = rosters.stream().filter(roster -> holds(roster, startDate)).map(roster -> roster.item1.getRosterDate())
                            .findFirst().orElse(startDay);
                }
                entry.set(checkEnum.getOwndate(), ownDate);
            }
        }
        return messages.isEmpty() ? BillResponse.success() : BillResponse.error(null, messages);
    }

    /** Each entry's advance/after limits. */
    public BillResponse checkAdviceAndAfter() {
        return runEntryChecks(createEntryChecks(), entryCheck -> entryCheck.service.checkAdviceAndAfter());
    }

    /** The message of the entry at a 0-based index of count entries, prefixed with its row when there are several. */
    public String getMsg(int count, int index, String msg) {
        if (count <= 1) {
            return msg;
        }
        return ResManager.loadKDString("第{0}行分录：", "BillCheckService_1", PROJECT, index + 1) + msg;
    }

    /**
     * Sub-entry rows grouped by day (of vaentrystarttime): one preview per day, sorted, with its items and the day's
     * hours and days (2 places).
     */
    protected List<VaDetailPreviewVo> transFormDetailList(DynamicObjectCollection subEntries) {
        Map<Date, List<DynamicObject>> byDay = new LinkedHashMap<>();
        for (DynamicObject row : subEntries) {
            Date time = row.getDate("vaentrystarttime") != null ? row.getDate("vaentrystarttime") : row.getDate("vaentrydate");
            if (time != null) {
                byDay.computeIfAbsent(WTCDateUtils.getDayStart(time), day -> new ArrayList<>()).add(row);
            }
        }
        List<VaDetailPreviewVo> previews = new ArrayList<>(byDay.size());
        byDay.forEach((day, rows) -> {
            List<VaDetailItemPreviewVo> items = new ArrayList<>(rows.size());
            BigDecimal hours = BigDecimal.ZERO;
            BigDecimal days = BigDecimal.ZERO;
            long dateTypeId = 0L;
            String unit = null;
            for (DynamicObject row : rows) {
                VaDetailItemPreviewVo item = new VaDetailItemPreviewVo().setDate(row.getDate("vaentrydate"))
                        .setStartTime(row.getDate("vaentrystarttime")).setEndTime(row.getDate("vaentryendtime"))
                        .setDateTypeId(row.getLong("vaentrydatetype.id")).setApplyTimeHour(row.getBigDecimal("vaentryapplytimehour"))
                        .setApplyTimeDay(row.getBigDecimal("vaentryapplytimeday")).setUnit(row.getString("vaentryunit"))
                        .setRowSeq(row.getInt("vaentryseq"));
                items.add(item);
                hours = hours.add(item.getApplyTimeHour());
                days = days.add(item.getApplyTimeDay());
                dateTypeId = item.getDateTypeId();
                unit = item.getUnit();
            }
            previews.add(new VaDetailPreviewVo().setDate(day).setApplyTimeHour(hours.setScale(2, RoundingMode.HALF_UP))
                    .setApplyTimeDay(days.setScale(2, RoundingMode.HALF_UP)).setDateType(dateTypeId).setUnit(unit).setItemVos(items));
        });
        previews.sort(Comparator.comparing(VaDetailPreviewVo::getDate));
        return previews;
    }

    /** Before-time, sub-entries, time (written to the entry), and when checking also apply time and the change set. */
    private BillResponse checkEntry(EntryCheck entryCheck, boolean checking) {
        BillEntityCheckService service = entryCheck.service;
        BillResponse response = service.checkBeforeGenerateApplyTime();
        if (!response.isSuccess()) {
            return response;
        }
        response = checkSubEntryInfo(entryCheck.bill, entryCheck.entry, service);
        if (!response.isSuccess()) {
            return response;
        }
        BillApplyTimeResult timeResult = service.generateApplyTime();
        setCustomEntry(entryCheck.entry, timeResult);
        if (!checking) {
            return BillResponse.success(timeResult);
        }
        response = service.checkApplyTime(timeResult);
        if (!response.isSuccess()) {
            return response;
        }
        return checkChangeSet(entryCheck);
    }

    /** For an entry of a change bill (ischange, parentid) that names its original entry (entryparentid). */
    private BillResponse checkChangeSet(EntryCheck entryCheck) {
        DynamicObject bill = entryCheck.bill;
        long parentEntryId = entryCheck.entry.getLong("entryparentid");
        if (!bill.getBoolean("ischange") || bill.getLong("parentid") == 0L || parentEntryId == 0L) {
            return BillResponse.success();
        }
        DynamicObject parentBill = new HRBaseServiceHelper(bill.getDynamicObjectType().getName()).loadSingle(bill.getLong("parentid"));
        if (parentBill == null) {
            return BillResponse.success();
        }
        for (DynamicObject parentEntry : parentBill.getDynamicObjectCollection("entryentity")) {
            if (parentEntry.getLong("id") == parentEntryId) {
                BillEntityCheckService parentService = getBillEntityCheckService(parentBill.getLong(checkEnum.getAttfile() + ".id"),
                        unifyBillEnum, checkEnum, parentEntry, getAttFileF7AuthEntity());
                return parentService.checkChangeSet(entryCheck.entry);
            }
        }
        return BillResponse.success();
    }

    private List<EntryCheck> createEntryChecks() {
        List<EntryCheck> entryChecks = new ArrayList<>();
        for (DynamicObject bill : dyList) {
            if (!BatchBillUnifyService.getInstance().isNeedCheck(bill, UnifyCallChainEnum.init)) {
                continue;
            }
            long attFileBoId = bill.getLong(checkEnum.getAttfile() + ".id");
            DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
            for (int index = 0; index < entries.size(); index++) {
                DynamicObject entry = entries.get(index);
                BillEntityCheckService service = getBillEntityCheckService(attFileBoId, unifyBillEnum, checkEnum, entry,
                        getAttFileF7AuthEntity());
                entryChecks.add(new EntryCheck(bill, entry, index, entries.size(), service));
            }
        }
        return entryChecks;
    }

    /** Runs a check on every entry; the failures' messages, each with its entry row, make one error. */
    private BillResponse runEntryChecks(List<EntryCheck> entryChecks, Function<EntryCheck, BillResponse> entryCheckFn) {
        List<String> messages = new ArrayList<>();
        boolean success = true;
        for (EntryCheck entryCheck : entryChecks) {
            BillResponse response;
            try {
                response = entryCheckFn.apply(entryCheck);
            } catch (KDBizException e) {
                response = error(e.getMessage());
            }
            if (!response.isSuccess()) {
                success = false;
                for (String message : response.getMessage()) {
                    messages.add(getMsg(entryCheck.count, entryCheck.index, message));
                }
            }
        }
        return success ? BillResponse.success() : BillResponse.error(null, messages);
    }

    /** Whether the roster day's shift, from its start to its end, holds the time; a shift without segments holds none. */
    private static boolean holds(Tuple<DutyShift, Shift> roster, Date time) {
        Shift shift = roster.item2;
        List<ShiftDetail> details = shift == null ? null : shift.getShiftDetailList();
        if (details == null || details.isEmpty()) {
            return false;
        }
        Date rosterDate = roster.item1.getRosterDate();
        Date start = ShiftParseUtil.getRosterStartDate(shift, rosterDate, null);
        Date end = ShiftParseUtil.getRosterEndDate(shift, rosterDate);
        return !time.before(start) && time.before(end);
    }

    private static BillResponse error(String message) {
        List<String> messages = new ArrayList<>(1);
        messages.add(message);
        return BillResponse.error(null, messages);
    }

    private static final class EntryCheck {

        private final DynamicObject bill;
        private final DynamicObject entry;
        private final int index;
        private final int count;
        private final BillEntityCheckService service;

        private EntryCheck(DynamicObject bill, DynamicObject entry, int index, int count, BillEntityCheckService service) {
            this.bill = bill;
            this.entry = entry;
            this.index = index;
            this.count = count;
            this.service = service;
        }
    }
}
