// Stand-in for the platform's vacation quota engine: quota lines per attendance file (wtp_qtdetail), the
// quota types each deduction rule version draws from (wtp_qtdeducrule), and a ledger (wtp_qtledger) whose
// rows freeze, release and use amounts. Usable = total - frozen - used; once it is spent a freeze draws into the
// line's overdraft allowance.
package kd.wtc.wtp.business.vaqt;

import java.math.BigDecimal;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.deduction.BillApply;
import kd.wtc.wtbs.common.deduction.BillApplyEntry;
import kd.wtc.wtbs.common.deduction.QTApplyReq;
import kd.wtc.wtbs.common.deduction.QTWarnEvent;
import kd.wtc.wtbs.common.deduction.frozen.BillApplyEntryFrozenResult;
import kd.wtc.wtbs.common.deduction.frozen.FrozenApplyReq;
import kd.wtc.wtbs.common.deduction.frozen.FrozenQTInfo;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.deduction.usable.AffluentUsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtp.business.cumulate.trading.QTOuterParamUtils;

public class VAQuotaHelper {

    private static final String DETAIL = "wtp_qtdetail";
    private static final String LEDGER = "wtp_qtledger";
    private static final String RULE = "wtp_qtdeducrule";
    private static final String FROZEN = "frozen";
    private static final String USED = "used";
    private static final String RELEASED = "released";

    /** One answer per query, in order; one result per deduction rule version found in the store. */
    public static synchronized List<UsableQuotaQueryResp> handleQueryReq(List<UsableQuotaQueryReq> reqs) {
        List<DynamicObject> ledger = activeLedger();
        List<UsableQuotaQueryResp> resps = new ArrayList<>();
        for (UsableQuotaQueryReq req : reqs) {
            Set<Long> own = billIds(req.getId(), 0L);
            Set<Long> ownAndSource = billIds(req.getId(), req.getParentId());
            Map<Long, DynamicObject> rules = loadRules(req.getDeductionRuleIds());
            List<UsableQuotaQueryResult> results = new ArrayList<>();
            for (Long ruleId : req.getDeductionRuleIds() == null ? List.<Long>of() : req.getDeductionRuleIds()) {
                DynamicObject rule = rules.get(ruleId);
                if (rule == null) {
                    continue;
                }
                String unit = QTOuterParamUtils.convert2OuterBillUnit(unit(rule));
                BigDecimal usable = BigDecimal.ZERO;
                BigDecimal overdraft = BigDecimal.ZERO;
                BigDecimal srcUsed = BigDecimal.ZERO;
                BigDecimal srcFrozen = BigDecimal.ZERO;
                List<UsableQuotaInfo> infos = new ArrayList<>();
                for (DynamicObject detail : details(req.getAttFileBoId(), rule, req.getStartDate(), req.getEndDate())) {
                    long detailId = detail.getLong("id");
                    BigDecimal total = detail.getBigDecimal("totalquota");
                    BigDecimal balance = total.subtract(consumed(ledger, detailId, own));
                    usable = usable.add(balance.max(BigDecimal.ZERO));
                    overdraft = overdraft.add(overdraftLeft(detail, balance));
                    if (req.getParentId() != 0L) {
                        srcUsed = srcUsed.add(billAmount(ledger, detailId, req.getParentId(), USED));
                        srcFrozen = srcFrozen.add(billAmount(ledger, detailId, req.getParentId(), FROZEN));
                    }
                    infos.add(info(detail, unit, total.subtract(consumed(ledger, detailId, ownAndSource))));
                }
                UsableQuotaQueryResult result = new UsableQuotaQueryResult();
                result.setDeductionRuleId(ruleId);
                result.setUsable(usable);
                result.setSrcBillUsed(srcUsed);
                result.setSrcBillFrozen(srcFrozen);
                result.setCanBeOverdraft(overdraft);
                result.setUnit(unit);
                result.setUseableQuotaInfos(infos);
                results.add(result);
            }
            UsableQuotaQueryResp resp = new UsableQuotaQueryResp();
            resp.setResult(results);
            resps.add(resp);
        }
        return resps;
    }

