/*
 * Checks leave bills for time overlaps, either among entries submitted together or against bills
 * already stored, and returns a BillFailInfo that maps each failing bill id to one message. The
 * checkStagingBillRepeat and checkHisBillRepeat overloads taking VaRepeatExtensionParam set the
 * batch flag and drop bills marked isnotleave. They then convert the rest to VaBillVo through
 * VaApplyQueryService and pass current and target lists to checkRepeat. checkRepeat groups both
 * sides by attendance person and loads shift data when a person has a time-ranged or lactation
 * entry. For each entry pair it asks judgeNeedCheckRepeat whether the pair is exempt, then decides
 * with checkRepeatWithSchedule for day and half-day pairs or repeatWithTime for time-based pairs.
 * The batch flag is instance state set by those entry methods and read later by repeatMessageResp,
 * so it always reflects the most recent call.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleQuery;
import kd.sdk.wtc.wtabm.business.helper.vaplan.VaPlanRuleResp;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaplan.VaPlanQueryService;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.common.entity.vaapply.VaRepeatParam;
import kd.wtc.wtabm.common.entity.vaapply.VaRepeatParseVo;
import kd.wtc.wtbs.business.util.ApplyUtil;
import kd.wtc.wtbs.business.util.ShiftParseUtil;
import kd.wtc.wtbs.business.web.applybill.commonhelper.UnifyBillCommonHelper;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.BillVo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.va.VaBillEntryEntityVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillSubEntryVo;
import kd.wtc.wtbs.common.model.bill.va.VaBillVo;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.DutyShiftResponse;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.WTCSymbolMultiLanguageUtil;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.DateUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;

/**
 * <p>休假单重叠校验
 * <p>包含跟暂存表的对比和历史表的对比
 *
 */
public class VaBillRepeatService {
    /**
     * Logger shared by all instances; the time-based comparison path logs each pair at info level,
     * and the input lists are logged only at debug.
     */
    private static final Log LOG = LogFactory.getLog(VaBillRepeatService.class);

    /**
     * 是否批量请假的标识
     */
    private boolean isBatchVa = false;

    /**
     * 已废弃，直接返回空的失败信息
     *
     * @param repeatParam 参数对象
     * @return 空的失败信息
     */
    @Deprecated
    public BillFailInfo checkStagingBillRepeat(VaRepeatParam repeatParam) {
        // A new empty failure map is returned, so this overload never reports an overlap.
        return new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
    }

    /**
     * 已废弃，直接返回空的失败信息
     *
     * @param repeatParam 参数对象
     * @return 空的失败信息
     */
    @Deprecated
    public BillFailInfo checkHisBillRepeat(VaRepeatParam repeatParam) {
        // Same as the other overload taking VaRepeatParam: an empty failure map, so nothing is
        // ever reported.
        return new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
    }

    /**
     * 验证与同一单据中的其他分录，是否与单据中的其他分录重叠
     *
     * @param repeatParam 参数对象
     * @return 重叠的分录信息
     */
    public BillFailInfo checkStagingBillRepeat(VaRepeatExtensionParam repeatParam) {
        // Stored on the instance because repeatMessageResp, reached later through checkRepeat,
        // reads it to choose the batch-specific message.
        isBatchVa = BillSourceTypeEnum.BATCH == repeatParam.getBillSourceType();
        BillFailInfo emptyFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
        List<DynamicObject> dyList = repeatParam.getDyList();

        // 过滤掉不请假的单据
        dyList = dyList.stream()
                .filter(dy -> !dy.getBoolean("isnotleave"))
                .collect(Collectors.toList());
        // Once bills flagged isnotleave are removed, nothing may be left to compare; the empty
        // result means no failures.
        if (WTCCollections.isEmpty(dyList)) {
            return emptyFailInfo;
        }

        // 批量请假，对比需要的数据
        List<DynamicObject> leaveBills = new ArrayList<>();
        // In a batch the current bills are compared with the batch's expanded bills instead of
        // with themselves; if every expanded bill is isnotleave there is nothing to compare
        // against, so the check ends early.
        if (isBatchVa && WTCCollections.isNotEmpty(repeatParam.getExpandBillDys())) {
            leaveBills = repeatParam.getExpandBillDys()
                    .stream()
                    .filter(dy -> !dy
                            .getBoolean("isnotleave"))
                    .collect(Collectors.toList());

            // 批量请假中没有需要请假的单据，直接返回
            if (WTCCollections.isEmpty(leaveBills)) {
                return emptyFailInfo;
            }
        }

        // 给分录赋值id
        int entrySize = 0;
        // All entries are counted so one id block covers every case; entries that already have an
        // id leave part of the block unused, e.g. bills with 3 and 2 entries where one entry
        // already has an id draw 5 ids and use 4.
        for (DynamicObject dyObject : dyList) {
            DynamicObjectCollection entries = dyObject
                    .getDynamicObjectCollection("entryentity");
            entrySize += entries.size();
        }
        long[] ids = DB.genGlobalLongIds(entrySize);
        int index = 0;
        for (DynamicObject dyObject : dyList) {
            DynamicObjectCollection entries = dyObject
                    .getDynamicObjectCollection("entryentity");
            for (DynamicObject entry : entries) {
                // Unsaved entries still at id 0 need distinct ids before comparison, because
                // judgeNeedCheckRepeat, checkRepeatWithSchedule and repeatWithTime treat equal ids
                // as the same entry and would otherwise skip every pair of unsaved entries.
                if (entry.getLong("id") == 0) {
                    entry.set("id", ids[index]);
                    index++;
                }
            }
        }

        VaApplyQueryService queryService = new VaApplyQueryService();
        List<VaBillVo> curVaBillVos = queryService.convertTo(dyList, Maps.newHashMap());

        // 默认与当前单据自身进行比较
        List<VaBillVo> targetVaBillVos = curVaBillVos;

        // 是否与本次批量请假中的未保存的明细进行校验
        if (BillSourceTypeEnum.BATCH == repeatParam.getBillSourceType()
                && WTCCollections.isNotEmpty(leaveBills)) {
            // Batch path: the targets become the expanded batch bills, converted the same way, so
            // each current bill is checked against them rather than against the other current
            // bills.
            targetVaBillVos = queryService.convertTo(leaveBills, Maps.newHashMap());

        }

        // 进行元素重叠性校验
        BillFailInfo billFailInfo;
        try {
            // isCurr true selects the same-submission rules: judgeNeedCheckRepeat may ask the auto
            // operator for a lactation target's baseset, and repeatMessageResp uses the
            // added-entry or added-bill wording.
            billFailInfo = checkRepeat(curVaBillVos, targetVaBillVos, true, repeatParam);
        } catch (Exception ex) {
            // A failure during comparison is not thrown to the caller; it is logged and turned
            // into a failure message for every current bill, so no bill passes without a verdict.
            LOG.warn("\u5f53\u524d\u5355\u636e\u95f4\u5224\u5b9a\u91cd\u53e0\u53d1\u751f\u5f02\u5e38\uff0c\u5f02\u5e38\u4fe1\u606f\uff1a", ex);
            billFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
            String errMsg = ResManager.loadKDString(
                    "\u5f53\u524d\u5355\u636e\u5355\u6bd4\u8f83\u65f6\u6bb5\u91cd\u53e0\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                    "VaBillRepeatService_1",
                    "wtc-wtabm-business",
                    new Object[] {});
            // A KDException carries a business message, so the second resource text embeds it
            // through placeholder {0}; any other exception gets the generic text.
            if (ex instanceof KDException) {
                errMsg = ResManager.loadKDString(
                        "\u5f53\u524d\u5355\u636e\u5355\u6bd4\u8f83\u65f6\u6bb5\u91cd\u53e0\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002\u5931\u8d25\u4fe1\u606f\uff1a{0}",
                        "VaBillRepeatService_2",
                        "wtc-wtabm-business",
                        new Object[] {ex.getMessage()});
            }
            // The map is keyed by bill id, so each current bill gets exactly one copy of the
            // message.
            for (VaBillVo curVaBillVo : curVaBillVos) {
                billFailInfo.getErrorInfos().put(curVaBillVo.getId(), errMsg);
            }
        }
        return billFailInfo;
    }

