/*
 * Resolves vacation-quota deduction-rule versions for vacation bills, queries usable quota,
 * freezes or releases quota as bills move through submit, audit and rejection, and turns
 * quota-engine results into user messages. On the freeze path, invokeQuotaInterface or
 * invokeTryFrozenQuota calls doFreezeVAQuota. That builds a FrozenApplyReq through
 * genQuotaFrozeReqs, which uses getDeductRuleVIdMap and the getBillApply overloads, and passes it
 * to VAQuotaHelper. parseFResult or parseTryFrozenResult then checks each entry through
 * getRuleCalDy and parseTryFrozenRes. On the query path, getDeductRuleVids maps vacation types to
 * deduction-rule version ids, getVaQuotaParam builds the request, and getVaTypeQuotasMap or
 * getVaTypeSelectVos sum the returned amounts. Entries are matched across these steps by the
 * "billId-seq" key from genEntryKey, and a VaAutoOperator built from the same bills supplies rule
 * lookups.
 */
package kd.wtc.wtabm.business.vaapply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MQFactory;
import kd.bos.mq.MessagePublisher;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.constants.WTCBaseKDString;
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
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.ApplyBillTimeUnitEnum;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyServiceEntryInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillExpandInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCMaps;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;
import kd.wtc.wtp.business.cumulate.QTService;
import kd.wtc.wtp.business.cumulate.trading.QTOuterParamUtils;
import kd.wtc.wtp.business.vaqt.VAQuotaHelper;

/**
 * 假期申请相关基础Service
 */
public class VaBaseService {

    private final static Log LOG = LogFactory.getLog(VaBaseService.class);

    /**
     * Single shared instance, fetched once at class load from the application context under this
     * class's name; most internal calls go through getInstance() rather than this.
     */
    private static final VaBaseService INS = WTCAppContextHelper.getBean(VaBaseService.class.getName(), VaBaseService.class);

    public static VaBaseService getInstance() {
        return INS;
    }

    /**
     * Packs the bill, attendance-file and person ids with the deduction-rule version ids into a
     * vacation-type quota query. The start and end dates are left unset, and callers chain
     * setStartDate and setEndDate onto the returned request. When the request is made before a
     * bill exists, the ids may be 0, as in getVaTypeSelectVos with no parent bill.
     */
    public UsableQuotaQueryReq getVaQuotaParam(long billId, long parentBillId, long attFileBoId, long attFileVid, long personId, List<Long> deductRuleVIds) {
        UsableQuotaQueryReq queryReq = new UsableQuotaQueryReq();
        queryReq.setBillType(BusinessTypeEnum.VACATION.getCode()); // 业务类型静态定义
        queryReq.setAttFileBoId(attFileBoId);
        queryReq.setAttFileVId(attFileVid);
        queryReq.setId(billId); // 申请时，为当前单据id
        queryReq.setParentId(parentBillId);
        queryReq.setPersonId(personId);
        queryReq.setDeductionRuleIds(deductRuleVIds);
        return queryReq;
    }

    /**
     * 根据开始方式获取使用的规则、角色、人员等版本日期
     *
     * @param dyObject 单据分录
     * @param checkEnum 配置类型
     * @return 使用的版本参数时间
     */
    public Date getUseVersionDate(DynamicObject dyObject, ApplyBillCheckEnum checkEnum) {
        Date date;
        String startMethod = dyObject.getString(checkEnum.getStartMethod());
        // Half-day and whole-day start methods take the version date from the start or the end
        // date, depending on the global check flag. Every other start method takes the entry's own
        // date field named by the check enum.
        if (StringUtils.equalsAny(startMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            if (BillEntityCheckService.getCheckStartOrEnd()) {
                date = dyObject.getDate(checkEnum.getStartDate());
            } else {
                date = dyObject.getDate(checkEnum.getEndDate());
            }
        } else {
            date = dyObject.getDate(checkEnum.getOwndate());
        }
        // A missing date falls back to today at start of day, so rule and version lookups always
        // get a non-null date.
        if (date == null) {
            return WTCDateUtils.toDate(LocalDate.now());
        }
        // Returns a new Date with the same instant, so a caller that changes it does not change
        // the value held by the entity.
        return new Date(date.getTime());
    }

    /**
     * Kept for older callers: wraps the auth-entity string in an apply attribute with app "wtam"
     * and delegates.
     */
    @Deprecated
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, DynamicObject dataEntity, long vaTypeId, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return getDeductRuleVids(attFileBoId, dataEntity, vaTypeId, applyAttr);
    }