    /**
     * One result per bill. UNFROZEN releases the bills' frozen rows. TRYFROZEN and FROZEN draw each entry's
     * time from the quota lines of its rule's quota types; only FROZEN writes the ledger, and only when every
     * bill of the request succeeds (a bill's earlier frozen rows are then replaced).
     */
    public static synchronized List<FrozenResult> handleFrozenApplyReq(FrozenApplyReq req) {
        List<BillApply> applies = req.getBillApplyList() == null ? List.of() : req.getBillApplyList();
        List<FrozenResult> results = new ArrayList<>();
        if ("UNFROZEN".equals(req.getOperateType())) {
            for (BillApply apply : applies) {
                moveBillRows(apply.getId(), FROZEN, RELEASED);
                List<BillApplyEntryFrozenResult> entryResults = new ArrayList<>();
                for (BillApplyEntry entry : entries(apply)) {
                    entryResults.add(entryResult(entry.getEntryId()));
                }
                results.add(billResult(apply.getId(), null, null, entryResults));
            }
            return results;
        }
        List<DynamicObject> ledger = activeLedger();
        Map<Long, BigDecimal> drawnInRequest = new HashMap<>();
        List<DynamicObject> newRows = new ArrayList<>();
        boolean allSuccess = true;
        for (BillApply apply : applies) {
            Map<Long, BigDecimal> drawn = new HashMap<>(drawnInRequest);
            List<DynamicObject> billRows = new ArrayList<>();
            FrozenResult result = freezeBill(apply, ledger, drawn, billRows);
            if (result.isSuccess()) {
                drawnInRequest = drawn;
                newRows.addAll(billRows);
            } else {
                allSuccess = false;
            }
            results.add(result);
        }
        if ("FROZEN".equals(req.getOperateType()) && allSuccess) {
            for (BillApply apply : applies) {
                moveBillRows(apply.getId(), FROZEN, RELEASED);
            }
            newRows.forEach(DataStore::save);
        }
        return results;
    }

    /** For the host, as the consumer of the incremental-calculation queue: "USE" turns the bills' frozen rows into used. */
    public static synchronized void handleApplyReq(QTApplyReq req) {
        if (!"USE".equals(req.getOperateType()) || req.getBillApplyList() == null) {
            return;
        }
        for (BillApply apply : req.getBillApplyList()) {
            moveBillRows(apply.getId(), FROZEN, USED);
        }
    }

    private static FrozenResult freezeBill(BillApply apply, List<DynamicObject> ledger, Map<Long, BigDecimal> drawn, List<DynamicObject> rows) {
        Set<Long> ownAndSource = billIds(apply.getId(), apply.getParentId());
        List<Long> ruleIds = new ArrayList<>();
        entries(apply).forEach(entry -> ruleIds.add(entry.getDeductionRuleId()));
        Map<Long, DynamicObject> rules = loadRules(ruleIds);
        List<BillApplyEntryFrozenResult> entryResults = new ArrayList<>();
        for (BillApplyEntry entry : entries(apply)) {
            BillApplyEntryFrozenResult entryResult = entryResult(entry.getEntryId());
            entryResults.add(entryResult);
            DynamicObject rule = rules.get(entry.getDeductionRuleId());
            if (rule == null) {
                if (entry.isNonQuota()) {
                    continue;
                }
                return billResult(apply.getId(), "UN_COVER", null, entryResults);
            }
            String innerUnit = unit(rule);
            String unit = QTOuterParamUtils.convert2OuterBillUnit(innerUnit);
            List<DynamicObject> details = details(apply.getAttFileBoId(), rule, entry.getStartDate(), entry.getEndDate());
            Map<Long, BigDecimal> available = new LinkedHashMap<>();
            for (DynamicObject detail : details) {
                long detailId = detail.getLong("id");
                available.put(detailId, detail.getBigDecimal("totalquota")
                        .subtract(consumed(ledger, detailId, ownAndSource))
                        .subtract(drawn.getOrDefault(detailId, BigDecimal.ZERO)));
            }
            entryResult.setEntryBeforeQuotaInfoList(infos(details, unit, available));
            if (entry.isNonQuota()) {
                entryResult.setQuotaInfoList(infos(details, unit, available));
                continue;
            }
            BigDecimal amount = "D".equals(innerUnit) ? entry.getVaTimeDay() : entry.getVaTimeHour();
            amount = amount == null ? BigDecimal.ZERO : amount;
            BigDecimal gradient = rule.getBigDecimal("lowerlimit");
            if (gradient.signum() > 0 && amount.remainder(gradient).signum() != 0) {
                Map<String, Object> retData = new HashMap<>();
                retData.put("gradientValue", gradient);
                retData.put("gradientUnit", innerUnit);
                retData.put("vacationType", entry.getVacationType());
                return billResult(apply.getId(), "GRADIENT_LIMIT", retData, entryResults);
            }
            if (amount.signum() > 0 && details.isEmpty()) {
                return billResult(apply.getId(), "UN_COVER", null, entryResults);
            }
            Map<Long, BigDecimal> take = new LinkedHashMap<>();
            BigDecimal remaining = amount;
            for (int pass = 0; pass < 2; pass++) {
                for (DynamicObject detail : details) {
                    long detailId = detail.getLong("id");
                    BigDecimal room = available.get(detailId).add(pass == 0 ? BigDecimal.ZERO : overdraft(detail))
                            .max(BigDecimal.ZERO).subtract(take.getOrDefault(detailId, BigDecimal.ZERO));
                    BigDecimal part = room.min(remaining);
                    if (part.signum() > 0) {
                        take.merge(detailId, part, BigDecimal::add);
                        remaining = remaining.subtract(part);
                    }
                }
            }
            if (remaining.signum() > 0) {
                return billResult(apply.getId(), "INSUFFICIENT_QUOTA", null, entryResults);
            }
            List<QTWarnEvent> warnEvents = new ArrayList<>();
            if (entry.isDisposable()) {
                // A one-time leave freezes the rest of every quota line it draws from: what is not taken expires.
                for (Map.Entry<Long, BigDecimal> part : take.entrySet()) {
                    BigDecimal rest = available.get(part.getKey()).subtract(part.getValue());
                    if (rest.signum() > 0) {
                        part.setValue(part.getValue().add(rest));
                        if (warnEvents.isEmpty()) {
                            warnEvents.add(QTWarnEvent.disposableExtraFreeze);
                        }
                    }
                }
            }
            Map<Long, BigDecimal> byType = new LinkedHashMap<>();
            for (DynamicObject detail : details) {
                long detailId = detail.getLong("id");
                BigDecimal part = take.get(detailId);
                if (part == null) {
                    continue;
                }
                long qtTypeId = detail.getLong("qttype.id");
                drawn.merge(detailId, part, BigDecimal::add);
                available.put(detailId, available.get(detailId).subtract(part));
                byType.merge(qtTypeId, part, BigDecimal::add);
                rows.add(ledgerRow(apply, entry, detail, part));
            }
            List<FrozenQTInfo> frozenInfos = new ArrayList<>();
            byType.forEach((qtTypeId, part) -> {
                FrozenQTInfo frozenInfo = new FrozenQTInfo();
                frozenInfo.setQtTypeId(qtTypeId);
                frozenInfo.setApplyFromPool(part);
                frozenInfos.add(frozenInfo);
            });
            entryResult.setFrozenQTInfoList(frozenInfos);
            entryResult.setQuotaInfoList(infos(details, unit, available));
            entryResult.setWarnEventList(warnEvents);
        }
        return billResult(apply.getId(), null, null, entryResults);
    }