    /**
     * 验证休假分录是否存在历史重叠
     *
     * @param repeatParam 参数对象
     * @return 重叠的分录信息
     */
    public BillFailInfo checkHisBillRepeat(VaRepeatExtensionParam repeatParam) {
        // Set here too, because checkRepeat's messages for stored bills also depend on whether
        // this is a batch request.
        isBatchVa = BillSourceTypeEnum.BATCH == repeatParam.getBillSourceType();

        BillFailInfo billFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
        List<DynamicObject> dyList = repeatParam.getDyList();
        // Empty input returns no failures before any stream work; the check reads getDyList again,
        // which is the same list as dyList at this point.
        if (WTCCollections.isEmpty(repeatParam.getDyList())) {
            return billFailInfo;
        }

        // 过滤掉不请假的单据
        dyList = dyList.stream()
                .filter(dy -> !dy.getBoolean("isnotleave"))
                .collect(Collectors.toList());
        if (WTCCollections.isEmpty(dyList)) {
            return billFailInfo;
        }

        VaApplyQueryService queryService = new VaApplyQueryService();
        List<VaBillVo> curVaBillVos = queryService.convertTo(dyList, Maps.newHashMap());
        // The history side is whatever queryHisBillForVa returns for the filtered bills; it
        // becomes the target list for checkRepeat.
        List<VaBillVo> hisVaBillVos = queryService.queryHisBillForVa(dyList);
        // 过滤掉当前批量请假生成的休假单
        if (isBatchVa) {
            // Stored bills whose mid equals the batch parent id belong to this same batch and are
            // dropped, while bills with mid 0 are kept; e.g. with batch parent 100, bills with mid
            // 0 or 200 stay and bills with mid 100 go.
            hisVaBillVos = hisVaBillVos.stream().filter(
                            dy -> dy.getMid() == 0 || repeatParam.getBatchParentId() != dy.getMid())
                    .collect(Collectors.toList());
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("\u3010\u4f11\u5047\u5355\u91cd\u53e0\u6821\u9a8c\u3011\u5224\u5b9a\u5f53\u524d\u63d0\u4ea4\u5355\u636e\u548c\u5386\u53f2\u5355\u636e\u662f\u5426\u6709\u91cd\u53e0\uff0c curVaBillVos\uff1a"
                            + "{}\uff0c  hisVaBillVos:{}",
                    curVaBillVos, hisVaBillVos);
        }

        try {
            // isCurr false: targets are stored bills, so their lactation baseset data is queried
            // in checkRepeat and messages name the other bill's number.
            return checkRepeat(curVaBillVos, hisVaBillVos, false, repeatParam);
        } catch (Exception ex) {
            // Same fallback as the staging check: an exception marks every current bill as failed
            // instead of propagating.
            LOG.warn("\u5f53\u524d\u5355\u636e\u548c\u5386\u53f2\u5355\u636e\u5224\u5b9a\u91cd\u53e0\u53d1\u751f\u5f02\u5e38\uff0c\u5f02\u5e38\u4fe1\u606f\uff1a", ex);
            billFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));
            String errMsg = ResManager.loadKDString(
                    "\u5f53\u524d\u5355\u636e\u5355\u6bd4\u8f83\u65f6\u6bb5\u91cd\u53e0\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002",
                    "VaBillRepeatService_1",
                    "wtc-wtabm-business",
                    new Object[] {});
            if (ex instanceof KDException) {
                errMsg = ResManager.loadKDString(
                        "\u5f53\u524d\u5355\u636e\u5355\u6bd4\u8f83\u65f6\u6bb5\u91cd\u53e0\u5931\u8d25\uff0c\u8bf7\u8054\u7cfb\u7ba1\u7406\u5458\u3002\u5931\u8d25\u4fe1\u606f\uff1a{0}",
                        "VaBillRepeatService_2",
                        "wtc-wtabm-business",
                        new Object[] {ex.getMessage()});
            }
            for (VaBillVo curVaBillVo : curVaBillVos) {
                billFailInfo.getErrorInfos().put(curVaBillVo.getId(), errMsg);
            }
            return billFailInfo;
        }
    }

    /**
     * 时间重叠计算方法
     *
     * @param curVaBillVos    当前表单的休假分录
     * @param targetVaBillVos 与之比较的休假分录
     * @param isCurr          是否是与当前表单休假分录进行对比
     * @param repeatParam     重叠参数对象
     * @return 重叠的分录错误消息
     */
    private BillFailInfo checkRepeat(
            List<VaBillVo> curVaBillVos,
            List<VaBillVo> targetVaBillVos,
            boolean isCurr,
            VaRepeatExtensionParam repeatParam) {

        // May be null; when present it supplies lactation baseset data for current entries, which
        // changes how targetBaseSetDyMap is filled below.
        VaAutoOperator vaAutoOperator = repeatParam.getVaAutoOperator();

        // Both sides together define the people, dates and lactation entries whose shift and
        // baseset data must be loaded.
        List<VaBillVo> allVaBillVos = Lists.newArrayList(curVaBillVos);
        BillFailInfo billFailInfo = new BillFailInfo(Maps.newHashMapWithExpectedSize(16));

        // With no targets nothing can overlap, so the empty result is returned by the last line.
        if (CollectionUtils.isNotEmpty(targetVaBillVos)) {
            allVaBillVos.addAll(targetVaBillVos);

            VaRepeatParseVo vaRepeatParseVo = parseVaBill(allVaBillVos);
            List<Long> needShiftAttFileBoIds = vaRepeatParseVo.getAttFileBoIds();
            // 获取排班数据
            DutyShiftResponse shiftInfo = null;
            // Shift data is fetched only when parseVaBill found a person with a time-ranged or
            // lactation entry; otherwise shiftInfo stays null, and it is read only on the
            // repeatWithTime path that such entries lead to.
            if (CollectionUtils.isNotEmpty(needShiftAttFileBoIds)) {
                shiftInfo = getShiftInfo(needShiftAttFileBoIds, vaRepeatParseVo.getStartDate(),
                        vaRepeatParseVo.getEndDate());
            }
            // 当前休假单元素，按照 人员进行分组
            Map<Long, List<VaBillVo>> curBillPersonGroup =
                    curVaBillVos
                            .stream()
                            .collect(Collectors.groupingBy(BillVo::getAttPersonId));

            // 比较对象休假单元素，按照 人员进行分组
            Map<Long, List<VaBillVo>> targetBillPersonGroup =
                    targetVaBillVos
                            .stream()
                            .collect(Collectors.groupingBy(BillVo::getAttPersonId));

            // An import source changes the message wording and turns on the per-row layout in
            // repeatMessageResp.
            boolean isImport = false;
            UnifyBillApplyAttr billApplyAttr = repeatParam.getBillApplyAttr();
            if (billApplyAttr != null) {
                isImport = billApplyAttr.getSourceType() == BillSourceTypeEnum.IMPORT;
            }

            // Maps entry id to the lactation baseset version; with an operator and isCurr it stays
            // empty, and judgeNeedCheckRepeat then asks the operator for both sides instead of
            // reading it.
            Map<Long, DynamicObject> targetBaseSetDyMap = WTCCollections.modifiableEmptyMap();
            // 未传入自动操作器时，查询所有单据中哺乳假的baseset数据
            if (vaAutoOperator == null) {
                // Without an operator, every lactation entry on both sides must be resolved here,
                // since judgeNeedCheckRepeat has no other source.
                targetBaseSetDyMap = getTargetBaseSetDyMap(allVaBillVos, repeatParam.isUseStartOrEnd());
            } else {
                // With an operator, only the stored target entries are looked up here; a lactation
                // src entry is still resolved through the operator.
                if (!isCurr) {// 比较对象是历史单据的时候，查询比较对象的BaseSetDy数据
                    targetBaseSetDyMap = getTargetBaseSetDyMap(targetVaBillVos, repeatParam.isUseStartOrEnd());
                }
            }
            // 按人员进行重叠性校验
            for (Map.Entry<Long, List<VaBillVo>> personGroupEntry :
                    curBillPersonGroup.entrySet()) {
                List<VaBillVo> vaBillVoPersons = personGroupEntry.getValue();

                // 获取该人员的比较对象单据
                List<VaBillVo> targetVaBillVoPersons =
                        targetBillPersonGroup.get(personGroupEntry.getKey());

                // 该人员没有可比较的单据时跳过
                if (CollectionUtils.isEmpty(targetVaBillVoPersons)) {
                    continue;
                }

                // The label lets the inner loops stop at the first overlap found for a bill and
                // move on, so each bill reports at most one message.
                nextBill:
                for (VaBillVo vaBillVoPerson : vaBillVoPersons) {

                    // Rebuilt for each current bill from all target bills of the same person.
                    List<VaBillEntryEntityVo> targetEntryList = new LinkedList<>();

                    for (VaBillVo targetVaBillVoPerson : targetVaBillVoPersons) {
                        // 跳过当前单据的父单据
                        if (vaBillVoPerson.getParentId() == targetVaBillVoPerson.getId() && vaBillVoPerson.getParentId() != 0) {
                            continue;
                        }
                        // When the current bill is among the targets (staging mode without batch
                        // targets), its own entries go to the front. Overlaps inside the bill are
                        // therefore found first, and they decide the message.
                        if (vaBillVoPerson.getId() == targetVaBillVoPerson.getId()) {
                            targetEntryList.addAll(0, vaBillVoPerson.getEntryEntities());
                        } else {
                            targetEntryList.addAll(targetVaBillVoPerson.getEntryEntities());
                        }
                    }

                    // Can be empty when the only target bill was the parent.
                    if (CollectionUtils.isEmpty(targetEntryList)) {
                        continue;
                    }


                    for (VaBillEntryEntityVo entryEntity : vaBillVoPerson.getEntryEntities()) {
                        for (VaBillEntryEntityVo targetEntryVo : targetEntryList) {
                            // Exempt pairs (same entry, exempt leave type, lactation leave with
                            // the other type configured) are skipped before any time check.
                            boolean needCheck = judgeNeedCheckRepeat(entryEntity, targetEntryVo, repeatParam, vaAutoOperator, isCurr, targetBaseSetDyMap);
                            if (!needCheck) {
                                continue;
                            }

                            boolean repeatWithSche;
                            // Pairs of day and half-day entries are decided by calendar days and
                            // method codes; if either entry is CUSTOM or lactation leave, actual
                            // times from shift data are needed.
                            if (!anyCustom(entryEntity, targetEntryVo)) {
                                // 无时段使用班制判定重叠
                                repeatWithSche = checkRepeatWithSchedule(entryEntity, targetEntryVo);
                            } else {
                                // 有时段使用班次判定重叠
                                repeatWithSche = repeatWithTime(entryEntity, targetEntryVo, shiftInfo);
                            }

                            // The first overlapping pair decides the message, which
                            // appendFailInfos stores under the current bill's id.
                            if (repeatWithSche) {
                                // 记录失败信息，继续校验下一张单据
                                appendFailInfos(
                                        billFailInfo,
                                        vaBillVoPerson.getId(),
                                        repeatMessageResp(
                                                vaBillVoPerson,
                                                entryEntity,
                                                targetEntryVo,
                                                isCurr,
                                                isImport));
                                continue nextBill;
                            }
                        }
                    }

                }
            }
            return billFailInfo;
        }
        return billFailInfo;
    }

    /**
     * 收集所有的哺乳假数据，并查询当前时间节点的 baseset数据放到map中
     *
     * @param targetVaBillVos 休假单
     * @param useStartOrEnd   是否按开始日期取值，否则按结束日期
     * @return 分录id对应的baseset历史数据
     */
    private Map<Long, DynamicObject> getTargetBaseSetDyMap(List<VaBillVo> targetVaBillVos, boolean useStartOrEnd) {
        Map<Long, DynamicObject> result = WTCCollections.modifiableEmptyMap();
        List<VaPlanRuleQuery> vaPlanRuleQueryList = WTCCollections.modifiableEmptyList();
        Date minStart = null;
        Date maxEnd = null;
        // Kept in the same order as the queries added below, because the second loop pairs entries
        // and responses by position.
        List<VaBillEntryEntityVo> breastEntryEntities = WTCCollections.modifiableListWithCap(10);
        for (VaBillVo targetPersonVaBill : targetVaBillVos) {
            List<VaBillEntryEntityVo> entryEntities = targetPersonVaBill.getEntryEntities();
            for (VaBillEntryEntityVo entryEntity : entryEntities) {
                // Only lactation entries have a baseset whose configured leave types can exempt
                // other entries.
                if (!WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, entryEntity.getSpecialVaType())) {
                    continue;
                }
                breastEntryEntities.add(entryEntity);
                // 按开始或结束日期查询休假方案
                Date targetDate = useStartOrEnd ? entryEntity.getStartDate() : entryEntity.getEndDate();
                // One rule query per lactation entry, by attendance file, chosen date and leave
                // type; the remaining arguments are passed as null, null and 0.
                vaPlanRuleQueryList.add(new VaPlanRuleQuery(targetPersonVaBill.getAttFileBoId(), targetDate, entryEntity.getVaTypeId(), null, null, 0));
                // minStart and maxEnd span all chosen dates, e.g. chosen dates on day 3, day 9 and
                // day 5 give day 3 to day 9, which bounds the history query.
                if (minStart == null || minStart.after(targetDate)) {
                    minStart = targetDate;
                }
                if (maxEnd == null || maxEnd.before(targetDate)) {
                    maxEnd = targetDate;
                }
            }
        }
        VaPlanQueryService queryService = new VaPlanQueryService();
        List<VaPlanRuleResp> vaPlanAndRules = queryService.getVaPlanAndRule(vaPlanRuleQueryList);
        Set<Long> baseSetIds = WTCCollections.modifiableEmptySet();
        for (VaPlanRuleResp vaPlanAndRule : vaPlanAndRules) {
            // 收集所有规则关联的baseSet id
            baseSetIds.addAll(vaPlanAndRule.getRuleCalDys().stream().map(dy -> dy.getLong("vabasesetid.id")).collect(Collectors.toList()));
        }
        // 查询baseSet的历史版本数据
        DynamicObject[] allSeqHisDys = new DynamicObject[0];
        // Both stay null when there is no lactation entry, so the history query is skipped and the
        // map ends empty.
        if (minStart != null && maxEnd != null) {
            allSeqHisDys = UnifyBillCommonHelper.getAllSeqHisDys("wtp_vabaseset", minStart, maxEnd, baseSetIds);
        }
        // boid -> 历史版本数据
        Map<Long, List<DynamicObject>> seqHisDyBoIdMap = Arrays.stream(allSeqHisDys)
                .collect(Collectors.groupingBy(hisDy -> hisDy.getLong("boid")));
        // Index into vaPlanAndRules: the i-th response is taken as the answer for the i-th query,
        // which belongs to the i-th entry in breastEntryEntities.
        int index = 0;
        for (VaBillEntryEntityVo entryEntity : breastEntryEntities) {
            VaPlanRuleResp vaPlanRuleResp = vaPlanAndRules.get(index++);
            // Takes the first rule row whose leave type equals the entry's; with no match the
            // entry gets no map value, and judgeNeedCheckRepeat then requires the check.
            Optional<DynamicObject> first = vaPlanRuleResp.getRuleCalDys().stream().filter(ruleCalDy -> entryEntity.getVaTypeId() == ruleCalDy.getLong("vatype.id")).findFirst();
            if (first.isPresent()) {
                DynamicObject ruleCalDy = first.get();
                // 按开始或结束日期取对应的baseSet历史版本
                Date targetDate = useStartOrEnd ? entryEntity.getStartDate() : entryEntity.getEndDate();
                // getSeqHisDyByDate picks, from that baseset's version list, the version for the
                // chosen date; the result is stored under the entry id.
                DynamicObject baseSetHisDy = UnifyBillCommonHelper.getSeqHisDyByDate(ruleCalDy.getLong("vabasesetid.id"), targetDate, seqHisDyBoIdMap.get(ruleCalDy.getLong("vabasesetid.id")));
                result.put(entryEntity.getId(), baseSetHisDy);
            }
        }
        return result;
    }


    /**
     * 是否需要进行重叠性验证
     * 规则是：
     * 1.与自己比不需要验证
     * 2.休假类型中，如果一方的休假类型有设置不需要验证重叠性的规则，就不需要验证
     * 3.一方是哺乳假时，若哺乳假baseset中配置了另一方的休假类型，就不需要验证
     *
     * @param src             验证的分录原对象
     * @param target          验证的分录获取的目标对象
     * @param repeatParam     验证时传入的额外参数
     * @param vaAutoOperator  下推表单时传入的额外参数
     * @param isCurr          是否是提交单内部之间相互验证
     * @param targetBaseSetDyMap 分录id对应的baseset数据
     * @return 是否需要验证
     */
    private boolean judgeNeedCheckRepeat(
            VaBillEntryEntityVo src,
            VaBillEntryEntityVo target,
            VaRepeatParam repeatParam,
            VaAutoOperator vaAutoOperator,
            boolean isCurr,
            Map<Long, DynamicObject> targetBaseSetDyMap) {
        // 1.相同无需校验
        if (src.getId() == target.getId()) {
            // Equal ids mean the entry would be compared with itself.
            return false;
        }
        long srcVaTypeId = src.getVaTypeId();
        long targetVaTypeId = target.getVaTypeId();
        // Identical leave types are always checked, and this happens before the exemption list. An
        // exempt type therefore still clashes with another entry of the same type; e.g. types 5
        // and 5 give true even if 5 is listed.
        if (srcVaTypeId == targetVaTypeId) {
            return true;
        }
        // 2.休假类型中，有一方的休假类型有设置不需要验证重叠性的规则，无需校验
        Set<Long> needNotCheckedRepeatVaTypes = repeatParam.getNeedNotCheckedRepeatVaTypes();
        // One listed side is enough for an exemption; e.g. list {5} with types 5 and 6 gives
        // false.
        if (WTCCollections.isNotEmpty(needNotCheckedRepeatVaTypes) &&
                (needNotCheckedRepeatVaTypes.contains(srcVaTypeId) || needNotCheckedRepeatVaTypes.contains(targetVaTypeId))) {
            return false;
        }

        // 双方都是哺乳假，一定需要进行校验
        if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())
                && WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
            return true;
        }
        // 双方都不是哺乳假，一定需要进行校验
        if (!WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())
                && !WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
            // Past this point exactly one side is lactation leave.
            return true;
        }
        // 其中一个是哺乳假

        // 3 获取哺乳假一方的baseSet
        DynamicObject srcBaseSetDy;

        // src为哺乳假时，获取src的baseset
        if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
            // Despite its name, srcBaseSetDy holds the baseset of whichever side is lactation
            // leave; when src is that side and an operator is present, the operator supplies it
            // whatever isCurr is.
            if (vaAutoOperator != null) {
                srcBaseSetDy = getBaseSetDy(src, vaAutoOperator);
            } else {
                srcBaseSetDy = targetBaseSetDyMap.get(src.getId());
            }
        } else if (isCurr && vaAutoOperator != null) {
            // target为哺乳假时，通过自动操作器获取target的baseset
            srcBaseSetDy = getBaseSetDy(target, vaAutoOperator);
        } else { // 否则从已查询的数据中获取target的baseset
            // Target is lactation leave and it is a stored bill, or there is no operator: the
            // preloaded map is used, and a missing key gives null.
            srcBaseSetDy = targetBaseSetDyMap.get(target.getId());
        }

        // 未获取到baseSetDy,不进行存在性判断
        if (srcBaseSetDy == null) {
            // Without a baseset no exemption can be shown, so the pair is checked.
            return true;
        }

        // 取非哺乳假一方的休假类型与baseset中配置的假期类型进行匹配
        long goalVaTypeId = srcVaTypeId;
        // goalVaTypeId ends as the non-lactation side's type: src's by default, switched to
        // target's when src is the lactation entry; both branches read the same vatypeentry
        // collection.
        DynamicObjectCollection srcVaTypeEntries;
        if (WTCStringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
            srcVaTypeEntries = srcBaseSetDy.getDynamicObjectCollection("vatypeentry");
            goalVaTypeId = targetVaTypeId;
        } else {
            srcVaTypeEntries = srcBaseSetDy.getDynamicObjectCollection("vatypeentry");
        }

        // 4. baseset中配置了该休假类型时无需校验
        for (DynamicObject srcVaTypeEntry : srcVaTypeEntries) {
            // A configured vacation type equal to the other side's type exempts the pair; e.g. a
            // baseset listing types 3 and 4 against an entry of type 4 gives false.
            if (goalVaTypeId == srcVaTypeEntry.getLong("vacationtype.id")) {
                return false;
            }
        }
        return true;

    }

    /**
     * Asks the operator for this entry's baseset versions, keyed by date over the entry's range.
     * The start-date or end-date version is taken, as the operator's useStartOrEnd says, with a
     * plain Date of the same milliseconds as the key. An empty map gives null, which makes the
     * caller require the check.
     */
    private DynamicObject getBaseSetDy(VaBillEntryEntityVo src, VaAutoOperator vaAutoOperator) {
        boolean useStartOrEnd = vaAutoOperator.isUseStartOrEnd();
        Map<Date, DynamicObject> baseSetDyMap = vaAutoOperator.getBaseSetDy(src.getAttFileBoid(), src.getStartDate(), src.getEndDate(), src.getVaTypeId());
        if (WTCCollections.isNotEmpty(baseSetDyMap)) {
            return useStartOrEnd ? baseSetDyMap.get(new Date(src.getStartDate().getTime())) : baseSetDyMap.get(new Date(src.getEndDate().getTime()));
        }
        return null;
    }

    /**
     * An entry counts as time-based when its start method is CUSTOM or it is lactation leave; if
     * either side is, the pair goes to repeatWithTime instead of checkRepeatWithSchedule.
     */
    private boolean anyCustom(VaBillEntryEntityVo srcEntry, VaBillEntryEntityVo targetEntry) {
        boolean srcIsCustom = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, srcEntry.getStartMethod())
                || StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, srcEntry.getSpecialVaType());
        boolean targetIsCustom = StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, targetEntry.getStartMethod())
                || StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, targetEntry.getSpecialVaType());
        return srcIsCustom || targetIsCustom;
    }

    /**
     * 组装错误的提示信息
     *
     * @param vaBillVoPerson 当前单据
     * @param entryEntity    当前分录
     * @param targetEntryVo  重叠的分录
     * @param isCurr         是否是提交单内部之间相互验证
     * @param isImport       是否导入
     * @return 错误信息
     */
    private String repeatMessageResp(
            VaBillVo vaBillVoPerson,
            VaBillEntryEntityVo entryEntity,
            VaBillEntryEntityVo targetEntryVo,
            boolean isCurr, boolean isImport) {

        // Empty text means no batch message applies; the two batch cases below fill it, and the
        // later one overrides the earlier.
        String errorMsg = "";

        // 1.批量请假时与本次提交的分录重叠
        if (isBatchVa && isCurr) {
            // Batch comparison within this submission: the target entry's row index is formatted
            // into the batch message.
            errorMsg = BatchVaKDString.repeatCurrEntry();
            errorMsg = MessageFormat.format(errorMsg, targetEntryVo.getRowIndex());
        }

        // 2.批量请假产生的单据重叠
        DynamicObject batchBillDy = targetEntryVo.getBatchBillDy();
        // A target that belongs to a batch bill gets a message naming the vacation bill type and
        // that batch bill's number.
        if (batchBillDy != null) {
            errorMsg = BatchVaKDString.repeatHisBatch();
            errorMsg = MessageFormat.format(errorMsg,
                    BillTypeEnum.VACATIONBILL.getBillName(), batchBillDy.getString("billno"));
        }
        // A batch message ends the method, so the per-row import layout below is never applied to
        // it.
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            return errorMsg;
        }

        int rowIndex = entryEntity.getRowIndex();
        int rowCount = vaBillVoPerson.getEntryEntities().size();

        // Within a submission, equal bill numbers mean two entries of one bill clash; different
        // numbers give the added-bill text for imports or the other bill's number otherwise; the
        // target's bill number must be non-null because equals is called on it.
        if (isCurr) {
            errorMsg = VaKDStringHelper.repeatWithAddedEntry();
            if (!targetEntryVo.getBillNo().equals(entryEntity.getBillNo())) {
                if (isImport) {
                    errorMsg = VaKDStringHelper.repeatWithAddedBill();
                } else {
                    errorMsg = VaKDStringHelper.repeatWithHisBill(targetEntryVo.getBillNo());
                }
            }
        } else {
            // Comparison with stored bills always names the stored bill's number.
            errorMsg = VaKDStringHelper.repeatWithHisBill(targetEntryVo.getBillNo());
        }
        // For an import of a multi-row bill, a segment is built for each row from 1 to rowCount.
        // The clashing row gets the message and every other row the other-entry text; e.g.
        // rowCount 3, rowIndex 2 gives other, message, other, concatenated directly.
        if (isImport && rowCount > 1) {
            StringBuilder sb = new StringBuilder();
            for (int index = 1; index <= rowCount; index++) {
                sb.append(VaKDStringHelper.entityNumber(index));
                sb.append(WTCSymbolMultiLanguageUtil.getColonSymbol());
                if (index == rowIndex) {
                    sb.append(errorMsg);
                } else {
                    sb.append(VaKDStringHelper.fialByOtherEntity());
                }
            }
            return sb.toString();
        } else {
            return errorMsg;
        }
    }

    /**
     * 获取组织休假单对象中有意义的参数
     *
     * @param allVaBillVos 休假单
     * @return 涉及的人员考勤档案和时间范围
     */
    private VaRepeatParseVo parseVaBill(List<VaBillVo> allVaBillVos) {
        // 按人员、考勤档案对休假单分组，并统计含时段假期人员的最小开始时间和最大结束时间
        Map<Long, Map<Long, List<VaBillVo>>> personBillMap = allVaBillVos.stream()
                .collect(Collectors.groupingBy(BillVo::getAttPersonId,
                        Collectors.groupingBy(BillVo::getAttFileBoId)));
        // The overall span covers only persons with at least one time-based entry; e.g. a person
        // with only full-day entries is ignored, while one with a CUSTOM entry on days 3 to 5 and
        // a full-day entry on days 8 to 10 widens the span to day 3 to day 10.
        Date startDate = null;
        Date endDate = null;
        List<Long> attFileBoIds = Lists.newArrayListWithExpectedSize(allVaBillVos.size());
        Set<Long> attPersonIds = Sets.newHashSetWithExpectedSize(allVaBillVos.size());
        Set<Map.Entry<Long, Map<Long, List<VaBillVo>>>> personEntries = personBillMap.entrySet();
        for (Map.Entry<Long, Map<Long, List<VaBillVo>>> personEntry : personEntries) {
            // Each person's span covers all of that person's entries, time-based or not, so the
            // shift data also reaches day and half-day entries that a time-based entry may be
            // compared with.
            Date personStartDate = null;
            Date personEndDate = null;
            boolean anyCustom = false;
            Map<Long, List<VaBillVo>> attFileVaBillMaps = personEntry.getValue();

            Set<Map.Entry<Long, List<VaBillVo>>> attFileGroupEntries = attFileVaBillMaps.entrySet();
            for (Map.Entry<Long, List<VaBillVo>> entry : attFileGroupEntries) {
                List<VaBillVo> vaBillVos = entry.getValue();
                for (VaBillVo vaBillVo : vaBillVos) {
                    List<VaBillEntryEntityVo> entryEntities = vaBillVo.getEntryEntities();
                    for (VaBillEntryEntityVo entryVo : entryEntities) {
                        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, entryVo.getSpecialVaType())
                                || StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, entryVo.getStartMethod())) {
                            anyCustom = true;
                        }
                        // 记录最小的开始日期
                        if (personStartDate == null || personStartDate.after(entryVo.getStartDate())) {
                            personStartDate = entryVo.getStartDate();
                        }
                        // 记录最大的结束日期
                        if (personEndDate == null || personEndDate.before(entryVo.getEndDate())) {
                            personEndDate = entryVo.getEndDate();
                        }
                    }
                }
            }
            // Only such persons add their attendance files to the shift query; their person ids
            // are collected too and passed into VaRepeatParseVo.
            if (anyCustom) {
                // 最小开始日期
                if (startDate == null || startDate.after(personStartDate)) {
                    startDate = personStartDate;
                }
                // 最大结束日期
                if (endDate == null || endDate.before(personEndDate)) {
                    endDate = personEndDate;
                }
                // 记录人员的考勤档案
                attFileBoIds.addAll(attFileVaBillMaps.keySet());
                attPersonIds.add(personEntry.getKey());
            }
        }
        // If no person qualifies, the lists are empty and both dates null, so checkRepeat skips
        // the shift query.
        return new VaRepeatParseVo(attFileBoIds, attPersonIds, startDate, endDate);
    }

    /**
     * 获取排班数据
     *
     * @param attFileBoIdList        考勤档案
     * @param dutyDateQueryStartTime 开始时间
     * @param dutyDateQueryEndTime   结束时间
     * @return 排班的数据
     */
    public DutyShiftResponse getShiftInfo(
            List<Long> attFileBoIdList,
            Date dutyDateQueryStartTime,
            Date dutyDateQueryEndTime) {

        // 获取排班数据时间范围比休假时间范围前后各多1天
        return ApplyUtil.getShift(attFileBoIdList,
                HRDateTimeUtils.addDay(dutyDateQueryStartTime, -1L),
                HRDateTimeUtils.addDay(dutyDateQueryEndTime, 1L));
    }

    /**
     * 获取休假分录重叠性信息
     *
     * @param src    休假分录元素
     * @param target 相互比较的休假分录元素
     * @return 是否重叠
     */
    public boolean checkRepeatWithSchedule(VaBillEntryEntityVo src, VaBillEntryEntityVo target) {

        // Equal ids mean the same entry, which never overlaps itself.
        if (src.getId() == target.getId()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("ID\u76f8\u540c\u8ba4\u4e3a\u662f\u540c\u4e00\u6761\u6570\u636e\uff0c\u4e0d\u5bf9\u6bd4\uff0c targetId:{}, srcId:{}",
                        target.getId(),
                        src.getId());
            }
            return false;
        }

        Date srcStart = src.getStartDate();
        Date srcEnd = src.getEndDate();
        Date targetStart = target.getStartDate();
        Date targetEnd = target.getEndDate();

        // Dates are compared as closed on both ends, so entries that only share a boundary day
        // still intersect; the half-day rules below then decide.
        if (!WTCDateUtils.hasIntersectionLCRC(srcStart, srcEnd, targetStart, targetEnd)) {
            return false;
        }
        // If either entry's start method is DAY, any intersection counts as overlap without
        // looking at half-days.
        if (StringUtils.equalsAny(WtcTimeRangeBtnTypeEnum.DAY.value, src.getStartMethod(), target.getStartMethod())) {
            return true;
        }

        boolean srcStartIsTargetEnd = DateUtils.isSameDay(srcStart, targetEnd);
        // Only boundary days can be shared partly. When just src's first day is target's last day,
        // they overlap if src's start method code sorts at or before target's end method code; the
        // mirror case uses the opposite order. Both rely on the lexical order of the codes.
        boolean srcEndIsTargetStart = DateUtils.isSameDay(srcEnd, targetStart);

        // Both boundaries coincide, e.g. both entries on the same single day: they overlap unless
        // one is entirely half-up and the other entirely half-down, where entirely means equal
        // start and end methods.
        if (srcStartIsTargetEnd && srcEndIsTargetStart) {
            boolean srcHalfUp = StringUtils.equals(src.getStartMethod(), src.getEndMethod())
                    && StringUtils.equals(src.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value);
            boolean srcHalfDown = StringUtils.equals(src.getStartMethod(), src.getEndMethod())
                    && StringUtils.equals(src.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
            boolean targetHalfUp = StringUtils.equals(target.getStartMethod(), target.getEndMethod())
                    && StringUtils.equals(target.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value);
            boolean targetHalfDown = StringUtils.equals(target.getStartMethod(), target.getEndMethod())
                    && StringUtils.equals(target.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_DOWN.value);
            return !(srcHalfUp && targetHalfDown) && !(srcHalfDown && targetHalfUp);
        } else if (srcStartIsTargetEnd) {

            // 比较src第一天的开始方式与target最后一天的结束方式
            return StringUtils.compare(src.getStartMethod(),
                    target.getEndMethod()) <= 0;
        } else if (srcEndIsTargetStart) {

            // 比较src最后一天的结束方式与target第一天的开始方式
            return StringUtils.compare(src.getEndMethod(),
                    target.getStartMethod()) >= 0;
        } else {
            // The entries intersect but neither boundary day coincides, so they share a day and
            // overlap.
            return true;
        }
    }

    /**
     * 按照时间范围判定是否分录之前存在交集
     *
     * @param srcEntry  源对象： 休假分录
     * @param targetEntry   与源对象对应比较的对象
     * @param shiftInfo 排班
     * @return 是否重叠
     */
    public boolean repeatWithTime(
            VaBillEntryEntityVo srcEntry,
            VaBillEntryEntityVo targetEntry,
            DutyShiftResponse shiftInfo) {
        // Local names let the pair be swapped below without touching the caller's variables; the
        // entry objects themselves are still modified.
        VaBillEntryEntityVo src = srcEntry;
        VaBillEntryEntityVo target = targetEntry;

        LOG.info("\u3010\u4f11\u5047\u5355\u91cd\u53e0\u6821\u9a8c\u3011\u4e24\u4e2a\u5206\u5f55\u5224\u5b9a\u91cd\u53e0\u5f00\u59cb\uff0csrcId:{}, targetId:{}", src.getId(), target.getId());

        // Equal ids mean the same entry, so there is no overlap.
        if (src.getId() == target.getId()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("\u3010\u4f11\u5047\u5355\u91cd\u53e0\u6821\u9a8c\u3011ID\u76f8\u540c\u8ba4\u4e3a\u662f\u540c\u4e00\u6761\u6570\u636e\uff0c\u4e0d\u5bf9\u6bd4\u3002srcBillNo:{}", src.getBillNo());
            }
            return false;
        }
        // 用于交换src与target
        VaBillEntryEntityVo temp = src;
        // Lactation entries get their daily time slots built from shift data and stored on the
        // entry itself, before any swap. The slots are rebuilt on every comparison, and
        // doRepeatLactation and doRepeatLactationWithOther read them.
        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
            List<VaBillSubEntryVo> subEntryVos = BreastfeedingLeaveService.generateBreastfeedingTimeRange(target, shiftInfo);
            target.setVaSubEntryVoList(subEntryVos);
        }
        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
            List<VaBillSubEntryVo> srcSubEntryVos = BreastfeedingLeaveService.generateBreastfeedingTimeRange(src, shiftInfo);
            src.setVaSubEntryVoList(srcSubEntryVos);
        }

        // 保证哺乳假或时段假期作为src
        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
            // After these swaps src is the lactation entry if either side is, otherwise the CUSTOM
            // entry if either side is; temp keeps the original src for the exchange.
            if (!StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
                src = target;
                target = temp;
            }
        } else if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, target.getStartMethod())
                && !StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, src.getStartMethod())
                && !StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
            src = target;
            target = temp;
        }

        if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, src.getSpecialVaType())) {
            // 两边都是哺乳假按照假期类型进行验证，同一种假期类型如果时间有交集则存在重叠，不同类型的假期则需要单独验证subEntity
            if (StringUtils.equals(SpecialVaTypeEnum.LACTATION_TYPE.vaType, target.getSpecialVaType())) {
                return this.doRepeatLactation(src, target);
            }
            // 哺乳假和非哺乳假的验证
            return this.doRepeatLactationWithOther(src, target, shiftInfo);
        }
        // From checkRepeat, anyCustom guarantees src is CUSTOM here, so the final false is reached
        // only on direct calls with two non-time-based entries; two CUSTOM entries are compared
        // half-open, so one ending exactly when the other starts does not overlap.
        if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, src.getStartMethod())) {
            // 按时段假期重叠校验
            if (StringUtils.equalsAny(WtcTimeRangeBtnTypeEnum.CUSTOM.value, target.getStartMethod())) {
                // 按左闭右开区间判定交集
                return WTCDateUtils.hasIntersectionLCRO(src.getStartDate(), src.getEndDate(),
                        target.getStartDate(), target.getEndDate());
            } else {
                // 时段的假和上下半天/全天验证
                return doRepeatWithTimeAndOther(src.getStartDate(), src.getEndDate(), target, shiftInfo);
            }

        } else {
            // 双方都不是时段假期时不在此判定
            return false;
        }
    }

    /**
     * 两个哺乳假进行重叠性比较：类型相同时比较日期范围，类型不同时比较各自的哺乳时段
     *
     */
    private boolean doRepeatLactation(VaBillEntryEntityVo src, VaBillEntryEntityVo target) {
        // Lactation entries of the same type are compared by plain closed date ranges, ignoring
        // daily slots.
        if (src.getVaTypeId() == target.getVaTypeId()) {
            LOG.info("\u3010\u4f11\u5047\u5355\u91cd\u53e0\u6821\u9a8c\u3011\u4e24\u4e2a\u578b\u54fa\u4e73\u5047\u7684\u4f11\u5047\u7c7b\u578b\u76f8\u540c\u6bd4\u8f83\u91cd\u53e0\u3002src:{}, target:{}",
                    src.getId(), target.getId());
            // 直接对比，获取时间是否有交集， 有交集则是存在重叠
            return WTCDateUtils.hasIntersectionLCRC(src.getStartDate(), src.getEndDate(), target.getStartDate(), target.getEndDate());
        }
        List<VaBillSubEntryVo> srcVaSubEntryVoList = src.getVaSubEntryVoList();
        List<VaBillSubEntryVo> targetVaSubEntryVoList = target.getVaSubEntryVoList();
        // Different lactation types overlap only if some pair of daily slots intersects half-open;
        // this relies on the slot lists set by repeatWithTime, and empty lists give false.
        for (VaBillSubEntryVo subEntryVo : srcVaSubEntryVoList) {
            for (VaBillSubEntryVo targetSubEntryVo : targetVaSubEntryVoList) {
                boolean repeat = WTCDateUtils.hasIntersectionLCRO(subEntryVo.getStartDateTime(), subEntryVo.getEndDateTime(), targetSubEntryVo.getStartDateTime(), targetSubEntryVo.getEndDateTime());
                if (repeat) {
                    LOG.info("\u3010\u4f11\u5047\u5355\u91cd\u53e0\u6821\u9a8c\u3011\u4e24\u4e2a\u4e0d\u540c\u7c7b\u578b\u54fa\u4e73\u5047\u6bd4\u8f83\uff0c\u5b58\u5728\u91cd\u53e0\u3002");
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 哺乳假与非哺乳假进行重叠性比较
     */
    private boolean doRepeatLactationWithOther(VaBillEntryEntityVo src, VaBillEntryEntityVo target, DutyShiftResponse shiftInfo) {
        LOG.info("\u3010\u4f11\u5047\u5355\u91cd\u53e0\u6821\u9a8c\u3011\u54fa\u4e73\u5047\u548c\u975e\u54fa\u4e73\u5047\u6821\u9a8c\u91cd\u53e0\uff0c srcBillNo:{}, targetBillNo:{}, targetMethod:{}, src.vaSubEntryVoList:{}",
                src.getBillNo(), target.getBillNo(), target.getStartMethod(), JSON.toJSONString(src.getVaSubEntryVoList()));
        // Each lactation slot is checked in turn, and the first intersecting one ends the method
        // with true.
        for (VaBillSubEntryVo srcValidTimeVo : src.getVaSubEntryVoList()) {
            // 如果另一方为时段假期则按左闭右开区间校验
            if (StringUtils.equals(WtcTimeRangeBtnTypeEnum.CUSTOM.value, target.getStartMethod())) {
                // A CUSTOM target is compared by its own start and end times, with no shift
                // lookup.
                boolean repeat = WTCDateUtils.hasIntersectionLCRO(
                        srcValidTimeVo.getStartDateTime(),
                        srcValidTimeVo.getEndDateTime(),
                        target.getStartDate(),
                        target.getEndDate());
                if (repeat) {
                    return true;
                }
            } else {
                // 如果是全天和上下半天，则需要根据排班获取实际开始时间与结束时间。
                boolean repeat = doRepeatWithTimeAndOther(srcValidTimeVo.getStartDateTime(), srcValidTimeVo.getEndDateTime(), target, shiftInfo);
                if (repeat) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 自定义时间假期与半天和全天假
     *
     * @param startDateTime 开始时间
     * @param endDateTime   结束时间
     * @param target        目标
     * @param shiftInfo     排班
     * @return 是否重叠
     */
    private boolean doRepeatWithTimeAndOther(Date startDateTime, Date endDateTime, VaBillEntryEntityVo target, DutyShiftResponse shiftInfo) {
        LOG.info("\u3010\u4f11\u5047\u5355\u91cd\u53e0\u6821\u9a8c\u3011\u3010\u5e26\u65f6\u6bb5\u7684\u5047\u548c\u4e0a\u4e0b\u534a\u5929/\u5168\u5929\u5047\u5224\u5b9a\u3011target:{},startDateTime:{},endDateTime:{} ", target, startDateTime, endDateTime);
        // Without shift data the target's real times cannot be derived, so the pair is reported as
        // overlapping.
        if (shiftInfo == null) {
            LOG.info("\u3010\u4f11\u5047\u5355\u91cd\u53e0\u6821\u9a8c\u3011\u3010\u5e26\u65f6\u6bb5\u7684\u5047\u548c\u4e0a\u4e0b\u534a\u5929/\u5168\u5929\u5047\u5224\u5b9a\u3011\u6392\u73ed\u4e3anull\uff0c\u8df3\u8fc7\u6821\u9a8c\uff0c\u76f4\u63a5\u8ba4\u4e3a\u91cd\u53e0");
            return true;
        }
        // The previous day's shift end goes into getRosterStartDate with the start-day shift; this
        // lookup is why getShiftInfo loads one extra day before the range.
        Date prevStartDate = WTCDateUtils.addDays(target.getStartDate(), -1);
        Shift prevStartShift = getShift(shiftInfo, target.getAttFileBoid(), prevStartDate);
        Shift startShift = getShift(shiftInfo, target.getAttFileBoid(), target.getStartDate());
        Shift endShift = getShift(shiftInfo, target.getAttFileBoid(), target.getEndDate());
        Date prevShiftEnd = null;
        if (prevStartShift != null) {
            prevShiftEnd = ShiftParseUtil.getRosterEndDate(prevStartShift, prevStartDate, true);
        }
        Date entryStartDateTime = ShiftParseUtil.getRosterStartDate(startShift, target.getStartDate(), prevShiftEnd);
        // 如果是下半天假，则开始时间取班次的中间时间
        if (StringUtils.equals(target.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
            entryStartDateTime = ShiftParseUtil.getMiddleDate(startShift, target.getStartDate());
        }
        // The end comes from the end-day shift's roster end and is kept there unless the end
        // method is half-up.
        Date entryEndDateTime = ShiftParseUtil.getRosterEndDate(endShift, target.getEndDate(), true);
        // 如果是上半天假，则结束时间取班次的中间结束时间
        if (StringUtils.equals(target.getEndMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
            entryEndDateTime = ShiftParseUtil.getMiddleDateEnd(endShift, target.getEndDate());
        }
        // Half-open comparison: e.g. a time range ending exactly at the target's computed start
        // does not overlap.
        return WTCDateUtils.hasIntersectionLCRO(startDateTime, endDateTime, entryStartDateTime, entryEndDateTime);
    }

    /**
     * Returns the shift history only when the attendance file has a duty shift on that date;
     * otherwise null, which the caller passes on to ShiftParseUtil.
     */
    private Shift getShift(DutyShiftResponse shiftInfo, long attFileBoid, Date date) {
        Optional<DutyShift> dutyShiftOption = shiftInfo.getDutyShift(attFileBoid, date);
        if (dutyShiftOption.isPresent()) {
            Optional<Shift> currShiftHis = shiftInfo.getCurrShiftHis(attFileBoid, date);
            if (currShiftHis.isPresent()) {
                return currShiftHis.get();
            }
        }
        return null;
    }

    /**
     * 添加失败记录
     *
     * @param billFailInfo 失败信息
     * @param billId       单据id
     * @param failInfo     错误消息
     */
    public void appendFailInfos(BillFailInfo billFailInfo, long billId, String failInfo) {
        // put replaces any earlier message for the same bill id, so each bill keeps one message.
        Map<Long, String> errorInfos = billFailInfo.getErrorInfos();
        errorInfos.put(billId, failInfo);
    }
}
