/*
 * Validates batch leave applications by turning their rows into single leave apply bills of entity
 * wtabm_vaapply and running those bills through a fixed chain of checks; it also sends batch bills
 * to the quota execution interface. Each public check method converts its input into orgBillDys
 * and copies it into billDys. It then runs the attendance-file, business and overlap checks, plus
 * a quota try-freeze for the save operation, in that order. Each step appends messages to resp and
 * ids to failBillIds, and the first three drop failed bills from billDys so later steps see only
 * the bills that passed. The VaAutoOperator built in the business step is reused by the overlap
 * and quota steps, and since resp and failBillIds are only appended to, an instance accumulates
 * the results of every check method called on it.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import com.alibaba.fastjson.JSON;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.vaapply.VaApplyExtHelper;
import kd.wtc.wtabm.business.vaapply.VaApplyService;
import kd.wtc.wtabm.business.vaapply.VaBaseService;
import kd.wtc.wtabm.business.vaapply.VaBillRepeatService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.common.constants.batch.BatchVaInfoConstants;
import kd.wtc.wtabm.common.constants.batch.BatchVaKDString;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.batchbill.BatchBillUnifyService;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillCheckResult;
import kd.wtc.wtbs.common.bill.batchbill.BatchBillKDString;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillApplyTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.BillSourceTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.Tuple;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.time.StopWatch;

public class BatchVaCheckService implements BatchVaInfoConstants {
    private static final Log LOG = LogFactory.getLog(BatchVaCheckService.class);
    /**
     * 批量休假信息行转换为休假单据后的集合
     */
    private List<DynamicObject> orgBillDys = new ArrayList<>();
    /**
     * 批量休假信息分录需要判重的休假单据
     */
    private List<DynamicObject> repeatBillDys = new ArrayList<>();
    /**
     * 需要进行后面校验的数据，校验失败的数据会被剔除
     */
    private List<DynamicObject> billDys = new ArrayList<>();
    /**
     * 校验结果
     */
    private List<BillResponse> resp = Lists.newArrayList();
    /**
     * 校验失败的数据主键id（休假单分录）
     */
    private List<Long> failBillIds = new ArrayList<>();
    /**
     * 校验错误消息公用头部
     */
    private String preFailMsg;
    /**
     * 休假相关参数
     */
    private UnifyBillApplyAttr applyAttr;
    /**
     * 若点击了编辑行进行的校验，记录下编辑行的行号，后续需要跳过该行
     */
    private int editIndex = -1;
    /**
     * 修改流程所处的行号，小于0时处理所有行
     */
    private int changeIndex = -1;

    /**
     * Operation key of the current check; only the value "save" makes validateQuotaTryFrozen run.
     */
    private String opKey;

    /**
     * Shared by the business, overlap and quota steps; checkBatchVaBiz sets it from the bills
     * still valid at that point, and it stays null when that step finds no bills.
     */
    private VaAutoOperator vaAutoOperator = null;

    public BatchVaCheckService(String appId, String authEntityId) {
        // Both organization ids become 0 and are stored unchanged in applyAttr.
        this(appId, authEntityId, 0,0);
    }
    public BatchVaCheckService(String appId, String authEntityId, long orgId, long adminOrgId) {
        // This prefix is handed to handleBatchBillFailMsg whenever a message is rewritten for
        // batch mode, that is when editIndex is below 0.
        this.preFailMsg = BatchBillKDString.errorPrefix();
        applyAttr = new UnifyBillApplyAttr(appId, authEntityId);
        // Every check and quota call of this instance receives this same attribute object, so all
        // of them see the batch source type and these organization ids.
        applyAttr.setSourceType(BillSourceTypeEnum.BATCH);
        applyAttr.setOrgId(orgId);
        applyAttr.setAdminOrgId(adminOrgId);
    }

    /**
     * 校验批量休假信息分录集合
     *
     * @param mainDy 批量休假单据DY
     * @param repeatDy 分录单DY
     * @param editIndex 编辑的分录的对应休假信息分录的行号
     * @return 校验结果
     */
    public BatchBillCheckResult checkBatchVaInfo(DynamicObject mainDy, DynamicObject repeatDy, int editIndex, String opKey) {
        LOG.info("BatchVaCheckService.checkBatchVaInfo begin");
        StopWatch stopWatch = StopWatch.createStarted();
        // transferToVaApply ignores editIndex, so every attendance-file row of the vacation info
        // form is checked.
        this.orgBillDys = transferToVaApply(mainDy);
        // A separate list, so failed bills can be removed from billDys while orgBillDys keeps
        // every converted bill for the result.
        this.billDys = Lists.newArrayList(orgBillDys);
        // Must be set before repeatDy is converted, because transferBatchVaEntryToVaApply skips
        // the row at this index; e.g. editIndex 1 over three rows leaves rows 0 and 2 as
        // comparison bills for the overlap check.
        this.editIndex = editIndex;
        this.opKey = opKey;
        long parentId = 0L;
        // Without repeatDy, repeatBillDys keeps its current value (empty on a new instance) and
        // parentId stays 0.
        if(repeatDy != null) {
            this.repeatBillDys = transferBatchVaEntryToVaApply(repeatDy);
            // Passed to the overlap check as the batch parent id.
            parentId = repeatDy.getLong("parent");
        }
        BatchBillCheckResult check = check(parentId);
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkBatchVaInfo end,cost time:{}", stopWatch.getTime());
        return check;
    }

    /**
     * 单据完整校验
     *
     * @param mainDy 单据原始DY
     * @param opKey  操作标记
     * @return 校验结果
     */
    public BatchBillCheckResult checkBatchApply(DynamicObject mainDy, String opKey) {
        LOG.info("BatchVaCheckService.checkBatchApply begin");
        StopWatch stopWatch = StopWatch.createStarted();
        // editIndex and changeIndex keep their current values, so on a fresh instance, where both
        // are -1, every row of the batch bill is converted.
        this.orgBillDys = transferBatchVaEntryToVaApply(mainDy);
        this.billDys = Lists.newArrayList(orgBillDys);
        this.opKey = opKey;
        BatchBillCheckResult check = check(mainDy.getLong("parent"));
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkBatchApply end,cost time:{}", stopWatch.getTime());
        return check;
    }

    /**
     * 修改流程校验
     *
     * @param mainDy 批量休假单据DY
     * @param changeIndex 修改所处的行号
     * @param opKey  操作标识
     * @return 校验结果
     */
    public BatchBillCheckResult checkChange(DynamicObject mainDy, int changeIndex, String opKey) {
        LOG.info("BatchVaCheckService.checkChange begin");
        StopWatch stopWatch = StopWatch.createStarted();
        this.opKey = opKey;
        // Set before conversion: when it is 0 or more, only that row is converted, so the
        // single-row change flow checks just one bill.
        this.changeIndex = changeIndex;
        // 传入DY中的entry是批量休假信息分录
        this.orgBillDys = transferBatchVaEntryToVaApply(mainDy);
        this.billDys = Lists.newArrayList(orgBillDys);
        // Only bills with isnotleave false get the attendance-file check, but the business check
        // below works on all of billDys, isnotleave bills included.
        List<DynamicObject> changeVaBills = getChangeVaBill();
        if (WTCCollections.isNotEmpty(changeVaBills)) {
            LOG.info("BatchVaCheckService.checkChange.checkAttFileDiscard，size:{}", changeVaBills.size());
            checkAttFileDiscard(changeVaBills);
        }
        LOG.info("BatchVaCheckService.checkChange.checkBatchVaBiz");
        checkBatchVaBiz();
        // A negative changeIndex means all rows are being changed, so the overlap and quota steps
        // run; a single-row change stops after the business check.
        if (changeIndex < 0) {
            //单选修改流程不需要进行重复校验和额度校验
            changeVaBills = getChangeVaBill();
            if (WTCCollections.isNotEmpty(changeVaBills)) {
                LOG.info("BatchVaCheckService.checkChange.checkBatchVaRepeat，size:{}", changeVaBills.size());
                checkBatchVaRepeat(changeVaBills, mainDy.getLong("parent"));
            }
            // The try-freeze runs over all remaining billDys, isnotleave bills included, and only
            // when opKey is save.
            LOG.info("BatchVaCheckService.checkChange.validateQuotaTryFrozen，size:{}", changeVaBills.size());
            validateQuotaTryFrozen();
        }
        LOG.info("BatchVaCheckService.checkChange.initBatchBillCheckResult");
        BatchBillCheckResult billCheckResult = initBatchBillCheckResult();
        stopWatch.stop();
        LOG.info("BatchVaCheckService.checkChange end ,cost time:{}", stopWatch.getTime());
        return billCheckResult;
    }

    /**
     * 调用额度执行操作接口
     * @param dataEntities 批量休假单据Dy
     * @param operationKey 额度执行操作标识
     */
    public void invokeQuotaInterface(DynamicObject[] dataEntities, String operationKey) {
        // The local list and operator are separate from the billDys and vaAutoOperator fields, so
        // this call leaves check state alone; row skipping still follows the instance's editIndex
        // and changeIndex.
        List<DynamicObject> billDys = new ArrayList<>(16);
        for (DynamicObject batchBillDy : dataEntities) {
            billDys.addAll(transferBatchVaEntryToVaApply(batchBillDy));
        }
        VaAutoOperator vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        // 重置明细分录的额度子分录是否尽休额度子分录
        VaApplyService vaApplyService = new VaApplyService();
        // Done before the quota call, which receives these same bill objects with their reset
        // flags.
        vaApplyService.resetBillEntryDisposable(billDys, vaAutoOperator);
        VaBaseService.getInstance().invokeQuotaInterface(operationKey, billDys, vaAutoOperator, applyAttr);
    }

    /**
     * Order matters: each of the first three steps removes its failures from billDys, so a bill
     * rejected by one step is never passed to a later one and is reported only by the first step
     * that rejects it.
     */
    private BatchBillCheckResult check(long batchBillParentId) {
        // 考勤档案合法性校验
        LOG.info("BatchVaCheckService.check.checkAttFileDiscard");
        checkAttFileDiscard(billDys);
        // 休假业务相关校验
        LOG.info("BatchVaCheckService.check.checkBatchVaBiz");
        checkBatchVaBiz();
        // 重复性校验
        LOG.info("BatchVaCheckService.check.checkBatchVaRepeat");
        checkBatchVaRepeat(billDys, batchBillParentId);
        // 额度试冻结
        LOG.info("BatchVaCheckService.check.validateQuotaTryFrozen");
        validateQuotaTryFrozen();
        // 初始化返回的校验结果
        LOG.info("BatchVaCheckService.check.initBatchBillCheckResult");
        return initBatchBillCheckResult();
    }

    /**
     * 初始化返回的校验结果
     *
     */
    private BatchBillCheckResult initBatchBillCheckResult() {
        // Only the first message of each response is kept, and responses without messages add
        // nothing.
        List<String> errorMsgs = new ArrayList<>(billDys.size());
        for (BillResponse billResponse : resp) {
            List<String> messages = billResponse.getMessage();
            if (WTCCollections.isNotEmpty(messages)) {
                errorMsgs.add(messages.get(0));
            }
        }
        BatchBillCheckResult billCheckResult = new BatchBillCheckResult();
        billCheckResult.setFailMessages(errorMsgs);
        billCheckResult.setFailDataIds(failBillIds);
        // Data holds every converted bill, failed ones included; callers tell them apart through
        // failDataIds.
        billCheckResult.setData(orgBillDys);
        return billCheckResult;
    }

    /**
     * 考勤档案合法性校验
     *
     */
    private void checkAttFileDiscard(List<DynamicObject> checkBillDys) {
        if (WTCCollections.isEmpty(checkBillDys)) {
            return;
        }
        // Keyed by attendance file id; the tuple's key and value are the two arguments formatted
        // into the batch message.
        Map<Long, Tuple<String, String>> discardAttFileMap = BillCommonService.getInstance().getDiscardAttFileBoId(checkBillDys);
        if (WTCCollections.isNotEmpty(discardAttFileMap)) {
            String errMsg = BatchVaKDString.attFileDiscard();
            String errMsgNoName = BatchVaKDString.attFileDiscardNoName();
            // Grouping lets every bill of a discarded file fail together; e.g. three rows sharing
            // one discarded file give three failed ids but one message.
            Map<Long, List<DynamicObject>> billByAttFileIdMap = checkBillDys.stream().collect
                (Collectors.groupingBy(item -> item.getLong("attfile.id")));
            for (Map.Entry<Long, Tuple<String, String>> attFileEntry : discardAttFileMap.entrySet()) {
                Long attFileId = attFileEntry.getKey();
                List<DynamicObject> discardBillDys = billByAttFileIdMap.get(attFileId);
                for (DynamicObject discardBillDy : discardBillDys) {
                    failBillIds.add(discardBillDy.getLong("id"));
                }
                String errorMsg;
                // When a single row is edited (editIndex 0 or more), the message without person
                // details is used.
                if (editIndex > -1) {
                    errorMsg = errMsgNoName;
                } else {
                    errorMsg = MessageFormat.format(errMsg, attFileEntry.getValue().getKey(), attFileEntry.getValue().getValue());
                }
                // initBatchBillCheckResult later reads the first message of this response.
                resp.add(BillResponse.emptyIsSuccess(errorMsg));
            }
        }
        if (WTCCollections.isNotEmpty(failBillIds)) {
            // Removing these bills here keeps bills with a discarded attendance file out of the
            // business, overlap and quota steps.
            billDys.removeIf(item -> failBillIds.contains(item.getLong("id")));
        }
    }

    /**
     * 业务合法性校验
     *
     */
    private void checkBatchVaBiz() {
        if (WTCCollections.isEmpty(billDys)) {
            return;
        }
        // Built once from all remaining bills and stored in the field so the overlap and quota
        // steps reuse it.
        vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
        for (DynamicObject billDy : billDys) {
            // Each bill is checked alone in its own single-element modifiable list, so one bill's
            // failure marks only its own id.
            VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA,
                    WTCCollections.modifiableList(billDy), vaAutoOperator, applyAttr);
            BillResponse response = vaBillCheckService.checkAll();
            // Added before its messages are replaced; setMessage below acts on the same object, so
            // resp sees the rewritten text.
            resp.add(response);
            List<String> failMsgs = response.getMessage();
            List<String> batchFailMsgs = new ArrayList<>(failMsgs.size());
            for (String failMsg : failMsgs) {
                // In batch mode the message is rebuilt from the bill and preFailMsg; a single
                // edited row keeps the checker's original text.
                if (editIndex < 0) {
                    //批量的情况下才需要修改提示信息
                    failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg, preFailMsg);
                }
                batchFailMsgs.add(failMsg);
            }
            response.setMessage(batchFailMsgs);
            // Every response is kept in resp, but only an unsuccessful one marks the bill failed.
            if (!response.isSuccess()) {
                failBillIds.add(billDy.getLong("id"));
            }
        }
        if (WTCCollections.isNotEmpty(failBillIds)) {
            billDys.removeIf(item -> failBillIds.contains(item.getLong("id")));
        }
    }

    /**
     * 休假重复性校验
     * @param checkBillDys 需要判重的休假单据
     * @param batchBillParentId 批量休假单据的父单id
     */
    private void checkBatchVaRepeat(List<DynamicObject> checkBillDys, long batchBillParentId) {
        if (WTCCollections.isNotEmpty(checkBillDys)) {
            VaBillRepeatService repeatService = new VaBillRepeatService();
            //从扩展事件中获取不需要判重的假期类型
            OnCheckVaApplyOverlapEvent onCheckVaApplyOverlapEvent = VaApplyExtHelper.onCalVaRepeat();
            VaRepeatExtensionParam repeatParam = new VaRepeatExtensionParam(checkBillDys, applyAttr,
                    onCheckVaApplyOverlapEvent.getNeedNotCheckedOverlapVaTypes());
            // repeatBillDys, filled only by checkBatchVaInfo, supplies the extra bills to compare
            // against.
            repeatParam.setExpandBillDys(repeatBillDys);
            repeatParam.setBillSourceType(BillSourceTypeEnum.BATCH);
            repeatParam.setVaAutoOperator(vaAutoOperator);
            repeatParam.setBatchParentId(batchBillParentId);
            // Staging bills are checked first; history bills are checked only when staging finds
            // no overlap, so one call reports at most one kind of overlap.
            BillFailInfo billFailInfo = repeatService.checkStagingBillRepeat(repeatParam);
            if(billFailInfo.getErrorInfos().isEmpty()) {
                billFailInfo = repeatService.checkHisBillRepeat(repeatParam);
            }
            if (!billFailInfo.getErrorInfos().isEmpty()) {
                // On duplicate ids the first bill wins; error ids with no bill in this map are
                // skipped below.
                Map<Long, DynamicObject> billDyMap = checkBillDys.stream().collect(Collectors.toMap(item -> item.getLong("id"),
                        Function.identity(), (o1, o2) -> o1));
                Map<Long, String> errorInfos = billFailInfo.getErrorInfos();
                for (Map.Entry<Long, String> errorInfoEntry : errorInfos.entrySet()) {
                    String failMsg = errorInfoEntry.getValue();
                    Long billId = errorInfoEntry.getKey();
                    // A blank message neither adds a response nor fails the bill.
                    if (HRStringUtils.isNotEmpty(failMsg)) {
                        DynamicObject billDy = billDyMap.get(billId);
                        if (billDy == null) {
                            continue;
                        }
                        if (editIndex < 0) {
                            // 批量的情况下才需要修改提示信息
                            failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg, preFailMsg);
                        }
                        resp.add(BillResponse.emptyIsSuccess(failMsg));
                        failBillIds.add(billId);
                    }
                }
            }
            // Only bills that pass this step reach the quota try-freeze.
            if (WTCCollections.isNotEmpty(failBillIds)) {
                billDys.removeIf(item -> failBillIds.contains(item.getLong("id")));
            }
        }
    }

    /**
     * 保存时进行额度试冻结
     *
     */
    private void validateQuotaTryFrozen() {
        // Runs only for the save operation and only on bills that passed every earlier step.
        if (WTCStringUtils.equals(opKey, "save") && WTCCollections.isNotEmpty(billDys)) {
            if (vaAutoOperator == null) {
                vaAutoOperator = VaBaseService.getInstance().getVaAutoOperator(billDys, applyAttr);
            }
            List<BillResponse> billResponses = VaBaseService.getInstance().invokeTryFrozenQuota(billDys, vaAutoOperator, applyAttr);
            for (BillResponse billResponse : billResponses) {
                if (!billResponse.isSuccess()) {
                    // A failed response carries its bill as data, which supplies the message
                    // context and the id to record.
                    DynamicObject billDy = (DynamicObject) billResponse.getData();
                    // Uses the first message, or an empty string when there is none.
                    String failMsg = CollectionUtils.isEmpty(billResponse.getMessage()) ? "" : billResponse.getMessage().get(0);
                    if (HRStringUtils.isNotEmpty(failMsg)) {
                        if (editIndex < 0) {
                            //批量的情况下才需要修改提示信息
                            failMsg = BatchBillUnifyService.getInstance().handleBatchBillFailMsg(billDy, failMsg, preFailMsg);
                        }
                        resp.add(BillResponse.emptyIsSuccess(failMsg));
                    }
                    // The id is recorded even when no message was added, so a bill can fail
                    // without a message of its own.
                    failBillIds.add(billDy.getLong("id"));
                }
            }
        }
    }

    /**
     * 按休假信息中的每行考勤档案分录生成一张休假单DY
     *
     * @param batchVaInfo 批量休假信息DY
     * @return 休假单DY集合
     */
    private List<DynamicObject> transferToVaApply(DynamicObject batchVaInfo) {
        LOG.info("【批量休假】【休假信息】【确定】分录转换为休假单据DYN开始。");
        String startMethod = batchVaInfo.getString("startmethod");//休假分录开始方式
        String endMethod = batchVaInfo.getString("endmethod");
        Date startDate = batchVaInfo.getDate("startdate");
        Date endDate = batchVaInfo.getDate("enddate");
        // The two value objects are serialized to JSON for startdatestr and enddatestr, and they
        // also give the earliest start and latest end datetimes used for startdate and enddate.
        StartTimeVo startTimeVo = new StartTimeVo(startDate, startMethod);
        EndTimeVo endTimeVo = new EndTimeVo(endDate, endMethod);
        String startDateStr = JSON.toJSONString(startTimeVo);
        String endDateStr = JSON.toJSONString(endTimeVo);
        DynamicObjectCollection attFileEntries = batchVaInfo.getDynamicObjectCollection("entryentity");
        List<DynamicObject> dynList = WTCCollections.modifiableList();
        DynamicObjectType billMET = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
        boolean isChangeBill = batchVaInfo.getBoolean("ischangebill");
        long parentId = batchVaInfo.getLong("parentid");
        boolean isFromDB = batchVaInfo.getBoolean("isfromdb");
        // One bill per attendance-file row; e.g. four rows give four bills that share dates, leave
        // type and parent id but each have their own id, person and attendance file.
        for (int index = 0; index < attFileEntries.size(); index++) {
            DynamicObject attFileEntry = attFileEntries.get(index);
            DynamicObject attFileDyn = attFileEntry.getDynamicObject("attfilebasef7");
            DynamicObject billDyn = new DynamicObject(billMET);
            // Every generated bill takes its fromDatabase state from the form's isfromdb flag.
            billDyn.getDataEntityState().setFromDatabase(isFromDB);
            billDyn.set("startdatestr", startDateStr);
            billDyn.set("enddatestr", endDateStr);
            billDyn.set("startdate", startTimeVo.getMinStartDateTime());
            billDyn.set("enddate", endTimeVo.getMaxEndDateTime());
            // The row's entryid becomes the bill id, which is the id used in failBillIds and in
            // the overlap error map.
            billDyn.set("id", attFileEntry.get("entryid"));
            billDyn.set("org", batchVaInfo.getDynamicObject("org"));
            billDyn.set("personid", attFileEntry.get("personid"));
            billDyn.set("attfile", attFileEntry.get("attfile"));
            billDyn.set("attfilebasef7", attFileDyn);
            billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
            // Audit and bill status are both set to A here, whereas transferBatchVaEntryToVaApply
            // copies them from the batch bill.
            billDyn.set("auditstatus", "A");
            billDyn.set("billstatus", "A");
            billDyn.set("isneedhand", false);
            billDyn.set("ischange", isChangeBill);
            billDyn.set("parentid", parentId);
            // 按休假信息补充休假分录
            createBillEntryDyn(billDyn, batchVaInfo);
            dynList.add(billDyn);
        }
        return dynList;
    }

    /**
     * 将批量休假的分录数据转换为休假分录数据
     *
     * @param batchVaBill 批量休假单据
     * @return 分录单集合
     */
    private List<DynamicObject> transferBatchVaEntryToVaApply(DynamicObject batchVaBill) {
        // Called before the row ids are read below.
        BatchVaApplyService.INSTANCE.fillEntryId(batchVaBill);
        // Every generated bill inherits the batch bill's fromDatabase state.
        boolean isEdit = batchVaBill.getDataEntityState().getFromDatabase();
        DynamicObjectCollection vaInfoEntryColl = batchVaBill.getDynamicObjectCollection("entryentity");
        MainEntityType billMET = MetadataServiceHelper.getDataEntityType("wtabm_vaapply");
        List<DynamicObject> dynList = WTCCollections.modifiableList();
        boolean isChangeBill = batchVaBill.getBoolean("ischangebill");
        for (int index = 0; index < vaInfoEntryColl.size(); index++) {
            // Skip rules: the edited row, and in a single-row change every row except changeIndex;
            // e.g. with three rows, changeIndex 2 keeps only row 2, while editIndex 1 keeps rows 0
            // and 2.
            if (index == editIndex || (changeIndex >= 0 && index != changeIndex)) {
                //跳过编辑行，以及单选修改时的非修改行
                continue;
            }
            DynamicObject vaInfoEntryDy = vaInfoEntryColl.get(index);
            DynamicObject billDyn = new DynamicObject(billMET);
            long entryId = vaInfoEntryDy.getLong("id");
            billDyn.set("id", entryId);
            billDyn.getDataEntityState().setFromDatabase(isEdit);
            String billNo = vaInfoEntryDy.getString("entrybillno");
            // A row without its own bill number falls back to the batch bill's number.
            if (HRStringUtils.isEmpty(billNo)) {
                billNo = batchVaBill.getString("billno");
            }
            billDyn.set("billno", billNo);
            billDyn.set("startdatestr", vaInfoEntryDy.get("startdatestr"));
            billDyn.set("enddatestr", vaInfoEntryDy.get("enddatestr"));
            billDyn.set("startdate", vaInfoEntryDy.get("startdate"));
            billDyn.set("enddate", vaInfoEntryDy.get("enddate"));
            billDyn.set("applytime", vaInfoEntryDy.get("applytime"));
            billDyn.set("unit", vaInfoEntryDy.get("unit"));
            billDyn.set("org", batchVaBill.getDynamicObject("org"));
            billDyn.set("personid", vaInfoEntryDy.get("personid"));
            billDyn.set("attfile", vaInfoEntryDy.get("attfile"));
            billDyn.set("attfilebasef7", vaInfoEntryDy.getDynamicObject("attfilebasef7"));
            billDyn.set("applytyperadio", BillApplyTypeEnum.BATCH.getCode());
            billDyn.set("auditstatus", batchVaBill.get("auditstatus"));
            billDyn.set("billstatus", batchVaBill.get("billstatus"));
            billDyn.set("isneedhand", false);
            billDyn.set("ischange", isChangeBill);
            // The bill's parentid comes from the row's entryparent, not from the batch bill.
            billDyn.set("parentid", vaInfoEntryDy.getLong("entryparent"));
            DynamicObjectCollection vaBillEntryColl = billDyn.getDynamicObjectCollection("entryentity");
            DynamicObjectCollection subEntryColl = vaInfoEntryDy.getDynamicObjectCollection("subentryentity");
            for (int subIndex = 0; subIndex < subEntryColl.size(); subIndex++) {
                DynamicObject batchVaSubEntry = subEntryColl.get(subIndex);
                DynamicObject vaBillEntry = vaBillEntryColl.addNew();
                vaBillEntry.set("id", batchVaSubEntry.get("id"));
                // seq comes from the row index, not subIndex, so every sub-entry of one row gets
                // the same value; e.g. two sub-entries of row 2 both get seq 3.
                vaBillEntry.set("seq", index + 1);
                vaBillEntry.set("entryvacationtype", batchVaSubEntry.get("entryvacationtype"));
                vaBillEntry.set("entrystartmethod", batchVaSubEntry.get("entrystartmethod"));
                vaBillEntry.set("entryendmethod", batchVaSubEntry.get("entryendmethod"));
                vaBillEntry.set("entrystartdate", batchVaSubEntry.get("entrystartdate"));
                vaBillEntry.set("entryenddate", batchVaSubEntry.get("entryenddate"));
                vaBillEntry.set("owndate", batchVaSubEntry.get("owndate"));
                vaBillEntry.set("entryparentid", batchVaSubEntry.get("entryparentid"));
                vaBillEntry.set("entryunit", batchVaSubEntry.get("entryunit"));
                vaBillEntry.set("entryvatimeday", batchVaSubEntry.get("entryvatimeday"));
                vaBillEntry.set("entryvatimehour", batchVaSubEntry.get("entryvatimehour"));
                vaBillEntry.set("isdisposable", batchVaSubEntry.get("isdisposable"));
            }
            // isnotleave is copied so getChangeVaBill can filter on it in the change flow.
            billDyn.set("isnotleave", vaInfoEntryDy.get("isnotleave"));
            dynList.add(billDyn);
        }
        return dynList;
    }

    /**
     * 补充休假休假分录的相关信息
     *
     * @param billDy 休假单
     * @param batchVaInfo 批量休假信息
     */
    private void createBillEntryDyn(DynamicObject billDy, DynamicObject batchVaInfo) {
        DynamicObjectCollection entries = billDy.getDynamicObjectCollection("entryentity");
        DynamicObject vaType = batchVaInfo.getDynamicObject("vacationtype");
        String startMethod = batchVaInfo.getString("startmethod");
        String endMethod = batchVaInfo.getString("endmethod");
        Date startDate = batchVaInfo.getDate("startdate");
        Date endDate = batchVaInfo.getDate("enddate");
        // Each bill built from the info form gets exactly one leave entry, with seq 1 and owndate
        // equal to the end date.
        DynamicObject newRow = entries.addNew();
        newRow.set("entryvacationtype", vaType);
        newRow.set("entrystartmethod", startMethod);
        newRow.set("entryendmethod", endMethod);
        newRow.set("seq", 1);
        newRow.set("entrystartdate", startDate);
        newRow.set("entryenddate", endDate);
        newRow.set("owndate", endDate);
        // 填充父级分录id
        newRow.set("entryparentid", batchVaInfo.get("entryparentid"));
    }

    /**
     * 是否修改单
     *
     * @param mainDy 集合
     * @return 是否
     */
    private boolean isChangeBill(DynamicObject mainDy) {
        boolean isChangeBill = false;
        if (mainDy != null && mainDy.containsProperty("ischangebill")) {
            isChangeBill = mainDy.getBoolean("ischangebill");
        }
        return isChangeBill;
    }

    /**
     * 获取isnotleave为否的休假单
     *
     * @return List<DynamicObject> 休假单集合
     */
    private List<DynamicObject> getChangeVaBill() {
        // Reads billDys when called and returns a new list, so a later call reflects any bills
        // removed in between.
        return billDys.stream().filter(item -> !item.getBoolean("isnotleave"))
                .collect(Collectors.toList());
    }
}