    private static List<BillApplyEntry> entries(BillApply apply) {
        return apply.getEntryEntities() == null ? List.of() : apply.getEntryEntities();
    }

    private static FrozenResult billResult(long billId, String errCode, Map<String, Object> retData, List<BillApplyEntryFrozenResult> entryResults) {
        FrozenResult result = new FrozenResult();
        result.setId(billId);
        result.setFrozenResult(errCode == null ? "A" : "B");
        result.setErrCode(errCode);
        result.setErrEntryRetData(retData);
        result.setBillFrozenResultList(entryResults);
        return result;
    }

    private static BillApplyEntryFrozenResult entryResult(long entryId) {
        BillApplyEntryFrozenResult result = new BillApplyEntryFrozenResult();
        result.setEntryId(entryId);
        result.setQuotaInfoList(new ArrayList<>());
        result.setEntryBeforeQuotaInfoList(new ArrayList<>());
        result.setFrozenQTInfoList(new ArrayList<>());
        result.setWarnEventList(new ArrayList<>());
        return result;
    }

    private static DynamicObject ledgerRow(BillApply apply, BillApplyEntry entry, DynamicObject detail, BigDecimal amount) {
        DynamicObject row = new DynamicObject(DataStore.type(LEDGER));
        row.set("billid", apply.getId());
        row.set("billno", apply.getBillNo());
        row.set("entryid", entry.getEntryId());
        row.set("attfile", apply.getAttFileBoId());
        row.set("qttype", detail.getLong("qttype.id"));
        row.set("qtdetail", detail.getLong("id"));
        row.set("amount", amount);
        row.set("state", FROZEN);
        return row;
    }

    private static void moveBillRows(long billId, String fromState, String toState) {
        QFilter[] filters = {new QFilter("billid", "=", billId), new QFilter("state", "=", fromState)};
        for (DynamicObject row : DataStore.query(LEDGER, filters)) {
            row.set("state", toState);
            DataStore.save(row);
        }
    }

    private static List<DynamicObject> activeLedger() {
        return DataStore.query(LEDGER, new QFilter[]{new QFilter("state", "in", List.of(FROZEN, USED))});
    }