    /**
     * Defaults the check enum to VACATIONFORM, which names the single-entry form's date and
     * start-method fields.
     */
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, DynamicObject dataEntity, long vaTypeId, UnifyBillApplyAttr applyAttr) {
        return getDeductRuleVids(attFileBoId, dataEntity, vaTypeId, applyAttr, ApplyBillCheckEnum.VACATIONFORM);
    }

    /**
     * Derives the version date from the entry through getUseVersionDate, then resolves rule
     * versions for that one date.
     */
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, DynamicObject dataEntity, long vaTypeId, UnifyBillApplyAttr applyAttr, ApplyBillCheckEnum applyBillCheckEnum) {
        Date useVersionDate = getUseVersionDate(dataEntity, applyBillCheckEnum);
        return getDeductRuleVids(attFileBoId, useVersionDate, vaTypeId, applyAttr);
    }

    /**
     * Older overload that builds an apply attribute with app "wtam" from the auth-entity string
     * before delegating.
     */
    @Deprecated
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, Date useVersionDate, long vaTypeId, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return getDeductRuleVids(attFileBoId, useVersionDate, vaTypeId, applyAttr);
    }

    /**
     * Returns a map from vacation type id to deduction-rule version id for the quota-type vacation
     * types in the rule that applies on useVersionDate. A vaTypeId of 0 means all types.
     */
    public Map<Long, Long> getDeductRuleVids(Long attFileBoId, Date useVersionDate, long vaTypeId, UnifyBillApplyAttr applyAttr) {
        LOG.info("getDeductRuleVids:attFileBoId:{}, useVersionDate:{}, applyAttr:{}", attFileBoId, useVersionDate, applyAttr);
        // The operator is built for a one-day range (start and end both useVersionDate), so the
        // rule map below holds at most the rule for that date.
        final VaAutoOperator singleOperator = getSingleVaAutoOperator(attFileBoId, useVersionDate, useVersionDate, vaTypeId, applyAttr);
        Map<Date, DynamicObject> ruleDyMap = singleOperator.getRuleDy(attFileBoId, useVersionDate, useVersionDate);
        final DynamicObject ruleDy = ruleDyMap.get(useVersionDate);
        // No rule applies on that date, so there is nothing to resolve and an empty map is
        // returned.
        if (ruleDy == null) {
            return new HashMap<>(0);
        }
        // Keeps rule rows for the requested type (or every type when vaTypeId is 0) that are
        // marked isquota, mapping vacation type to deduction-rule bo id. If two rows share a
        // vacation type, the later row wins. Example: rows (type 5, isquota, rule 100) and (type
        // 6, not quota) give {5=100}.
        Map<Long, Long> deductRuleBoIdMap = ruleDy.getDynamicObjectCollection("entryentity").stream()
            .filter(dy -> (vaTypeId == 0 || vaTypeId == dy.getLong("vatype.id")) && dy.getBoolean("isquota"))
            .collect(Collectors.toMap(dy -> dy.getLong("vatype.id"), dy -> dy.getLong("deductrule.id"), (o1, o2) -> o2));
        // All versions of the referenced deduction rules that pass the date filter are fetched in
        // one query, then grouped by bo id.
        QFilter dateQFilter = WTCHisServiceHelper.getDateQFilter(useVersionDate);
        Map<Long, List<DynamicObject>> deductHisDyMap = getDeductRuleVersionMap(deductRuleBoIdMap.values(), dateQFilter);
        Map<Long, Long> retMap = Maps.newHashMapWithExpectedSize(deductRuleBoIdMap.size());
        // Each vacation type keeps its entry only if a version is found for its rule. Example:
        // with {5=100} and a version id 1001 of rule 100 chosen for the date, the result is
        // {5=1001}. A rule with no versions is dropped, so the result can be smaller than the
        // filtered rule map.
        for (Map.Entry<Long, Long> deductRuleBoIdEntry : deductRuleBoIdMap.entrySet()) {
            List<DynamicObject> hisDys = deductHisDyMap.get(deductRuleBoIdEntry.getValue());
            if (hisDys == null) {
                continue;
            }
            DynamicObject seqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(deductRuleBoIdEntry.getValue(), useVersionDate, hisDys);
            if (seqHisDyByDate == null) {
                continue;
            }
            retMap.put(deductRuleBoIdEntry.getKey(), seqHisDyByDate.getLong("id"));
        }
        return retMap;
    }

    /**
     * Reads id, boid and the effective start and end fields from "wtp_qtdeducrule", restricted to
     * the given bo ids and to valid data status, plus the date filter. getDeductRuleVIdMap passes
     * a null date filter and then picks each entry's version by that entry's own date.
     */
    private Map<Long, List<DynamicObject>> getDeductRuleVersionMap(Collection<Long> boIds, QFilter dateQFilter) {
        QFilter boQFilter = WTCHisServiceHelper.boQFilter(boIds);
        QFilter dataStatusValidQFilter = WTCHisServiceHelper.dataStatusValidQFilter();
        HRBaseServiceHelper helper = new HRBaseServiceHelper("wtp_qtdeducrule");
        DynamicObject[] deductHisDys = helper.query("id,boid,bsed,bsled", new QFilter[]{dateQFilter, boQFilter, dataStatusValidQFilter});
        // Groups the version rows by their bo id, so a caller can look up every version of one
        // deduction rule.
        return Arrays.stream(deductHisDys).collect(Collectors.groupingBy(dy -> dy.getLong("boid")));
    }

    /**
     * Older signature kept for callers; it returns success at once without checking any quota.
     */
    @Deprecated
    public BillResponse popValidateQuota(DynamicObject parentDy, DynamicObject dataEntity, BillApplyTimeResult timeResult, String attFileF7AuthEntity) {
        return BillResponse.success();
    }

    /**
     * Older signature kept for callers; it returns success without any quota check, just as the
     * other overload does.
     */
    @Deprecated
    public BillResponse popValidateQuota(DynamicObject parentDy, DynamicObject dataEntity, BillApplyTimeResult timeResult, UnifyBillApplyAttr applyAttr) {
        return BillResponse.success();
    }

    /**
     * Builds the freeze request for a list of bills. Each bill becomes one BillApply, and an entry
     * is added only when the operator finds a type and a rule for it.
     */
    public FrozenApplyReq genQuotaFrozeReqs(List<DynamicObject> billDys, String operateType, VaAutoOperator vaAutoOperator) {
        FrozenApplyReq frozenApplyReq = new FrozenApplyReq();
        frozenApplyReq.setBillType(BusinessTypeEnum.VACATION.getCode());// 业务类型静态定义
        frozenApplyReq.setOperateType(operateType);
        Map<String, Long> deductRuleVidMap = Maps.newHashMap();
        // Deduction-rule versions are resolved only for FROZEN and TRYFROZEN. For any other
        // operation, such as UNFROZEN, the map stays empty and every entry is sent with
        // deduction-rule id 0.
        if (StringUtils.equalsAny(operateType, "FROZEN", "TRYFROZEN")) {
            deductRuleVidMap = getDeductRuleVIdMap(billDys, vaAutoOperator);
        }
        final ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<BillApply> billApplyList = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy : billDys) {
            final BillApply billApply = getBillApply(deductRuleVidMap, checkEnum, billDy, vaAutoOperator);
            billApplyList.add(billApply);
        }
        frozenApplyReq.setBillApplyList(billApplyList);
        return frozenApplyReq;
    }

    /**
     * Builds the "USE"-type request that audit passes to sendBillIncrCalcMessage. Every entry of
     * every bill is copied without rule lookup.
     */
    public QTApplyReq genQuotaApplyReqs(List<DynamicObject> billDys, String operateType) {
        QTApplyReq applyReq = new QTApplyReq();
        applyReq.setBillType(BusinessTypeEnum.VACATION.getCode());// 业务类型静态定义
        applyReq.setOperateType(operateType);
        final ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<BillApply> billApplyList = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy : billDys) {
            // An empty map is passed, so each entry's deduction-rule id falls back to 0 in the
            // overload below.
            final BillApply billApply = getBillApply(Maps.newHashMap(), checkEnum, billDy);
            billApplyList.add(billApply);
        }
        applyReq.setBillApplyList(billApplyList);
        return applyReq;
    }


    /**
     * Copies the bill-level ids shared by freeze and use requests. The attendance-file bo id comes
     * from "attfile.boid" and the version id from "attfilebasef7.id".
     */
    private BillApply getBillApply(DynamicObject billDy) {
        BillApply billApply = new BillApply();
        long billId = billDy.getLong("id");
        long parentBillId = billDy.getLong("parentid");
        long personId = billDy.getLong("personid.id");
        String billNo = billDy.getString("billno");
        long attFileBoId = billDy.getLong("attfile.boid");
        long attFileVid = billDy.getLong("attfilebasef7.id");
        long orgId = billDy.getLong("org.id");
        billApply.setBillNo(billNo);
        billApply.setId(billId);
        billApply.setAttFileBoId(attFileBoId);
        billApply.setAttFileVId(attFileVid);
        billApply.setOrgId(orgId);
        billApply.setPersonId(personId);
        billApply.setParentId(parentBillId);
        return billApply;
    }

    /**
     * Adds one request entry for each bill entry, with no filtering. Dates come from the check
     * enum's start and end fields, and day and hour amounts are copied as stored.
     */
    private BillApply getBillApply(Map<String, Long> deductRuleVIdMap, final ApplyBillCheckEnum checkEnum, DynamicObject billDy) {
        BillApply billApply = getBillApply(billDy);
        long billId = billDy.getLong("id");
        DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
        List<BillApplyEntry> billApplyEntries = Lists.newArrayListWithCapacity(entryEntities.size());
        for (DynamicObject dyObject : entryEntities) {
            // The key must match the "billId-seq" form used in getDeductRuleVIdMap. An entry with
            // no resolved version gets 0.
            long deductRuleVId = deductRuleVIdMap.getOrDefault(genEntryKey(billId, dyObject.getInt("seq")), 0L);
            BigDecimal valDay = dyObject.getBigDecimal("entryvatimeday");
            BigDecimal valHour = dyObject.getBigDecimal("entryvatimehour");
            String vacationType = dyObject.getString("entryvacationtype.name");
            Date startDate = dyObject.getDate(checkEnum.getStartDate());
            Date endDate = dyObject.getDate(checkEnum.getEndDate());
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            billApplyEntry.setStartDate(startDate);
            billApplyEntry.setEndDate(endDate);
            billApplyEntry.setDeductionRuleId(deductRuleVId);
            billApplyEntry.setVaTimeDay(valDay);
            billApplyEntry.setVaTimeHour(valHour);
            billApplyEntry.setVacationType(vacationType);
            billApplyEntry.setEntryId(dyObject.getLong("id"));
            billApplyEntry.setDisposable(dyObject.getBoolean("isdisposable"));
            billApplyEntries.add(billApplyEntry);
        }
        billApply.setEntryEntities(billApplyEntries);
        return billApply;
    }

    /**
     * Freeze-request variant that consults the operator's rules. Entries without a vacation type,
     * or without a rule on their version date, are left out of the request and so are not frozen.
     */
    private BillApply getBillApply(Map<String, Long> deductRuleVIdMap, final ApplyBillCheckEnum checkEnum, DynamicObject billDy, VaAutoOperator vaAutoOperator) {
        BillApply billApply = getBillApply(billDy);
        long billId = billDy.getLong("id");
        DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
        List<BillApplyEntry> billApplyEntries = Lists.newArrayListWithCapacity(entryEntities.size());
        for (DynamicObject dyObject : entryEntities) {
            // The version date is the same one getDeductRuleVIdMap used for this entry, so the
            // rule picked here and the deduction-rule version refer to the same day.
            final Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
            long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
            if (vaTypeId == 0L) {
                continue;
            }
            Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator.getRuleCalDy(billDy.getLong("attfile.id"), dyObject.getDate(checkEnum.getStartDate()), dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
            final DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
            if (ruleCalDy == null) {
                continue;
            }
            boolean isQuota = ruleCalDy.getBoolean("isquota");
            boolean split = ruleCalDy.getBoolean("issplit");
            long deductRuleVId = deductRuleVIdMap.getOrDefault(genEntryKey(billId, dyObject.getInt("seq")), 0L);
            BigDecimal valDay = dyObject.getBigDecimal("entryvatimeday");
            BigDecimal valHour = dyObject.getBigDecimal("entryvatimehour");
            String vacationType = dyObject.getString("entryvacationtype.name");
            final String startMethod = dyObject.getString(checkEnum.getStartMethod());
            Date startDate = dyObject.getDate(checkEnum.getStartDate());
            Date endDate = dyObject.getDate(checkEnum.getEndDate());
            Date ownDate = dyObject.getDate(checkEnum.getOwndate());
            BillApplyEntry billApplyEntry = new BillApplyEntry();
            // With the custom start method, the entry is sent as a single day, the own date, as
            // both start and end.
            if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(startMethod)) {
                billApplyEntry.setStartDate(ownDate);
                billApplyEntry.setEndDate(ownDate);
            } else {
                billApplyEntry.setStartDate(startDate);
                billApplyEntry.setEndDate(endDate);
            }
            billApplyEntry.setDeductionRuleId(deductRuleVId);
            billApplyEntry.setVaTimeDay(valDay);
            billApplyEntry.setVaTimeHour(valHour);
            billApplyEntry.setVacationType(vacationType);
            billApplyEntry.setEntryId(dyObject.getLong("id"));
            billApplyEntry.setDisposable(dyObject.getBoolean("isdisposable"));
            // 一次性休完的分录不设置非定额标识
            if (!dyObject.getBoolean("isdisposable")) {
                // The non-quota flag is the negation of the matched rule's isquota setting.
                billApplyEntry.setNonQuota(!isQuota);
            }
            // The split flag is copied from the rule for every entry, disposable or not.
            billApplyEntry.setSplit(split);
            billApplyEntries.add(billApplyEntry);
        }
        billApply.setEntryEntities(billApplyEntries);
        return billApply;
    }

    /**
     * Finds the rule in effect for one entry on its version date, by the same lookup getBillApply
     * uses. It returns null when the entry has no vacation type or no rule covers that date.
     */
    private DynamicObject getRuleCalDy(VaAutoOperator vaAutoOperator, DynamicObject billDy, DynamicObject dyObject, final ApplyBillCheckEnum checkEnum) {
        final Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);

        long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
        if (vaTypeId == 0L) {
            LOG.info("解析处理休假规则异常！");
            return null;
        }
        Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator.getRuleCalDy(billDy.getLong("attfile.id"), dyObject.getDate(checkEnum.getStartDate()), dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
        return ruleCalDyMap.get(useVersionDate);
    }

    /**
     * Maps each entry key "billId-seq" to the deduction-rule version id that applies on the
     * entry's version date. The first pass collects deduction-rule bo ids, one query fetches their
     * versions, and the second pass picks a version for each entry. Example: bill 7, seq 1, rule
     * bo 100 gives "7-1"=100, and a version 1002 valid on that date gives "7-1"=1002.
     */
    private Map<String, Long> getDeductRuleVIdMap(List<DynamicObject> billDys, VaAutoOperator vaAutoOperator) {
        Map<String, Long> deductBoIdMap = Maps.newHashMap();
        final ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        // First pass: entries with no vacation type, no rule on the date, or a rule without a
        // deduction rule (id 0) get no key. They later default to 0 in getBillApply.
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject : entryEntities) {
                final Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
                long vaTypeId = dyObject.getLong(checkEnum.getType() + "." + "id");
                if (vaTypeId == 0L) {
                    continue;
                }
                Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator.getRuleCalDy(attFileBoId, dyObject.getDate(checkEnum.getStartDate()), dyObject.getDate(checkEnum.getEndDate()), vaTypeId);
                final DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
                if (ruleCalDy == null) {
                    continue;
                }
                long deductRuleId = ruleCalDy.getLong("deductrule.id");
                if (deductRuleId != 0) {
                    deductBoIdMap.put(genEntryKey(billId, dyObject.getInt("seq")), deductRuleId);
                }
            }
        }
        // The versions are fetched without a date filter because entries on different dates may
        // need different versions of the same rule.
        Map<Long, List<DynamicObject>> deductRuleVersionMap = getDeductRuleVersionMap(deductBoIdMap.values(), null);
        Map<String, Long> retMap = Maps.newHashMapWithExpectedSize(deductBoIdMap.size());
        // Second pass: recomputes each entry's version date, then picks the version of its
        // deduction rule that covers it; entries with no matching version are left out.
        for (DynamicObject billDy : billDys) {
            long billId = billDy.getLong("id");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject : entryEntities) {
                final Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, checkEnum);
                String entryKey = genEntryKey(billId, dyObject.getInt("seq"));
                Long deductRuleId = deductBoIdMap.get(entryKey);
                if (deductRuleId == null) {
                    continue;
                }
                DynamicObject seqHisDyByDate = UnifyBillCommonHelper.getSeqHisDyByDate(deductRuleId, useVersionDate, deductRuleVersionMap.get(deductRuleId));
                if (seqHisDyByDate == null) {
                    continue;
                }
                retMap.put(entryKey, seqHisDyByDate.getLong("id"));
            }
        }
        return retMap;
    }

    /**
     * Older overload: builds an apply attribute with app "wtam" from the auth-entity string and
     * delegates.
     */
    @Deprecated
    public VaAutoOperator getSingleVaAutoOperator(long attFileBoId, Date startDate, Date endDate, long typeId, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return getSingleVaAutoOperator(attFileBoId, startDate, endDate, typeId, applyAttr);
    }

    /**
     * Builds an operator over one placeholder bill (id 0) with one entry for the given type and
     * range. It is used only to look up rules for an attendance file.
     */
    public VaAutoOperator getSingleVaAutoOperator(long attFileBoId, Date startDate, Date endDate, long typeId, UnifyBillApplyAttr applyAttr) {
        UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(startDate, endDate, typeId);
        // Whole-day start and end methods are fixed here because no entry exists to supply them.
        unifyBillApplyServiceEntryInitInfo.setExpandInfo(new UnifyBillExpandInfo(WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.DAY.value));
        return new VaAutoOperator(new UnifyBillInfoContext(Collections.singletonList(new UnifyBillApplyInitInfo(0L, attFileBoId, Collections.singletonList(unifyBillApplyServiceEntryInitInfo))), applyAttr));
    }

    @Deprecated
    public VaAutoOperator getVaAutoOperator(List<DynamicObject> billDys, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return getVaAutoOperator(billDys, applyAttr);
    }

    /**
     * Builds one operator context covering every bill and entry, so later rule lookups for freeze
     * requests and result parsing are answered from one context. Each entry carries its dates,
     * vacation type, id and start and end methods.
     */
    public VaAutoOperator getVaAutoOperator(List<DynamicObject> billDys, UnifyBillApplyAttr applyAttr) {
        final ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        List<UnifyBillApplyInitInfo> billInfos = Lists.newArrayListWithCapacity(billDys.size());
        for (DynamicObject billDy : billDys) {
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            List<UnifyBillApplyServiceEntryInitInfo> entryInfos = Lists.newArrayListWithCapacity(entryEntities.size());
            for (DynamicObject dyObject : entryEntities) {
                Date startDate = dyObject.getDate(checkEnum.getStartDate());
                Date endDate = dyObject.getDate(checkEnum.getEndDate());
                long type = dyObject.getLong(checkEnum.getType() + "." + "id");
                String startMethod = dyObject.getString(checkEnum.getStartMethod());
                String endMethod = dyObject.getString(checkEnum.getEndMethod());
                UnifyBillApplyServiceEntryInitInfo unifyBillApplyServiceEntryInitInfo = new UnifyBillApplyServiceEntryInitInfo(startDate, endDate, type);
                unifyBillApplyServiceEntryInitInfo.setEntryId(dyObject.getLong("id"));
                unifyBillApplyServiceEntryInitInfo.setExpandInfo(new UnifyBillExpandInfo(startMethod, endMethod));
                entryInfos.add(unifyBillApplyServiceEntryInitInfo);
            }
            // The bill's primary key and the attendance-file bo id identify each bill inside the
            // context.
            billInfos.add(new UnifyBillApplyInitInfo(billDy.getPkValue(), attFileBoId, entryInfos));
        }
        UnifyBillInfoContext unifyBillInfoContext = new UnifyBillInfoContext(billInfos, applyAttr);
        return new VaAutoOperator(unifyBillInfoContext);
    }

    /**
     * Older overload: builds an apply attribute with app "wtam" and delegates.
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(DynamicObject dataEntity, boolean isAll, DynamicObject parentDy, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return getQuotaInfo(dataEntity, isAll, parentDy, applyAttr);
    }

    /**
     * Builds a VaQuotaInfoVo from the form entry and the bill, then returns display strings per
     * vacation type. With isAll, the vacation type is 0, so every quota-type vacation type in the
     * rule is included.
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(DynamicObject dataEntity, boolean isAll, DynamicObject billDy, UnifyBillApplyAttr applyAttr) {
        VaQuotaInfoVo vaQuotaInfoVo = new VaQuotaInfoVo().setBillId(billDy.getLong("id"))
            .setParentBillId(billDy.getLong("parentid"))
            .setUseDate(getUseVersionDate(dataEntity, ApplyBillCheckEnum.VACATIONFORM))
            .setAttPersonId(billDy.getLong("personid.id"))
            .setVacationType(isAll ? 0 : dataEntity.getLong("vacationtype.id"))
            .setAttFileVid(billDy.getLong("attfilebasef7.id"))
            .setApplyAttr(applyAttr);
        // The attendance-file id is read from "attfile.id" here, and the range from the entry's
        // "startdate" and "enddate" fields.
        vaQuotaInfoVo.setAttFileBoid(billDy.getLong("attfile.id"));
        vaQuotaInfoVo.setStartDate(dataEntity.getDate("startdate"));
        vaQuotaInfoVo.setEndDate(dataEntity.getDate("enddate"));
        return getQuotaInfo(vaQuotaInfoVo);
    }

    @Deprecated
    public Map<Long, String> getQuotaInfo(long attFileBoId, Date useDate, long typeId, long attFileVId, long personId, long billId, long parentBillId, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return getQuotaInfo(attFileBoId, useDate, typeId, attFileVId, personId, billId, parentBillId, applyAttr);
    }

    /**
     * Resolves versions for the single date, then queries quota without a date range, as
     * getVaQuotaParam leaves start and end unset.
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(long attFileBoId, Date useDate, long typeId, long attFileVId, long personId, long billId, long parentBillId, UnifyBillApplyAttr applyAttr) {
        Map<Long, Long> deductRuleVidMap = getInstance().getDeductRuleVids(attFileBoId, useDate, typeId, applyAttr);
        UsableQuotaQueryReq vaQuotaParam = getInstance().getVaQuotaParam(billId, parentBillId, attFileBoId, attFileVId, personId, new ArrayList<>(deductRuleVidMap.values()));
        return getInstance().getVaQuotasMap(vaQuotaParam, deductRuleVidMap);
    }

    /**
     * Same as getVaTypeQuotaInfo but reduced to the formatted quota string per vacation type.
     */
    @Deprecated
    public Map<Long, String> getQuotaInfo(VaQuotaInfoVo vaQuotaInfoVo) {
        final Map<Long, Long> deductRuleVidMap = getInstance().getDeductRuleVids(vaQuotaInfoVo.getAttFileBoid(), vaQuotaInfoVo.getUseDate(), vaQuotaInfoVo.getVacationType(), vaQuotaInfoVo.getApplyAttr());
        UsableQuotaQueryReq vaQuotaParam = getInstance().getVaQuotaParam(vaQuotaInfoVo.getBillId(), vaQuotaInfoVo.getParentBillId(), vaQuotaInfoVo.getAttFileBoid(), vaQuotaInfoVo.getAttFileVid(), vaQuotaInfoVo.getAttPersonId(), new ArrayList<>(deductRuleVidMap.values())).setStartDate(vaQuotaInfoVo.getStartDate()).setEndDate(vaQuotaInfoVo.getEndDate());
        return getInstance().getVaQuotasMap(vaQuotaParam, deductRuleVidMap);
    }

    /**
     * Resolves deduction-rule versions for the VO's date and type, queries usable quota over the
     * VO's range, and returns quota details keyed by vacation type id.
     */
    public Map<Long, VaQuotaResInfo> getVaTypeQuotaInfo(VaQuotaInfoVo vaQuotaInfoVo) {
        final Map<Long, Long> deductRuleVidMap = getInstance().getDeductRuleVids(vaQuotaInfoVo.getAttFileBoid(), vaQuotaInfoVo.getUseDate(), vaQuotaInfoVo.getVacationType(), vaQuotaInfoVo.getApplyAttr());
        UsableQuotaQueryReq vaQuotaParam = getInstance().getVaQuotaParam(vaQuotaInfoVo.getBillId(), vaQuotaInfoVo.getParentBillId(), vaQuotaInfoVo.getAttFileBoid(), vaQuotaInfoVo.getAttFileVid(), vaQuotaInfoVo.getAttPersonId(), new ArrayList<>(deductRuleVidMap.values())).setStartDate(vaQuotaInfoVo.getStartDate()).setEndDate(vaQuotaInfoVo.getEndDate());
        return getInstance().getVaTypeQuotasMap(vaQuotaParam, deductRuleVidMap);
    }

    /**
     * 获取假期类型额度映射 Map<假期ID, 显示额度>
     *
     * @param usableQuotaQueryReq 额度查询参数
     * @return 假期类型额度映射
     */
    private Map<Long, String> getVaQuotasMap(UsableQuotaQueryReq usableQuotaQueryReq, Map<Long, Long> deductRuleVidMap) {
        // Reduces each VaQuotaResInfo to its display string; with no results it returns an empty,
        // unmodifiable map.
        Map<Long, VaQuotaResInfo> vaTypeQuotasMap = getVaTypeQuotasMap(usableQuotaQueryReq, deductRuleVidMap);
        if (WTCMaps.isNotEmpty(vaTypeQuotasMap)) {
            Map<Long, String> result = Maps.newHashMapWithExpectedSize(vaTypeQuotasMap.size());

            for (Map.Entry<Long, VaQuotaResInfo> vaQuotaResInfoEntry : vaTypeQuotasMap.entrySet()) {
                result.put(vaQuotaResInfoEntry.getKey(), vaQuotaResInfoEntry.getValue().getQuotaStr());
            }
            return result;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * 获取假期类型额度映射 Map<假期ID, 额度Res>
     *
     * @param usableQuotaQueryReq 额度查询参数
     * @param deductRuleVidMap    假期定额扣减规则映射
     * @return 假期额度返回值映射
     */
    private Map<Long, VaQuotaResInfo> getVaTypeQuotasMap(UsableQuotaQueryReq usableQuotaQueryReq, Map<Long, Long> deductRuleVidMap) {
        // A single request is sent and only the first response is read, so the helper must return
        // at least one response.
        List<UsableQuotaQueryResp> vaQuotaInfos = getVAQuotaInfos(Lists.newArrayList(usableQuotaQueryReq));
        UsableQuotaQueryResp usableQuotaQueryResp = vaQuotaInfos.get(0);
        Map<Long, VaQuotaResInfo> deductQuotaMap = Maps.newHashMapWithExpectedSize(usableQuotaQueryResp.getResult().size());
        for (UsableQuotaQueryResult quotaQueryResult : usableQuotaQueryResp.getResult()) {
            /*
                显示假期额度=ACTUAL_CAN_BE_USE+CAN_USE_BILL+SRC_BILL_FROZEN+CAN_BE_OD
                上述四个字段分别为：额度查询返回参数的可用额度字段usable，使用中额度字段srcBillUsed，使用中冻结额度字段srcBillFrozen，可透支额度字段canBeOverdraft
            */
            BigDecimal usable = BigDecimal.ZERO;
            // Each of the four amounts may be null and then counts as zero. Example: usable 3.5,
            // srcBillUsed 1, srcBillFrozen null, canBeOverdraft 0.125 sum to 4.625. HALF_UP scale
            // 2 gives "4.63".
            if (quotaQueryResult.getUsable() != null) {
                usable = usable.add(quotaQueryResult.getUsable());
            }
            if (quotaQueryResult.getSrcBillUsed() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillUsed());
            }
            if (quotaQueryResult.getSrcBillFrozen() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillFrozen());
            }
            if (quotaQueryResult.getCanBeOverdraft() != null) {
                usable = usable.add(quotaQueryResult.getCanBeOverdraft());
            }
            // The rounded plain number is joined to the unit's local name and placed in the shared
            // quota format.
            String quotaStr = MessageFormat.format(WTCBaseKDString.getQuotaFmt(), usable.setScale(2, RoundingMode.HALF_UP).toPlainString() + BaseSetTimeUnitEnum.getLocalName(quotaQueryResult.getUnit()));
            VaQuotaResInfo vaTypeQuotaInfo = new VaQuotaResInfo(usable.setScale(2, RoundingMode.HALF_UP).toPlainString(), quotaQueryResult.getUnit(), BaseSetTimeUnitEnum.getLocalName(quotaQueryResult.getUnit()), quotaStr);
            // Results are first keyed by deduction-rule version id, since that is the only link
            // the quota response carries back.
            deductQuotaMap.put(quotaQueryResult.getDeductionRuleId(), vaTypeQuotaInfo);
        }
        // Re-keys by vacation type. Types whose rule version has no result are dropped, and types
        // sharing one version share the same info object.
        Map<Long, VaQuotaResInfo> vaQuotasMaps = Maps.newHashMapWithExpectedSize(deductRuleVidMap.size());
        for (Map.Entry<Long, Long> entry : deductRuleVidMap.entrySet()) {
            VaQuotaResInfo vaTypeQuotaInfo = deductQuotaMap.get(entry.getValue());
            if (vaTypeQuotaInfo != null) {
                vaQuotasMaps.put(entry.getKey(), vaTypeQuotaInfo);
            }
        }
        return vaQuotasMaps;
    }

    //获取考勤定额显示额度
    public List<UsableQuotaQueryResp> getVAQuotaInfos(List<UsableQuotaQueryReq> usableQuotaQueryReqs) {
        // Logs the requests and responses around the quota helper call, which returns one response
        // per request.
        LOG.info("getVAQuotaInfos.params:{}", usableQuotaQueryReqs);
        List<UsableQuotaQueryResp> ret = VAQuotaHelper.handleQueryReq(usableQuotaQueryReqs);
        LOG.info("getVAQuotaInfos.result:{}", ret);
        return ret;
    }

    /**
     * Key linking a bill entry across passes. Example: bill 12, seq 3 gives "12-3". It is unique
     * only while seq is unique within a bill.
     */
    public String genEntryKey(long billId, int entrySeq) {
        return billId + "-" + entrySeq;
    }

    /**
     * Appends to the caller's list the field keys that vacation bill operations need loaded,
     * including many of the fields this class reads. Duplicates already in the list are not
     * checked.
     */
    public void addOpFields(List<String> fieldKeys) {
        fieldKeys.add("isneedhand");
        fieldKeys.add("handperson");
        fieldKeys.add("handreason");
        fieldKeys.add("attfilebasef7");
        fieldKeys.add("entryentity");
        fieldKeys.add("vaplan");
        fieldKeys.add("personid");
        fieldKeys.add("entryentity.seq");
        fieldKeys.add("entryvabeset");
        fieldKeys.add("entryvacationtype");
        fieldKeys.add("entryvacationtype.name");
        fieldKeys.add("entrystartdate");
        fieldKeys.add("entryenddate");
        fieldKeys.add("owndate");
        fieldKeys.add("entryvatimehour");
        fieldKeys.add("entryvatimeday");
        fieldKeys.add("entryvalidtimehour");
        fieldKeys.add("entryvalidtimeday");
        fieldKeys.add("entryreason");
        fieldKeys.add("isreasonrequire");
        fieldKeys.add("vacationtypelist");
        fieldKeys.add("attfile");
        fieldKeys.add("attfile.boid");
        fieldKeys.add("unit");
        fieldKeys.add("applytime");
        fieldKeys.add("vatime");
        fieldKeys.add("startdatestr");
        fieldKeys.add("enddatestr");
        fieldKeys.add("startdate");
        fieldKeys.add("enddate");
        fieldKeys.add("parentid");
        fieldKeys.add("submitter");
        fieldKeys.add("submitdate");
        fieldKeys.add("isnotleave");
        fieldKeys.add("entryvatime");
        fieldKeys.add("entryapplytime");
        fieldKeys.add("entryunit");
        fieldKeys.add("entrystartmethod");
        fieldKeys.add("entryendmethod");
        //假期申请单变更字段
        fieldKeys.add("ischange");
        fieldKeys.add("ishavechange");
        fieldKeys.add("entryparentid");
        //使用规则
        fieldKeys.add("specialvatype");
        fieldKeys.add("specialvamethod");
        fieldKeys.add("specialextjson");

        fieldKeys.add("vadetailentry");
        fieldKeys.add("vaentryid");
        fieldKeys.add("vaentrydate");
        fieldKeys.add("vaentrystarttime");
        fieldKeys.add("vaentryendtime");
        fieldKeys.add("vaentrydatetype");
        fieldKeys.add("vaentryapplytimeday");
        fieldKeys.add("vaentryapplytimehour");
        fieldKeys.add("vaentryunit");
        fieldKeys.add("vaentryseq");

        //假期申请的申请方式
        fieldKeys.add("applytyperadio");
        //假期申请的使用规则 一次性休假
        fieldKeys.add("isdisposable");
        //假期申请存储方式
        fieldKeys.add("storageto");
        fieldKeys.add("mid");
    }

    /**
     * Older overload: builds an apply attribute with app "wtam" and delegates.
     */
    @Deprecated
    public void invokeQuotaInterface(String operateKey, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        invokeQuotaInterface(operateKey, billDys, vaAutoOperator, applyAttr);
    }

    /**
     * Runs the quota step for a bill operation: submit freezes, audit publishes
     * incremental-calculation messages, and unsubmit or workflow rejection releases frozen quota.
     */
    public void invokeQuotaInterface(String operateKey, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        LOG.info("invokeQuotaInterface.params:{},{}", operateKey, billDys.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        // Builds an operator from the bills only for submit, unsubmit and submiteffect when none
        // is supplied. Other keys use whatever operator was passed.
        if (vaAutoOperator == null && StringUtils.equalsAny(operateKey, "submit", "unsubmit", "submiteffect")) {
            vaAutoOperator = getInstance().getVaAutoOperator(billDys, applyAttr);
        }
        // Keys not listed in the switch do nothing. submiteffect has no break, so after freezing
        // it also runs the audit branch.
        switch (operateKey) {
            case "submiteffect":
                // 提交生效先冻结，再继续执行审核的处理
                List<FrozenResult> frozenResults = freezeVAQuota(billDys, "FROZEN", vaAutoOperator);
                parseFResult(frozenResults, billDys, vaAutoOperator);
            case "audit":
                // 审批通过发送增量计算消息
                QTApplyReq qtApplyReq = genQuotaApplyReqs(billDys, "USE");
                sendBillIncrCalcMessage(qtApplyReq.getBillApplyList());
                LOG.info("VaBaseService.invokeQuotaInterface sendBillIncrCalcMessage end");
                break;
            case "submit":
                // 提交时冻结
                frozenResults = freezeVAQuota(billDys, "FROZEN", vaAutoOperator);
                parseFResult(frozenResults, billDys, vaAutoOperator);
                break;
            case "unsubmit":
            case "wfauditnotpass":
            case "wfrejecttosubmit":
                // 撤销或工作流审批驳回 通知释放
                freezeVAQuota(billDys, "UNFROZEN", vaAutoOperator);
                break;
        }
    }


    /**
     * Trial freeze for validation. Failures come back as one BillResponse per failing bill instead
     * of exceptions.
     */
    public List<BillResponse> invokeTryFrozenQuota(List<DynamicObject> billDys, VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        LOG.info("invokeTryFrozenQuota.params:{}", billDys.stream().map(DataEntityBase::getPkValue).collect(Collectors.toList()));
        if (vaAutoOperator == null) {
            vaAutoOperator = getInstance().getVaAutoOperator(billDys, applyAttr);
        }
        // doFreezeVAQuota is used directly so that failed results are not turned into exceptions.
        List<FrozenResult> frozenResults = doFreezeVAQuota(billDys, "TRYFROZEN", vaAutoOperator);
        return parseTryFrozenResult(frozenResults, billDys, vaAutoOperator, applyAttr);
    }

    /**
     * Applies the rule checks of parseTryFrozenRes to every frozen entry of a real freeze, and
     * throws with the first message of the first failing entry.
     */
    private void parseFResult(List<FrozenResult> frozenResults, List<DynamicObject> billDys, VaAutoOperator vaAutoOperator) {
        // Results are indexed by bill id. Collectors.toMap throws if the helper returns two
        // results for the same bill.
        Map<Long, FrozenResult> collectFrozenResult = frozenResults.stream().collect(Collectors.toMap(FrozenResult::getId, res -> res));
        for (DynamicObject billDy : billDys) {
            FrozenResult frozenResult = collectFrozenResult.get(billDy.getLong("id"));
            List<BillApplyEntryFrozenResult> billFrozenResultList = frozenResult.getBillFrozenResultList();
            DynamicObjectCollection entryDyns = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject entryDyn : entryDyns) {
                Optional<BillApplyEntryFrozenResult> first = billFrozenResultList.stream().filter(res -> entryDyn.getLong("id") == res.getEntryId()).findFirst();
                if (!first.isPresent()) {
                    continue;
                }
                BillApplyEntryFrozenResult entryFrozenResult = first.get();
                DynamicObject matchRule = getRuleCalDy(vaAutoOperator, billDy, entryDyn, ApplyBillCheckEnum.VACATION);
                // A fresh cache list is passed for each entry, so the "apply separately" notice is
                // not deduplicated across entries.
                BillResponse response = parseTryFrozenRes(billDy, entryFrozenResult, entryDyn.getDynamicObject("entryvacationtype"), matchRule, Lists.newArrayListWithCapacity(10));
                if (!response.isSuccess()) {
                    throw new KDBizException(response.getMessage().get(0));
                }
            }
        }
    }

    /**
     * Checks each bill in order. A missing result gives a lock error; an error code gives its
     * mapped description; otherwise only the first failing entry's response is added. Bills that
     * pass add nothing, so an empty list means every bill passed.
     */
    private List<BillResponse> parseTryFrozenResult(List<FrozenResult> frozenResults, List<DynamicObject> billDys,
                                                    VaAutoOperator vaAutoOperator, UnifyBillApplyAttr applyAttr) {
        Map<Long, FrozenResult> collectFrozenResult = frozenResults.stream().collect(Collectors.toMap(FrozenResult::getId, res -> res));
        List<BillResponse> result = WTCCollections.modifiableList();
        VaCommonService vaCommonService = new VaCommonService();
        for (int index = 0; index < billDys.size(); index++) {
            DynamicObject billDy = billDys.get(index);
            FrozenResult frozenResult = collectFrozenResult.get(billDy.getLong("id"));
            // No result for this bill id is reported as the try-lock error rather than as success.
            if (frozenResult == null) {
                result.add(BillResponse.error(billDy, WTCCollections.modifiableList(VaKDStringHelper.tryLockErr())));
                continue;
            }
            // A bill-level error code wins over entry checks; the entries of that bill are not
            // examined.
            final String quotaExeptionDesc = getQuotaExeptionDesc(frozenResult);
            if (StringUtils.isNotEmpty(quotaExeptionDesc)) {
                BillResponse response = BillResponse.error(billDy, WTCCollections.modifiableList(quotaExeptionDesc));
                result.add(response);
                continue;
            }
            List<BillApplyEntryFrozenResult> billFrozenResultList = frozenResult.getBillFrozenResultList();
            DynamicObjectCollection entryDyns = billDy.getDynamicObjectCollection("entryentity");
            for (int entryIndex = 0; entryIndex < entryDyns.size(); entryIndex++) {
                DynamicObject entryDyn = entryDyns.get(entryIndex);
                Optional<BillApplyEntryFrozenResult> first = billFrozenResultList.stream().filter(res -> entryDyn.getLong("id") == res.getEntryId()).findFirst();
                if (!first.isPresent()) {
                    continue;
                }
                BillApplyEntryFrozenResult entryFrozenResult = first.get();
                DynamicObject matchRule = getRuleCalDy(vaAutoOperator, billDy, entryDyn, ApplyBillCheckEnum.VACATION);
                BillResponse response = parseTryFrozenRes(billDy, entryFrozenResult, entryDyn.getDynamicObject("entryvacationtype"), matchRule, Lists.newArrayListWithCapacity(10));
                if (!response.isSuccess()) {
                    // For imported bills, the message is rewritten with the entry count and the
                    // 1-based position. Example: the second of three entries failing gives
                    // getMsg(3, 2, msg).
                    if (BillSourceTypeEnum.IMPORT.equals(applyAttr.getSourceType())) {
                        String message = vaCommonService.getMsg(entryDyns.size(), entryIndex + 1, response.getMessage().get(0));
                        response.setMessage(WTCCollections.modifiableList(message));
                    }
                    response.setData(billDy);
                    result.add(response);
                    // Only the first failing entry of a bill is reported; its remaining entries
                    // are skipped.
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Maps the quota engine's error code to a localized message. It returns an empty string when
     * no code is set, and unknown codes are shown inside a generic failure message.
     */
    public String getQuotaExeptionDesc(FrozenResult frozenResult) {
        String errcode = frozenResult.getErrCode();
        String errorMsg = "";
        if (StringUtils.isNotEmpty(errcode)) {
            if ("INSUFFICIENT_QUOTA".equals(errcode)) {
                errorMsg = ResManager.loadKDString("已超出可用时长。", "VaBaseService_5", "wtc-wtabm-business", new Object[0]);
            } else if ("UN_COVER".equals(errcode)) {
                errorMsg = ResManager.loadKDString("申请范围内无可用额度，请核对个人信息是否更新或联系HR考勤员。", "VaBaseService_2", "wtc-wtabm-business", new Object[0]);
            } else if ("CONCURRENT_FAIL".equals(errcode)) {
                errorMsg = ResManager.loadKDString("人员正在定额核算任务中，请稍后再试。", "VaBaseService_3", "wtc-wtabm-business", new Object[0]);
            } else if ("GRADIENT_LIMIT".equals(errcode)) {
                // For GRADIENT_LIMIT the extra data must hold "gradientValue" as a BigDecimal,
                // plus "gradientUnit" and "vacationType".
                Map<String, Object> errEntryRetData = frozenResult.getErrEntryRetData();
                BigDecimal gradientValue = (BigDecimal) errEntryRetData.get("gradientValue");
                // Example: a gradient of 0.5 becomes "0.50", followed by the description of the
                // unit converted to the bill's outer unit.
                gradientValue = gradientValue.setScale(2, RoundingMode.HALF_UP);
                Object gradientUnit = errEntryRetData.get("gradientUnit");
                String timeDesc = gradientValue + ApplyBillTimeUnitEnum.getDesc(QTOuterParamUtils.convert2OuterBillUnit(String.valueOf(gradientUnit)));
                String vacationType = (String) errEntryRetData.get("vacationType");
                errorMsg = MessageFormat.format(ResManager.loadKDString("{0}对应的定额扣减坡度为{1}，请修改申请时长。", "VaBaseService_31",
                        "wtc-wtabm-business", new Object[0]), vacationType, timeDesc);
            } else if ("LOCK_FROZEN".equals(errcode)) {
                errorMsg = ResManager.loadKDString("原单定额数据未更新，请联系HR管理员进行定额核算后再试。",
                        "VaBaseService_6", "wtc-wtabm-business", new Object[0]);
            } else if ("LOCK_FAIL".equals(errcode)) {
                errorMsg = ResManager.loadKDString("该单据已发生变更，不能再次变更。",
                        "VaBaseService_7", "wtc-wtabm-business", new Object[0]);
            } else {
                errorMsg = MessageFormat.format(ResManager.loadKDString("定额接口调用失败，失败代码：{0}，请检查相关配置或者联系管理员后再试。", "VaBaseService_0", "wtc-wtabm-business", new Object[0]), errcode);
            }
        }
        return errorMsg;
    }

    /**
     * Freezes or releases quota and throws on the first bill whose result is not successful. The
     * message is the mapped error description, prefixed for batch bills.
     */
    private List<FrozenResult> freezeVAQuota(List<DynamicObject> billDys, String frozenOp, VaAutoOperator vaAutoOperator) throws KDBizException {
        List<FrozenResult> frozenResults = doFreezeVAQuota(billDys, frozenOp, vaAutoOperator);
        for (FrozenResult frozenResult : frozenResults) {
            if (!frozenResult.isSuccess()) {
                String errMsg = getQuotaExeptionDesc(frozenResult);
                // Adds the batch-bill context only when the operator's apply attribute marks a
                // batch source.
                errMsg = parseBatchQTMsg(vaAutoOperator, billDys, frozenResult, errMsg);
                throw new KDBizException(errMsg);
            }
        }
        return frozenResults;
    }

    /**
     * Returns errMsg unchanged unless operator, context and apply attribute are all present and
     * the source is BATCH. In that case, the failing bill is found by id and its message is
     * wrapped with the batch error prefix.
     */
    private String parseBatchQTMsg(VaAutoOperator vaAutoOperator, List<DynamicObject> billDys,
                                   FrozenResult frozenResult, String errMsg) {
        if (vaAutoOperator == null) {
            return errMsg;
        }
        UnifyBillInfoContext infoContext = vaAutoOperator.getInfoContext();
        if (infoContext == null) {
            return errMsg;
        }
        UnifyBillApplyAttr applyAttr = infoContext.getApplyAttr();
        if (applyAttr == null) {
            return errMsg;
        }
        // Identity comparison is valid because the source type is an enum constant.
        boolean isBatch = BillSourceTypeEnum.BATCH == applyAttr.getSourceType();
        if (!isBatch) {
            return errMsg;
        }
        long id = frozenResult.getId();
        Optional<DynamicObject> first = billDys.stream().filter(item -> item.getLong("id") == id).findFirst();
        if (first.isPresent()) {
            DynamicObject billDy = first.get();
            // If no bill matches the result id, the plain message is returned.
            errMsg = BatchBillUnifyService.getInstance()
                    .handleBatchBillFailMsg(billDy, errMsg, BatchBillKDString.errorPrefix());
        }
        return errMsg;
    }

    /**
     * Builds the freeze request and sends it to the quota helper, logging both sides. Failed
     * results are returned, not thrown.
     */
    private List<FrozenResult> doFreezeVAQuota(List<DynamicObject> billDys, String frozenOp, VaAutoOperator vaAutoOperator) {
        FrozenApplyReq frozenApplyReq = getInstance().genQuotaFrozeReqs(billDys, frozenOp, vaAutoOperator);
        // One BillApply is built per bill, so the list is empty only when no bills were passed.
        // The helper is then skipped and an empty list returned.
        if (WTCCollections.isEmpty(frozenApplyReq.getBillApplyList())) {
            return Lists.newArrayListWithCapacity(2);
        }
        LOG.info("handleFrozenApplyReq.params:{}", frozenApplyReq);
        List<FrozenResult> frozenResults = VAQuotaHelper.handleFrozenApplyReq(frozenApplyReq);
        LOG.info("handleFrozenApplyReq.result:{}", frozenResults);
        return frozenResults;
    }

    /**
     * Single-bill freeze. When the helper returns nothing, a result preset with frozenResult "A"
     * and the bill's id is returned; otherwise the first returned result is.
     */
    public FrozenResult freezeVAQuota(DynamicObject billDy, String frozenOp, VaAutoOperator vaAutoOperator) {
        List<FrozenResult> frozenResults = doFreezeVAQuota(Lists.newArrayList(billDy), frozenOp, vaAutoOperator);
        FrozenResult result = new FrozenResult();
        result.setFrozenResult("A");
        result.setId(billDy.getLong("id"));
        if (CollectionUtils.isNotEmpty(frozenResults)) {
            result = frozenResults.get(0);
        }
        return result;
    }

    @Deprecated
    public List<VaTypeSelectVo> getVaTypeSelectVos(List<VaTypeSelectVo> vaTypeSelectVos, long attFileBoid, DynamicObject dynamicObject, DynamicObject parentBillDyn, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return getVaTypeSelectVos(vaTypeSelectVos, attFileBoid, dynamicObject, parentBillDyn, applyAttr);
    }

    /**
     * Fills remaining time, unit and deduction flag on each select VO that has a quota result, and
     * returns the same list it was given. VOs for types without a rule version or result are left
     * unchanged.
     */
    public List<VaTypeSelectVo> getVaTypeSelectVos(List<VaTypeSelectVo> vaTypeSelectVos, long attFileBoid, DynamicObject dynamicObject, DynamicObject parentBillDyn, UnifyBillApplyAttr applyAttr) {
        // Without a parent bill, the bill, person and version ids in the query are 0.
        final long attFileVId = parentBillDyn == null ? 0 : parentBillDyn.getLong("attfilebasef7.id");
        final long personId = parentBillDyn == null ? 0 : parentBillDyn.getLong("personid.id");
        final long billId = parentBillDyn == null ? 0 : parentBillDyn.getLong("id");
        final long parentBillId = parentBillDyn == null ? 0 : parentBillDyn.getLong("parentid");
        Date useDate = VaBaseService.getInstance().getUseVersionDate(dynamicObject, ApplyBillCheckEnum.VACATION);
        long typeId = 0;
        // Type 0 resolves versions for every quota-type vacation type in the rule on the entry's
        // version date.
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(attFileBoid, useDate, typeId, applyAttr);

        Map<Long, UsableQuotaQueryResult> resultMap = Maps.newHashMap();
        if (MapUtils.isNotEmpty(deductRuleVidMap)) {
            UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(billId, parentBillId, attFileBoid, attFileVId, personId, new ArrayList<>(deductRuleVidMap.values()))
                .setStartDate(dynamicObject.getDate("entrystartdate"))
                .setEndDate(dynamicObject.getDate("entryenddate"));
            List<UsableQuotaQueryResp> vaQuotaInfos = getVAQuotaInfos(Lists.newArrayList(vaQuotaParam));
            UsableQuotaQueryResp usableQuotaQueryResp = vaQuotaInfos.get(0);
            List<UsableQuotaQueryResult> result = usableQuotaQueryResp.getResult();
            // Results are keyed by deduction-rule version id; if two share an id, the first is
            // kept.
            resultMap = result.stream().collect(Collectors.toMap(UsableQuotaQueryResult::getDeductionRuleId, quotaRes -> quotaRes, (r1, r2) -> r1));
        }

        // Each VO's vacation type is looked up first in the version map and then in the results.
        for (VaTypeSelectVo typeSelectVo : vaTypeSelectVos) {
            Long deductionId = deductRuleVidMap.get(typeSelectVo.getVaTypeId());
            if (deductionId == null) {
                continue;
            }
            UsableQuotaQueryResult quotaQueryResult = resultMap.get(deductionId);
            if (quotaQueryResult == null) {
                continue;
            }
            // Same four-part sum as getVaTypeQuotasMap with nulls as zero, but the total is stored
            // unrounded.
            BigDecimal usable = BigDecimal.ZERO;
            if (quotaQueryResult.getUsable() != null) {
                usable = usable.add(quotaQueryResult.getUsable());
            }
            if (quotaQueryResult.getSrcBillUsed() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillUsed());
            }
            if (quotaQueryResult.getSrcBillFrozen() != null) {
                usable = usable.add(quotaQueryResult.getSrcBillFrozen());
            }
            if (quotaQueryResult.getCanBeOverdraft() != null) {
                usable = usable.add(quotaQueryResult.getCanBeOverdraft());
            }
            typeSelectVo.setRemainTime(usable);
            typeSelectVo.setRemainUnit(quotaQueryResult.getUnit());
            typeSelectVo.setDeduction(true);
        }
        return vaTypeSelectVos;
    }

    @Deprecated
    public Map<Long, UsableQuotaQueryResult> getVaTypeSelectVos(long attFileBoid, DynamicObject billDyn, long parentBillId, String attFileF7AuthEntity) {
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr("wtam", attFileF7AuthEntity);
        return getVaTypeSelectVos(attFileBoid, billDyn, parentBillId, applyAttr);
    }

    /**
     * 按单据分录查询各休假类型的可用额度
     *
     * @param attFileBoid 档案boId
     * @return 休假类型与可用额度的映射
     */
    public Map<Long, UsableQuotaQueryResult> getVaTypeSelectVos(long attFileBoid, DynamicObject billDyn, long parentBillId, UnifyBillApplyAttr applyAttr) {
        final long attFileVId = billDyn == null ? 0 : billDyn.getLong("attfilebasef7.id");
        final long personId = billDyn == null ? 0 : billDyn.getLong("personid.id");
        final long billId = billDyn == null ? 0 : billDyn.getLong("id");

        // A new empty collection stands in for a null bill so the loop below simply does nothing.
        DynamicObjectCollection entryEntities = billDyn == null ? new DynamicObjectCollection() : billDyn.getDynamicObjectCollection("entryentity");
        List<UsableQuotaQueryReq> request = Lists.newArrayList();
        Map<Long, Long> deductRuleVidMap = new HashMap<>(16);
        for (DynamicObject entryDyn : entryEntities) {
            Date useDate = VaBaseService.getInstance().getUseVersionDate(entryDyn, ApplyBillCheckEnum.VACATION);
            long typeId = entryDyn.getLong("entryvacationtype.id");
            Map<Long, Long> deductRuleVids = VaBaseService.getInstance().getDeductRuleVids(attFileBoid, useDate, typeId, applyAttr);

            // Maps from all entries are merged; a vacation type seen in a later entry overwrites
            // the version from an earlier one.
            deductRuleVidMap.putAll(deductRuleVids);

            // The request carries only this entry's versions, so each response covers one entry's
            // range.
            UsableQuotaQueryReq vaQuotaParam = VaBaseService.getInstance().getVaQuotaParam(billId, parentBillId, attFileBoid, attFileVId, personId, Lists.newArrayList(deductRuleVids.values()));
            vaQuotaParam.setStartDate(entryDyn.getDate("entrystartdate"));
            vaQuotaParam.setEndDate(entryDyn.getDate("entryenddate"));
            request.add(vaQuotaParam);
        }

        List<UsableQuotaQueryResult> result = Lists.newArrayList();
        //如果没有定额项目，不查定额余额
        if (MapUtils.isNotEmpty(deductRuleVidMap)) {
            List<UsableQuotaQueryResp> vaQuotaInfos = getVAQuotaInfos(request);
            result = vaQuotaInfos.stream().map(UsableQuotaQueryResp::getResult).flatMap(Collection::stream).collect(Collectors.toList());
        }

        Map<Long, UsableQuotaQueryResult> resultMap = new HashMap<>(deductRuleVidMap.size());
        // If two entries return results for the same rule version, the first is kept.
        Map<Long, UsableQuotaQueryResult> deductionResMap = result.stream().collect(Collectors.toMap(UsableQuotaQueryResult::getDeductionRuleId, quotaRes -> quotaRes, (r1, r2) -> r1));
        // A vacation type whose version got no result is still present, mapped to null.
        deductRuleVidMap.forEach((vaTypeId, deductionRuleId) -> resultMap.put(vaTypeId, deductionResMap.get(deductionRuleId)));

        return resultMap;
    }


    /**
     * Publishes each bill that has entries to the "wtc_bill_incr_calc_queue" queue. Bills without
     * entries, or a null or empty list, publish nothing.
     */
    public void sendBillIncrCalcMessage(List<BillApply> billApplyList) {
        LOG.info("incrCalc.scene=sendMessage,billApplyList={}", billApplyList);
        List<BillApply> calcList = CollectionUtils.isEmpty(billApplyList) ? Lists.newArrayList() : billApplyList.stream().filter(apply -> CollectionUtils.isNotEmpty(apply.getEntryEntities())).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(calcList)) {
            MessagePublisher mp = null;
            BillApply billApply = null;
            try {
                // The publisher is created per call and closed in the finally block, even when
                // publishing fails.
                mp = MQFactory.get().createSimplePublisher("wtc", "wtc_bill_incr_calc_queue");
                for (BillApply apply : calcList) {
                    billApply = apply;
                    LOG.info("incrCalc.billNo={},billId={},scene=sendMessage,billApply={}", billApply.getBillNo(), billApply.getId(), billApply);
                    mp.publishInDbTranscation("wtc", billApply);
                }
            } catch (Exception exception) {
                // Logs the bill being published when the failure happened, or a generic code if it
                // failed before the first bill. Then any exception is rethrown as a business
                // exception carrying "INCR_CALC_MQ_ERROR".
                if (billApply != null) {
                    LOG.warn("incrCalc.billNo={},billId={},scene=sendMessage.exception,billApply={}", billApply.getBillNo(), billApply.getId(), billApply, exception);
                } else {
                    LOG.warn("incrCalc.{}", "INCR_CALC_MQ_ERROR", exception);
                }
                throw new KDBizException(
                    ResManager.loadKDString("单据增量计算异常，失败代码：{0}，请检查相关配置或者联系管理员后再试。",
                        "VaBaseService_1", "wtc-wtabm-business", new Object[]{"INCR_CALC_MQ_ERROR"}));
            } finally {
                if (mp != null) {
                    mp.close();
                }
            }
        }
    }

    /**
     * 解析冻结或试冻结的结果
     * 如果为试冻结，则需要使用返回参数去判断是否需要拆分或放弃
     */
    @Deprecated
    public BillResponse parseTryFrozenRes(BillApplyEntryFrozenResult entryFrozenResult, DynamicObject vaTypeDyn, DynamicObject matchRule, List<VaNonQtApplyCache> cacheVos) {
        // Older overload; with no bill, the message always uses the generic applier wording.
        return parseTryFrozenRes(null, entryFrozenResult, vaTypeDyn, matchRule, cacheVos);
    }

    /**
     * 解析冻结或试冻结的结果
     * 如果为试冻结，则需要使用返回参数去判断是否需要拆分或放弃
     *
     * @param entryFrozenResult 冻结结果
     * @param vaTypeDyn         休假类型
     * @param matchRule         定额规则
     * @param cacheVos          非定额不拆分缓存
     * @return 传输结果
     */
    public BillResponse parseTryFrozenRes(DynamicObject billDyn, BillApplyEntryFrozenResult entryFrozenResult, DynamicObject vaTypeDyn, DynamicObject matchRule, List<VaNonQtApplyCache> cacheVos) {
        // Checks one entry's freeze or trial-freeze result against the matched rule. Non-quota
        // types with usable quota get an advisory or error. Quota types that draw from two or more
        // quota types while split is enabled get an error. Disposable types with an extra-freeze
        // warning get a tip. Otherwise it returns plain success. matchRule and vaTypeDyn are read
        // directly and must not be null.
        boolean isQuota = matchRule.getBoolean("isquota");
        boolean isNonQuotaApply = matchRule.getBoolean("isnonquotaapply");
        boolean isSplit = matchRule.getBoolean("issplit");
        boolean isDisposable = matchRule.getBoolean("isdisposable");
        long deductRuleId = matchRule.getLong("deductrule.id");
        String vaTypeName = "";
        if (vaTypeDyn.containsProperty("name")) {
            vaTypeName = vaTypeDyn.getString("name");
        } else {
            LOG.warn("【冻结/试冻结】vaTypeDyn无name属性，请检查!：{}", vaTypeDyn.getPkValue());
        }
        // The applier wording defaults to the third-person form and switches only when the bill's
        // apply type is "0".
        String applierName = ResManager.loadKDString("申请人", "VaInfoService_10", "wtc-wtabm-business", new Object[0]);
        // applytyperadio为"0"时，提示中的申请人使用“你”
        if (billDyn != null && "0".equals(billDyn.getString("applytyperadio"))) {
            applierName = ResManager.loadKDString("你", "VaInfoService_11", "wtc-wtabm-business", new Object[0]);
        }
        // 非定额假期：存在可用的定额额度时提示
        if (!isQuota) {
            // Only quota types with a positive actually-usable amount count toward the non-quota
            // notice.
            List<AffluentUsableQuotaInfo> quotaInfoList = entryFrozenResult.getQuotaInfoList();
            if (CollectionUtils.isNotEmpty(quotaInfoList)) {
                quotaInfoList = quotaInfoList.stream().filter(qtInfo -> qtInfo.getActualCanBeUseValue().compareTo(BigDecimal.ZERO) > 0).collect(Collectors.toList());
            }
            if (CollectionUtils.isNotEmpty(quotaInfoList)) {
                String quotaTypeDesc = parseAffluentQtInfos(quotaInfoList);
                ArrayList<String> responseMsgs = Lists.newArrayListWithCapacity(10);
                // When non-quota applications are allowed, the message asks the user to use quota
                // leave first. Otherwise it asks the user to apply separately.
                if (isNonQuotaApply) {
                    String msg = MessageFormat.format(ResManager.loadKDString("{0}当前有{1}请优先申请额度假。无可用额度时，可申请{2}。", "VaInfoService_6", "wtc-wtabm-business", new Object[]{}), applierName, quotaTypeDesc, vaTypeName);
                    responseMsgs.add(msg);
                } else {
                    String msg = MessageFormat.format(ResManager.loadKDString("{0}当前有{1}请分开申请。", "VaInfoService_7", "wtc-wtabm-business", new Object[]{}), applierName, quotaTypeDesc);
                    // The "apply separately" message is added only once per pair of deduction rule
                    // and vacation type within the given cache list, which is then updated. A
                    // repeated pair returns a response with no messages.
                    Optional<VaNonQtApplyCache> first = cacheVos.stream().filter(cacheVo -> cacheVo.getDeductRuleId() == deductRuleId && cacheVo.getVaTypeId() == vaTypeDyn.getLong("id")).findFirst();
                    if (!first.isPresent()) {
                        responseMsgs.add(msg);
                        cacheVos.add(new VaNonQtApplyCache(deductRuleId, vaTypeDyn.getLong("id")));
                    }
                }
                // The success flag passed here is the negation of isnonquotaapply, for both
                // message forms.
                return new BillResponse(!isNonQuotaApply, responseMsgs, "");
            }
        } else {
            // 定额假期：按拆分或一次性休假规则解析结果
            if (isSplit) {
                // 从两个或以上的定额类型中扣减时，提示分开申请
                List<FrozenQTInfo> frozenQTInfoList = entryFrozenResult.getFrozenQTInfoList();
                if (CollectionUtils.isNotEmpty(frozenQTInfoList)) {
                    // Groups frozen amounts by quota type, ignoring pools with a null or
                    // non-positive amount. Example: type 1 at 2.0, type 2 at 1.0, and type 3 at 0
                    // give two groups, which triggers the error; type 1 alone does not.
                    Map<Long, List<FrozenQTInfo>> groupedFrozenQtInfo = frozenQTInfoList.stream()
                            .filter(qtInfo -> qtInfo.getApplyFromPool() != null && qtInfo.getApplyFromPool().compareTo(BigDecimal.ZERO) > 0)
                            .collect(Collectors.groupingBy(FrozenQTInfo::getQtTypeId));
                    if (groupedFrozenQtInfo.size() > 1) {
                        List<AffluentUsableQuotaInfo> beforeQuotaList = entryFrozenResult.getEntryBeforeQuotaInfoList();
                        String msg = parseQtSplitInfos(applierName, beforeQuotaList, groupedFrozenQtInfo);
                        return BillResponse.error("", Lists.newArrayList(msg));
                    }
                }
            }
            // Disposable-type tips are checked after the split check. A split error returns first,
            // so the tip is not shown with it.
            if (isDisposable) {
                String quotaEntryDesc = getQuotaEntryDesc(entryFrozenResult, vaTypeName);
                if (StringUtils.isNotEmpty(quotaEntryDesc)) {
                    // 一次性假期的提示，仍返回成功
                    return BillResponse.success("", Lists.newArrayList(quotaEntryDesc));
                }
            }
        }
        // Reached for non-quota types with no usable quota, and for quota types that pass both
        // checks.
        return BillResponse.success();
    }


    /**
     * Builds the "apply separately" text from the quota balances held before this entry. For each
     * quota type drawn from, it appends name, summed amount, unit description and a separator,
     * with a separator after the last item as well.
     */
    private String parseQtSplitInfos(String applierName, List<AffluentUsableQuotaInfo> beforeQuotaList,
                                     Map<Long, List<FrozenQTInfo>> groupedFrozenQtInfo) {
        StringBuilder quotaMsgbuilder = new StringBuilder();
        // The pre-freeze balances are grouped by quota type so each drawn type can find its own
        // balances.
        Map<Long, List<AffluentUsableQuotaInfo>> groupedBeforeQtInfo = beforeQuotaList.stream()
                .collect(Collectors.groupingBy(UsableQuotaInfo::getQtTypeId));
        List<Long> qtTypeIds = Lists.newArrayList(groupedFrozenQtInfo.keySet());
        List<DynamicObject> qtDyns = QTService.queryQtType(qtTypeIds);
        Map<Long, DynamicObject> qtDynMap = qtDyns.stream().collect(Collectors.toMap(qtDyn -> qtDyn.getLong("id"), dyn -> dyn));
        for (int idx = 0; idx < qtTypeIds.size(); idx++) {
            Long qtTypeId = qtTypeIds.get(idx);
            DynamicObject qtDyn = qtDynMap.get(qtTypeId);
            String unit = "";
            BigDecimal sum = BigDecimal.ZERO;
            List<AffluentUsableQuotaInfo> qtInfos = groupedBeforeQtInfo.get(qtTypeId);
            if (CollectionUtils.isNotEmpty(qtInfos)) {
                for (AffluentUsableQuotaInfo qtInfo : qtInfos) {
                    // Sums actually-usable plus overdraftable amounts. Example: (1.255 + 0) and (2
                    // + 0.5) give 3.755, which rounds HALF_UP to 3.76. The unit is taken from the
                    // last balance read.
                    sum = sum.add(qtInfo.getActualCanBeUseValue()).add(qtInfo.getCanBeOdValue());
                    unit = qtInfo.getUnit();
                }
            }
            sum = sum.setScale(2, RoundingMode.HALF_UP);
            // The type name is read from the queried quota type, so each drawn type id must exist
            // in the query result.
            quotaMsgbuilder.append(qtDyn.getString("name")).append(sum);
            quotaMsgbuilder.append(ApplyBillTimeUnitEnum.getDesc(unit));
            quotaMsgbuilder.append(WTCSymbolMultiLanguageUtil.getCommonSymbol());
        }
        // The applier wording and the joined list are passed as the format arguments of the
        // localized string.
        return ResManager.loadKDString("{0}当前有{1}请分开申请。", "VaInfoService_8", "wtc-wtabm-business",
                new Object[]{applierName, quotaMsgbuilder.toString()});
    }

    /**
     * Returns the one-time-vacation tip when the warnings include disposableExtraFreeze, otherwise
     * an empty string; only the first such warning is used.
     */
    private String getQuotaEntryDesc(BillApplyEntryFrozenResult billFrozenResult, String vaTypeName) {
        String errorMsg = "";
        String tipsMsg = "";
        final List<QTWarnEvent> warnEventList = billFrozenResult.getWarnEventList();
        if (CollectionUtils.isNotEmpty(warnEventList)) {
            for (QTWarnEvent qtWarnEvent : warnEventList) {
                if (QTWarnEvent.disposableExtraFreeze.equals(qtWarnEvent)) {
                    // 一次性假期额外冻结时给出提示
                    tipsMsg = MessageFormat.format(ResManager.loadKDString("{0}为一次性假期，建议一次性休完，若未休完，剩余额度将自动失效。",
                            "VaBaseService_4", "wtc-wtabm-business", new Object[0]), vaTypeName);
                    break;
                }
            }
        }
        if (StringUtils.isEmpty(errorMsg)) {
            errorMsg = tipsMsg;
        }
        return errorMsg;
    }

    /**
     * Builds the list of quota types with usable quota, as "name amount unit" followed by a
     * separator for each type. Names come from one quota-type query; amounts are the summed
     * actually-usable values per type.
     */
    private String parseAffluentQtInfos(List<AffluentUsableQuotaInfo> quotaInfoList) {
        List<Long> qtTypeIds = quotaInfoList.stream().map(UsableQuotaInfo::getQtTypeId).collect(Collectors.toList());
        List<DynamicObject> qtDyns = QTService.queryQtType(qtTypeIds);
        Map<Long, DynamicObject> qtDynMap = qtDyns.stream().collect(Collectors.toMap(qtDyn -> qtDyn.getLong("id"), dyn -> dyn));
        Map<Long, List<AffluentUsableQuotaInfo>> groupedQuotaInfo = quotaInfoList.stream()
                .collect(Collectors.groupingBy(UsableQuotaInfo::getQtTypeId));

        StringBuilder result = new StringBuilder();
        // Each group is summed and rounded to two places HALF_UP. Example: 0.333 and 0.5 give
        // 0.833, shown as 0.83. The unit is the last entry's unit.
        groupedQuotaInfo.forEach((qtTypeId, qtInfos) -> {
            BigDecimal sum = BigDecimal.ZERO;
            String unit = null;
            for (AffluentUsableQuotaInfo qtInfo : qtInfos) {
                sum = sum.add(qtInfo.getActualCanBeUseValue());
                unit = qtInfo.getUnit();
            }
            sum = sum.setScale(2, RoundingMode.HALF_UP);
            DynamicObject qtTypeDyn = qtDynMap.get(qtTypeId);
            result.append(qtTypeDyn.getString("name"))
                    .append(sum)
                    .append(ApplyBillTimeUnitEnum.getDesc(unit));
            result.append(WTCSymbolMultiLanguageUtil.getCommonSymbol());
        });
        return result.toString();
    }
}