    private static BigDecimal consumed(List<DynamicObject> ledger, long detailId, Set<Long> excludedBills) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : ledger) {
            if (row.getLong("qtdetail") == detailId && !excludedBills.contains(row.getLong("billid"))) {
                sum = sum.add(row.getBigDecimal("amount"));
            }
        }
        return sum;
    }

    private static BigDecimal billAmount(List<DynamicObject> ledger, long detailId, long billId, String state) {
        BigDecimal sum = BigDecimal.ZERO;
        for (DynamicObject row : ledger) {
            if (row.getLong("qtdetail") == detailId && row.getLong("billid") == billId && state.equals(row.getString("state"))) {
                sum = sum.add(row.getBigDecimal("amount"));
            }
        }
        return sum;
    }

    private static Set<Long> billIds(long billId, long parentId) {
        Set<Long> ids = new HashSet<>();
        if (billId != 0L) {
            ids.add(billId);
        }
        if (parentId != 0L) {
            ids.add(parentId);
        }
        return ids;
    }

    private static Map<Long, DynamicObject> loadRules(List<Long> ruleIds) {
        Map<Long, DynamicObject> rules = new HashMap<>();
        if (ruleIds == null || ruleIds.isEmpty()) {
            return rules;
        }
        for (DynamicObject rule : new HRBaseServiceHelper(RULE).query(new QFilter[]{new QFilter("id", "in", ruleIds)})) {
            rules.put(rule.getLong("id"), rule);
        }
        return rules;
    }

    /** The rule's deduction unit: "D" (day) or "H" (hour, also when unset). */
    private static String unit(DynamicObject rule) {
        return "D".equals(rule.getString("unit")) ? "D" : "H";
    }

    /** The file's quota lines of the rule's quota types valid in the period: in the rule's type order, earliest end first. */
    private static List<DynamicObject> details(long attFileBoId, DynamicObject rule, Date start, Date end) {
        List<Long> types = new ArrayList<>();
        for (DynamicObject row : rule.getDynamicObjectCollection("entryentity")) {
            long qtTypeId = row.getLong("qttype.id");
            if (qtTypeId != 0L && !types.contains(qtTypeId)) {
                types.add(qtTypeId);
            }
        }
        List<DynamicObject> details = new ArrayList<>();
        if (types.isEmpty()) {
            return details;
        }
        QFilter[] filters = {new QFilter("attfile.id", "=", attFileBoId), new QFilter("qttype.id", "in", types)};
        for (DynamicObject detail : new HRBaseServiceHelper(DETAIL).query(filters)) {
            Date from = detail.getDate("startdate");
            Date to = detail.getDate("enddate");
            if ((from == null || end == null || !day(from).isAfter(day(end))) && (to == null || start == null || !day(to).isBefore(day(start)))) {
                details.add(detail);
            }
        }
        details.sort(Comparator.<DynamicObject>comparingInt(detail -> types.indexOf(detail.getLong("qttype.id")))
                .thenComparing(detail -> detail.getDate("enddate"), Comparator.nullsLast(Comparator.naturalOrder()))
                .thenComparingLong(detail -> detail.getLong("id")));
        return details;
    }

    private static List<AffluentUsableQuotaInfo> infos(List<DynamicObject> details, String unit, Map<Long, BigDecimal> available) {
        List<AffluentUsableQuotaInfo> infos = new ArrayList<>();
        for (DynamicObject detail : details) {
            infos.add(info(detail, unit, available.get(detail.getLong("id"))));
        }
        return infos;
    }

    private static AffluentUsableQuotaInfo info(DynamicObject detail, String unit, BigDecimal available) {
        AffluentUsableQuotaInfo info = new AffluentUsableQuotaInfo();
        info.setQtTypeId(detail.getLong("qttype.id"));
        info.setUnit(unit);
        info.setStartDate(detail.getDate("startdate"));
        info.setEndDate(detail.getDate("enddate"));
        info.setActualCanBeUseValue(available.max(BigDecimal.ZERO));
        info.setCanBeOdValue(overdraftLeft(detail, available));
        return info;
    }

    /** A line's overdraft allowance (wtp_qtdetail.overdraft, unset = 0). */
    private static BigDecimal overdraft(DynamicObject detail) {
        return detail.getBigDecimal("overdraft");
    }

    /** What is left of the allowance when the line's balance (total - consumed) has gone below zero. */
    private static BigDecimal overdraftLeft(DynamicObject detail, BigDecimal balance) {
        return overdraft(detail).add(balance.min(BigDecimal.ZERO));
    }

    private static LocalDate day(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
