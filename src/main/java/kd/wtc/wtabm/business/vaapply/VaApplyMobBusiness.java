/*
 * Helps the mobile vacation-application forms: it fills and refreshes the card-entry rows, builds
 * the option lists for the vacation-type, special-method and change-source pickers, and writes
 * picker results back into the focused row. It also checks required input, bill status, data locks
 * and the attendance-file version before operations go ahead. Row-level setters such as
 * setSelectDates, setTimeFrame and setChangEver do not read the control's focus. Instead they read
 * the row index from the "focusRow" page-cache key, which getEntryClickRowData stores when a
 * picker query runs. Display-only fields (time texts, sequence numbers, totals, quota names) are
 * derived from entry data, and the page cache also records dynamically added total labels so the
 * next refresh can remove them. The instance holds only service references, so all per-form state
 * lives in the view, its model and its page cache.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.plugin.support.util.Assert;
import kd.bos.exception.KDBizException;
import kd.bos.form.AbstractFormView;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.cardentry.CardEntry;
import kd.bos.form.container.Container;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.EntryData;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractMobFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent;
import kd.sdk.wtc.wtabm.business.quota.VaTypeRenamePlugin;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.SummaryVaTypeVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtabm.common.vaapply.VaApplyMobConstants;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.history.service.WTCHisServiceHelper;
import kd.wtc.wtbs.business.mobile.BillContainerService;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.common.concurrent.WTCMutexHelper;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Maps;
import kd.wtc.wtbs.common.util.third.util.ArrayUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.NumberUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.VaApplyConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 休假申请公共类
 *
 */
public class VaApplyMobBusiness implements VaApplyMobConstants, VaApplyConstants {

    private static final Log LOG = LogFactory.getLog(VaApplyMobBusiness.class);
    /**
     * Supplies the vacation-type refinement used by queryVaApplyType after the database filtering.
     */
    private final VaBaseService vaBaseService = VaBaseService.getInstance();
    /**
     * Helper for the vacation-application entity, used to load a parent bill by primary key when
     * the current bill has a nonzero parentid.
     */
    private final HRBaseServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
    /**
     * Resource project key passed to most ResManager lookups here; a few lookups use the
     * form-plugin project instead.
     */
    private static final String SYSTEM_TYPE = "wtc-wtabm-business";

    /**
     * Private so the only instance is the one created by the Instance holder below.
     */
    private VaApplyMobBusiness() {
    }

    /**
     * Holder-class singleton: the JVM initialises Instance, and so creates INSTANCE, once, on the
     * first getInstance call, with no explicit locking.
     */
    private static class Instance {
        private static VaApplyMobBusiness INSTANCE = new VaApplyMobBusiness();
    }

    public static VaApplyMobBusiness getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * 显示明细表头的序号
     */
    public void showEntryCardHeader(IFormView iFormView) {
        CardEntry entryGrid = iFormView.getControl("entryentity");
        DynamicObject[] items = entryGrid.getEntryData().getDataEntitys();
        // Only exactly one row hides the header: an empty or null row array leaves moreThanOne
        // TRUE, and the naming loop below then runs zero times.
        Boolean moreThanOne = Boolean.TRUE;
        if (ArrayUtils.isNotEmpty(items) && items.length == 1) {
            moreThanOne = Boolean.FALSE;
        }
        // Toggles the header panel of the first card only; other cards keep their header state.
        entryGrid.setChildVisible(moreThanOne, 0, "cardentryheadflex");
        if (moreThanOne) {
            IDataModel model = iFormView.getModel();
            for (int index = 0; index < items.length; index++) {
                // For three rows, rows 0, 1 and 2 get the localized "detail" pattern filled with
                // 1, 2 and 3, so numbering is one-based.
                String billEntryName = String.format(Locale.ROOT, ResManager.loadKDString("休假明细%d", "VaApplyMobBusiness_4", SYSTEM_TYPE, new Object[0]), index + 1);
                model.setValue("billentryname", billEntryName, index);
            }
        } else {
            IDataModel model = iFormView.getModel();
            // With a single row, its name is cleared so no numbered title shows alongside the
            // hidden header.
            model.setValue("billentryname", "", 0);
        }
    }

    /**
     * 删除明细
     */
    public void deleteEntry(IFormView view) {
        CardEntry entryGrid = view.getControl("entryentity");
        // Deletes whichever row the card entry reports as focused; the model call receives that
        // index unchanged.
        int focusRow = entryGrid.getEntryState().getFocusRow();
        LOG.info("VaApplyMobBusiness.deleteEntry.focusRow:{}", focusRow);
        view.getModel().deleteEntryRow("entryentity", focusRow);
    }

    /**
     * 查询休假类型
     */
    public List<Map<String, String>> queryVaApplyType(IFormView view) {
        DynamicObject mainDataEntity = view.getModel().getDataEntity(true);
        long attFileBo = mainDataEntity.getLong("attfile.id");
        // Reads the focused row and, through getEntryClickRowData, stores its index in the page
        // cache for the picker callback that writes the choice back.
        DynamicObject entryClickRowData = getEntryClickRowData(view);
        DynamicObject vaType = entryClickRowData.getDynamicObject("entryvacationtype");
        // The row's current type id is kept so the matching option can be flagged as selected in
        // the result.
        Long vaTypeId = vaType != null ? vaType.getLong("id") : null;
        LOG.info("VaApplyMobBusiness.queryBusTripType.attFileBo:{}", attFileBo);
        long parentBillId = mainDataEntity.getLong("parentid");
        long entryParentId = entryClickRowData.getLong("entryparentid");
        DynamicObject parentBillDyn = null;
        // A zero parentid means the bill is not a change of an earlier bill, so no parent is
        // loaded and null is passed on.
        if (parentBillId != 0) {
            parentBillDyn = vaApplyServiceHelper.loadSingle(parentBillId);
        }
        // Candidate types come from the attendance file, the optional parent bill and entry, the
        // entity and the authorised app id; the steps below only narrow or refine this list.
        List<VaTypeSelectVo> vaTypes = VaApplyService.getVaTypes(attFileBo, parentBillDyn, entryParentId, view.getEntityId(), BillCommonService.getInstance().getAuthAppIdForFormPlugin(view));
        List<Long> idList = vaTypes.stream().map(VaTypeSelectVo::getVaTypeId).collect(Collectors.toList());
        // Keeps candidates whose ids are in the list and that also pass the valid-history-status
        // filter.
        QFilter audit = new QFilter("id", "in", idList);
        audit.and(WTCHisServiceHelper.statusValidQFilter());
        DynamicObject orgDy = mainDataEntity.getDynamicObject("org");
        // An organisation is required. Without one the method throws KDBizException after fetching
        // candidates and before any type query.
        if (orgDy != null) {
            // Adds the organisation's base-data visibility filter when the platform returns one; a
            // null filter leaves the id and status filter alone.
            QFilter baseDataFilter = BaseDataServiceHelper.getBaseDataFilter("wtbd_vacationtype", orgDy.getLong("id"));
            if (baseDataFilter != null) {
                audit.and(baseDataFilter);
            }
            HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_vacationtype");
            DynamicObject[] query = typeHelper.query(new QFilter[]{audit});
            Set<Long> typeIdSet = Arrays.stream(query).map(dyn -> dyn.getLong("id")).collect(Collectors.toSet());
            // Collectors.toMap throws IllegalStateException if two surviving candidates share a
            // type id, so candidate ids must be unique.
            Map<Long, VaTypeSelectVo> vaTypeMap = vaTypes.stream().filter(type -> typeIdSet.contains(type.getVaTypeId())).collect(Collectors.toMap(VaTypeSelectVo::getVaTypeId, vaTypeSelectVo -> vaTypeSelectVo));
            // Keeps the candidate list's original order while dropping every type the database
            // query did not return.
            vaTypes = vaTypes.stream().filter(vaTypeVo -> vaTypeMap.get(vaTypeVo.getVaTypeId()) != null).collect(Collectors.toList());
        } else {
            throw new KDBizException(ResManager.loadKDString("请先选择考勤管理组织。", "VaApplyService_08", SYSTEM_TYPE, new Object[0]));
        }

        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), view.getEntityId());
        // Further refines the filtered list against the clicked row, the parent bill and the apply
        // attributes before options are built.
        vaTypes = vaBaseService.getVaTypeSelectVos(vaTypes, attFileBo, entryClickRowData, parentBillDyn, applyAttr);
        LOG.info("VaApplyMobBusiness.queryBusTripType.typeRegulation:{}", vaTypes);
        // Names come only from enabled types with status C, so a surviving type missing from that
        // set gets a null "text".
        Map<Long, String> vacationType = getVacationType();
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(vaTypes.size());
        if (vaTypes.size() == 0) {
            return result;
        }
        for (VaTypeSelectVo types : vaTypes) {
            // Each option map may carry the keys select, text, id, formid, unit, minApplyTime and,
            // for deducting types, isdeduction, remaintime and remainunit.
            Map<String, String> param = Maps.newHashMapWithExpectedSize(16);
            long id = types.getVaTypeId();
            // Unboxes the row's current type id to compare it with this option's id. Only a match
            // gets select = "1"; other options omit the key.
            if (vaTypeId != null && id == vaTypeId) {
                param.put("select", "1");
            }
            param.put("text", vacationType.get(id));
            param.put("id", String.valueOf(id));
            LOG.info("VaApplyMobBusiness.queryBusTripType.types.getAttpolicyId():{}", types.getAttpolicyId());
            // formid carries the attendance policy id and is added only when that id is nonzero.
            if (types.getAttpolicyId() != 0L) {
                param.put("formid", String.valueOf(types.getAttpolicyId()));
            }
            param.put("unit", types.getUnit());
            if (types.getMinApplyTime() != null) {
                // Rounded half-up to two decimals, for example 0.125 becomes "0.13" and 1.5
                // becomes "1.50"; a null minimum is stored as an explicit null value.
                param.put("minApplyTime", types.getMinApplyTime().setScale(2, RoundingMode.HALF_UP).toString());
            } else {
                param.put("minApplyTime", null);
            }
            if (types.getIsDeduction()) {
                // The remaining quota is formatted the same way, so 3.456 becomes "3.46", and this
                // string is both passed to the rename event and shown as remaintime.
                String remainTime = String.valueOf(types.getRemainTime().setScale(2, RoundingMode.HALF_UP));
                String formId = view.getFormShowParameter().getFormId();

                VaQuotaResInfo vaTypeQuotaInfo = new VaQuotaResInfo(remainTime, types.getRemainUnit()
                        , BaseSetTimeUnitEnum.getLocalName(types.getRemainUnit()), null);
                // 首次获取额度信息
                OnRenameVaTypeEvent onRenameVaTypeEvent = VaApplyExtHelper.onRenameVaTypeEvent(null, id
                        , formId, vaTypeQuotaInfo);
                boolean showQuota = true;
                // With no event returned the default name stays and the quota is shown. A
                // cancelled event keeps the default name but hides the quota. Otherwise the
                // extension's name replaces the text and its isShowQuotas flag decides.
                if (onRenameVaTypeEvent != null) {
                    if (!onRenameVaTypeEvent.isCancel()) {
                        param.put("text", onRenameVaTypeEvent.getVaTypeName());
                        showQuota = onRenameVaTypeEvent.isShowQuotas();
                    } else {
                        showQuota = false;
                    }
                }
                // The quota keys are written only when showing is allowed, so a hidden quota
                // leaves the option looking like a non-deducting type.
                if (showQuota) {
                    param.put("isdeduction", Boolean.TRUE.toString());
                    param.put("remaintime", remainTime);
                    param.put("remainunit", types.getRemainUnit());
                }
            }
            result.add(param);
        }
        return result;
    }

    /**
     * 查询特殊休假方式，目前为哺乳假
     */
    public List<Map<String, String>> querySpeMeth(IFormView view) {
        // The comma-separated list of allowed special-method ids is read from the page cache; an
        // empty or absent entry yields an empty option list without any query.
        String lactationTypeStr = view.getPageCache().get("breastdaytypedata");
        LOG.info("VaApplyMobBusiness.querySpeMeth.lactationTypeStr:{}", lactationTypeStr);
        if (!WTCStringUtils.isEmpty(lactationTypeStr)) {
            DynamicObject entryClickRowData = getEntryClickRowData(view);
            DynamicObject vaMethod = entryClickRowData.getDynamicObject("specialvamethod");
            // The row's current special method is kept to flag the matching option as selected.
            Long vaMethodId = vaMethod != null ? vaMethod.getLong("id") : null;
            //从缓存中获取
            Set<Long> lactationTypeSet = Arrays.stream(lactationTypeStr.split(",")).filter(WTCStringUtils::isNotEmpty).map(Long::valueOf).collect(Collectors.toSet());
            HRBaseServiceHelper methodHelper = new HRBaseServiceHelper("wtbd_breastdaytype");
            QFilter qFilter = new QFilter("id", "in", lactationTypeSet);
            DynamicObject[] query = methodHelper.query(new QFilter[]{qFilter});
            List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(query.length);
            if (query.length == 0) {
                return result;
            }
            for (DynamicObject dynObj : query) {
                Map<String, String> param = Maps.newHashMapWithExpectedSize(4);
                long id = dynObj.getLong("id");
                // Only the option whose id equals the row's current method gets select = "1".
                if (vaMethodId != null && id == vaMethodId) {
                    param.put("select", "1");
                }
                // Option text is the method record's own name, and the maps carry no formid or
                // unit keys.
                param.put("text", dynObj.getString("name"));
                param.put("id", String.valueOf(id));
                result.add(param);
            }
            return result;
        } else {
            return Lists.newArrayList();
        }
    }

    /**
     * 查询可变更的原单分录选项
     */
    public List<Map<String, String>> queryChangEver(IFormView view) {
        DynamicObject entryClickRowData = getEntryClickRowData(view);
        // The parent entry id is compared as a string with each combo value, so a null parent id
        // selects nothing.
        Object entryParentId = entryClickRowData.get("entryparentid");
        String strEntryParId = entryParentId != null ? entryParentId.toString() : null;
        // The "changeId" custom parameter must be present; toString on a missing value throws
        // NullPointerException before any load.
        Object pkId = view.getFormShowParameter().getCustomParam("changeId");
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("wtabm_vaapply");
        DynamicObject parentBillDyn = serviceHelper.loadSingle(Long.valueOf(pkId.toString()));
        // The selectable parent-bill entries are built from the loaded bill, and each combo item
        // becomes one option map below.
        List<ComboItem> comboItem = VaApplyService.createComboItems(parentBillDyn);
        LOG.info("VaApplyMobBusiness.queryChangEver.comboItem:{}", comboItem);
        List<Map<String, String>> result = Lists.newArrayListWithExpectedSize(comboItem.size());
        if (comboItem.size() == 0) {
            return result;
        }
        for (ComboItem item : comboItem) {
            Map<String, String> param = Maps.newHashMapWithExpectedSize(4);
            // Checks the value for null first so a combo item without a value is never marked
            // selected.
            if (item.getValue() != null && item.getValue().equals(strEntryParId)) {
                param.put("select", "1");
            }
            param.put("text", item.getCaption().toString());
            param.put("id", item.getValue());
            // formid is set to null explicitly so every option map has the same keys.
            param.put("formid", null);
            result.add(param);
        }
        return result;
    }

    /**
     * 获取分录对象集合
     */
    public List<DynamicObject> getEntryEntityDynamicObjects(IFormView view, String entityName) {
        // Works with any entry control reachable as an EntryGrid; callers here pass the card
        // entry's key.
        EntryGrid entryGrid = view.getControl(entityName);
        EntryData entryData = entryGrid.getEntryData();
        DynamicObject[] dataEntity = entryData.getDataEntitys();
        // Arrays.asList returns a fixed-size list backed by the control's array, so add or remove
        // on the result throw UnsupportedOperationException.
        return Arrays.asList(dataEntity);
    }

    /**
     * 获取分录当前的行
     */
    public DynamicObject getEntryClickRowData(IFormView view) {
        CardEntry entryGrid = view.getControl("entryentity");
        // The focus index is cached as a string because later picker callbacks run in separate
        // requests and read it back with Integer.parseInt.
        int focusRow = entryGrid.getEntryState().getFocusRow();
        view.getPageCache().put("focusRow", String.valueOf(focusRow));
        List<DynamicObject> entryEntityDynamicObjects = getInstance().getEntryEntityDynamicObjects(view, "entryentity");
        // A focus index of -1, or one past the last row, makes List.get throw
        // IndexOutOfBoundsException.
        return entryEntityDynamicObjects.get(focusRow);
    }

    /**
     * 获取所有的休假类型
     */
    private Map<Long, String> getVacationType() {
        HRBaseServiceHelper typeHelper = new HRBaseServiceHelper("wtbd_vacationtype");
        // Only types with enable = "1" and status = "C" are loaded, so this map is the name source
        // for the type picker and anything else shows a null text.
        QFilter enable = new QFilter("enable", "=", "1");
        QFilter status = new QFilter("status", "=", "C");
        DynamicObject[] vacationType = typeHelper.query(new QFilter[]{enable, status});
        Map<Long, String> typeMap = new HashMap<>(vacationType.length);
        for (DynamicObject type : vacationType) {
            // Duplicate ids cannot arise from a single query by id, so put simply maps each type
            // id to its name.
            typeMap.put(type.getLong("id"), type.getString("name"));
        }
        return typeMap;
    }


    /**
     * 分录中修改.变更申请单跳转
     *
     */
    public void showVaUpdateAppro(IFormView view) {
        // 是否代他人
        String applyType = (String) view.getModel().getValue("applytyperadio");
        String entityNumber = "wtabm_vaapply";
        String targetFormId = "wtabm_vaupdateappro";
        // Value "0" of applytyperadio switches both the target form and the entity whose lock is
        // checked to their _self variants; any other value keeps the default pair.
        if ("0".equals(applyType)) {
            targetFormId = "wtabm_vaupdateappro_self";
            entityNumber = "wtabm_vaapplyself";
        }
        long pkId = view.getModel().getDataEntity().getLong("id");
        //释放当前pkId的自己的锁
        releaseMutexIfIsCurrentUser(pkId, entityNumber);
        // Opens the change-approval detail page for the saved bill's primary key with no extra
        // parameters.
        BillContainerService.getInstance().openDetailPageOfSave(view, targetFormId, pkId, Maps.newHashMap());
    }

    /**
     * 提交成功后跳转结果页
     */
    public void showFeedBackPage(IFormView view) {
        // 是否代他人
        String applyType = (String) view.getModel().getValue("applytyperadio");
        long applyPkId = view.getModel().getDataEntity().getLong("id");
        // The title text comes from the form-plugin resource project, not from SYSTEM_TYPE.
        String applyName = ResManager.loadKDString("休假变更申请", "VaUpdateMobChangePlugin_3", "wtc-wtabm-formplugin");
        String targetFormId = "wtabm_vaupdateappro";
        // The same "0" rule as showVaUpdateAppro picks the _self target form.
        if ("0".equals(applyType)) {
            targetFormId = "wtabm_vaupdateappro_self";
        }
        LOG.info("提交成功跳转页面： applyName:{}, targetFormId:{}, applyPkId:{}", applyName, targetFormId, applyPkId);
        // Opens the success page that links to the bill just submitted, identified by its primary
        // key.
        BillContainerService.getInstance().openSuccessPage(view, applyName, targetFormId, applyPkId);
    }

    public void openHomePage(IFormView view) {
        // Opens the mobile home page as a floating form on top of the current view.
        MobileFormShowParameter showParameter = new MobileFormShowParameter();
        showParameter.getOpenStyle().setShowType(ShowType.Floating);
        showParameter.setFormId("wtss_mobilehomepage");
        view.showForm(showParameter);
    }
    /**
     * 获取休假总时长文本
     */
    public String getVaTotalTimeStr(DynamicObject vaApplyBill) {
        DynamicObjectCollection dynObjCollection = vaApplyBill.getDynamicObjectCollection("entryentity");
        Map<Long, List<SummaryVaTypeVo>> map = new HashMap<>(16);
        for (DynamicObject row : dynObjCollection) {
            // Rows lacking a vacation type or a unit are skipped, so incomplete rows never reach
            // the summary.
            if (row.getDynamicObject("entryvacationtype") != null && row.getString("entryunit") != null) {
                LOG.info("VaApplyMobBusiness.getVaTotalTimeStr.setDay:{}", row.getBigDecimal("entryvatimeday"));
                LOG.info("VaApplyMobBusiness.getVaTotalTimeStr.setHour:{}", row.getBigDecimal("entryvatimehour"));
                LOG.info("VaApplyMobBusiness.getVaTotalTimeStr.unit:{}", row.getString("entryunit"));
                // Rows are grouped by type id, so two rows of the same type produce two summary
                // objects in one list.
                Long vaTypeId = row.getLong("entryvacationtype.id");
                String vaTypeName = row.getString("entryvacationtype.name");
                List<SummaryVaTypeVo> summaryVaTypeVos = map.get(vaTypeId);
                if (Objects.nonNull(summaryVaTypeVos)) {
                    summaryVaTypeVos.add(setSummaryVaTypeVo(vaTypeName, row));
                } else {
                    summaryVaTypeVos = new ArrayList<>(10);
                    summaryVaTypeVos.add(setSummaryVaTypeVo(vaTypeName, row));
                    map.put(vaTypeId, summaryVaTypeVos);
                }
            }
        }
        String totalTime = "";
        if (map.size() > 0) {
            // The groups are passed in HashMap iteration order, not row order; with no groups the
            // method returns "" without calling buildSumStr.
            totalTime = VaApplyService.buildSumStr(map.values());
        }
        return totalTime;
    }

    /**
     * @param fieldName  字段名称
     * @param view       视图
     * @param returnData 返回值
     */
    public void setType(String fieldName, IFormView view, Map<String, String> returnData) {
        CardEntry entryGrid = view.getControl("entryentity");
        // The focus row comes from the control itself, not from the page cache used by the other
        // setters.
        int focusRow = entryGrid.getEntryState().getFocusRow();
        DynamicObjectCollection entryEntities = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");

        // A stale focus, for example after a repeated click removed or moved rows, is ignored and
        // only logged: -1 or any index at or beyond the row count returns early.
        if (focusRow < 0 || entryEntities.size() <= focusRow) {
            LOG.info("setType重复点击，fieldName:{}, returnData:{}", fieldName, returnData);
            return;
        }
        // An empty or null result, as when the picker is closed without a choice, leaves the field
        // unchanged.
        if (MapUtils.isEmpty(returnData)) {
            return;
        }
        // An id of "0" clears the field rather than setting a reference to id 0.
        if ("0".equals(returnData.get("id"))) {
            view.getModel().setValue(fieldName, null, focusRow);
            return;
        }
        // A null or non-numeric id makes Long.parseLong throw NumberFormatException.
        long id = Long.parseLong(returnData.get("id"));
        view.getModel().setValue(fieldName, id, focusRow);
    }

    public void setSelectDates(IFormView view, Map<String, String> returnData) {
        // The row index comes from the "focusRow" cache key; if it is absent, Integer.parseInt
        // throws NumberFormatException.
        String focusRow = view.getPageCache().get("focusRow");
        if (MapUtils.isEmpty(returnData)) {
            // An empty result resets all ten date, method, text, unit and duration fields of the
            // row, so no stale duration outlives a cleared range.
            view.getModel().setValue("entrystartdate", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entryenddate", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entrystartmethod", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entryendmethod", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entrystarttimetext", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entryendtimetext", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entryapplytimetext", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entryunit", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entryvatimeday", null, Integer.parseInt(focusRow));
            view.getModel().setValue("entryvatimehour", null, Integer.parseInt(focusRow));
        } else {
            // Chosen methods and dates are also cached, dates as epoch-millisecond strings, apart
            // from the model values below.
            view.getPageCache().put("entrystartmethod", returnData.get("startmethod"));
            view.getPageCache().put("entryendmethod", returnData.get("endmethod"));
            // The start method alone decides the parse format for both dates: CUSTOM uses the
            // user's date-time format (type 1), any other method the date-only format (type 0).
            if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(returnData.get("startmethod"))) {
                view.getPageCache().put("entrystartdate", String.valueOf(transferString2Date(returnData.get("startdate"), 1).getTime()));
                view.getPageCache().put("entryenddate", String.valueOf(transferString2Date(returnData.get("enddate"), 1).getTime()));
            } else {
                view.getPageCache().put("entrystartdate", String.valueOf(transferString2Date(returnData.get("startdate"), 0).getTime()));
                view.getPageCache().put("entryenddate", String.valueOf(transferString2Date(returnData.get("enddate"), 0).getTime()));
            }
            view.getModel().setValue("entrystartmethod", returnData.get("startmethod"), Integer.parseInt(focusRow));
            view.getModel().setValue("entryendmethod", returnData.get("endmethod"), Integer.parseInt(focusRow));
            if (WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(returnData.get("startmethod"))) {
                // The dates are parsed again for the model. Unparsable text falls back to the
                // current time inside transferString2Date rather than failing.
                view.getModel().setValue("entrystartdate", transferString2Date(returnData.get("startdate"), 1), Integer.parseInt(focusRow));
                view.getModel().setValue("entryenddate", transferString2Date(returnData.get("enddate"), 1), Integer.parseInt(focusRow));
            } else {
                view.getModel().setValue("entrystartdate", transferString2Date(returnData.get("startdate"), 0), Integer.parseInt(focusRow));
                view.getModel().setValue("entryenddate", transferString2Date(returnData.get("enddate"), 0), Integer.parseInt(focusRow));
            }
            if (!WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(returnData.get("startmethod"))) {
                // A non-custom start shows the localized method name, while a custom start shows
                // the preformatted startdatestr text sent back by the picker.
                view.getModel().setValue("entrystarttimetext", getVaMethodStr(returnData.get("startmethod")), Integer.parseInt(focusRow));
            } else {
                view.getModel().setValue("entrystarttimetext", returnData.get("startdatestr"), Integer.parseInt(focusRow));
            }
            if (!WtcTimeRangeBtnTypeEnum.CUSTOM.value.equals(returnData.get("endmethod"))) {
                // The end text is chosen by the end method independently of the start method.
                view.getModel().setValue("entryendtimetext", getVaMethodStr(returnData.get("endmethod")), Integer.parseInt(focusRow));
            } else {
                view.getModel().setValue("entryendtimetext", returnData.get("enddatestr"), Integer.parseInt(focusRow));
            }
        }
    }

    /**
     * 储存泌乳假信息
     */
    public void setTimeFrame(IFormView view, VaLactationTimeStorage timeStorage) {
        // Uses the cached focus row, so getEntryClickRowData must have stored an index beforehand;
        // a missing value makes Integer.parseInt throw.
        String focusRow = view.getPageCache().get("focusRow");
        String timeStorageText = setTimeFrameText(timeStorage);
        // The full storage object is kept as JSON on the row, and the display text is rebuilt from
        // it by setBreLeaveInfo and validateMustInput.
        view.getModel().setValue("specialextjson", JSON.toJSONString(timeStorage), Integer.parseInt(focusRow));
        view.getModel().setValue("timeframeshow", timeStorageText, Integer.parseInt(focusRow));
    }

    /**
     * 储存泌乳假信息设置文本
     */
    public String setTimeFrameText(VaLactationTimeStorage timeStorage) {
        // Values are seconds from the start of the day across five start/end slots. Starts after
        // the first get ";" and each end gets "-". Zero values are skipped, so 28800, 32400, 50400
        // and 54000 give "08:00-09:00;14:00-15:00".
        StringBuilder showText = new StringBuilder();
        if (timeStorage.getTimeStartOne() > 0) {
            // A zero first start with a nonzero end yields text beginning with "-", and an empty
            // first slot with a filled second one yields text beginning with ";".
            showText.append(getVideoFormat(timeStorage.getTimeStartOne()));
        }
        if (timeStorage.getTimeEndOne() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndOne()));
        }
        if (timeStorage.getTimeStartTwo() > 0) {
            showText.append(';');
            showText.append(getVideoFormat(timeStorage.getTimeStartTwo()));
        }
        if (timeStorage.getTimeEndTwo() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndTwo()));
        }
        if (timeStorage.getTimeStartThree() > 0) {
            showText.append(';');
            showText.append(getVideoFormat(timeStorage.getTimeStartThree()));
        }
        if (timeStorage.getTimeEndThree() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndThree()));
        }
        if (timeStorage.getTimeStartFour() > 0) {
            showText.append(';');
            showText.append(getVideoFormat(timeStorage.getTimeStartFour()));
        }
        if (timeStorage.getTimeEndFour() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndFour()));
        }
        if (timeStorage.getTimeStartFive() > 0) {
            showText.append(';');
            showText.append(getVideoFormat(timeStorage.getTimeStartFive()));
        }
        if (timeStorage.getTimeEndFive() > 0) {
            showText.append('-');
            showText.append(getVideoFormat(timeStorage.getTimeEndFive()));
        }
        return showText.toString();
    }

    /**
     * 计算休假时长
     */
    public void setVaTime(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            String vaTimeUnit;
            // A unit equal to the DATE code takes the day duration; any other unit, including
            // null, takes the hour duration.
            if (HRStringUtils.equals(vaApplyBillEntry.get(index).getString("entryunit"), BaseSetTimeUnitEnum.DATE.code)) {
                // Rounded half-up to two decimals, for example 1.5 becomes "1.50", which the
                // localized day pattern then wraps.
                String vaTime = vaApplyBillEntry.get(index).getBigDecimal("entryvatimeday").setScale(2, RoundingMode.HALF_UP).toString();
                vaTimeUnit = String.format(ResManager.loadKDString(
                        "%s天", "VaApplyMobBusiness_5", SYSTEM_TYPE, new Object[0]), vaTime);
            } else {
                String vaTime = vaApplyBillEntry.get(index).getBigDecimal("entryvatimehour").setScale(2, RoundingMode.HALF_UP).toString();
                vaTimeUnit = String.format(ResManager.loadKDString(
                        "%s小时", "VaApplyMobBusiness_6", SYSTEM_TYPE, new Object[0]), vaTime);
            }
            // Rows without a unit get a single space rather than the computed duration text.
            if (vaApplyBillEntry.get(index).getString("entryunit") != null) {
                model.setValue("entryapplytimetext", " ", index);
                model.setValue("entryapplytimetext", vaTimeUnit, index);
            } else {
                model.setValue("entryapplytimetext", " ", index);
            }
        }
    }

    /**
     * 计算日期
     */
    public void setShowDate(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            // A new formatter is created per row. SimpleDateFormat holds mutable parse state, so
            // one shared instance would not be thread-safe.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String startDate = "";
            String endDate = "";
            if (vaApplyBillEntry.get(index).get("entrystartdate") != null) {
                // The pattern always yields a 16-character string, which dateTransformation relies
                // on when it takes the last six characters.
                startDate = simpleDateFormat.format(vaApplyBillEntry.get(index).get("entrystartdate"));
            }
            if (vaApplyBillEntry.get(index).get("entryenddate") != null) {
                endDate = simpleDateFormat.format(vaApplyBillEntry.get(index).get("entryenddate"));
            }
            String startMethod = vaApplyBillEntry.get(index).getString("entrystartmethod");
            String endMethod = vaApplyBillEntry.get(index).getString("entryendmethod");
            // A missing date becomes "", which dateTransformation turns into null, so the text
            // field is cleared rather than showing a method name.
            String startDateParse = dateTransformation(startDate, startMethod);
            String endDateParse = dateTransformation(endDate, endMethod);
            model.setValue("entrystarttimetext", startDateParse, index);
            model.setValue("entryendtimetext", endDateParse, index);
        }
    }

    /**
     * 设置字段必填
     */
    public void setFieldMustInput(List<String> mustInputFieldList, IFormView view, int focusRow) {
        // An empty list changes nothing. Any entry, whatever its value, shows the reason-required
        // marker on the focused card and sets vareasoncheck, which validateMustInput then
        // enforces.
        if (mustInputFieldList.size() > 0) {
            CardEntry entryGrid = view.getControl("entryentity");
            entryGrid.setChildVisible(true, focusRow, "isreasonrequire");
            view.getModel().setValue("vareasoncheck", Boolean.TRUE, focusRow);
        }
    }

    /**
     * 设置字段必填字段抽象
     */
    public List<String> setMustInpConvert(List<String> mustInputFieldList) {
        List<String> mustInpList = new ArrayList<>(16);
        // Only "isreasonrequire" is translated, into the entry field "entryreason"; every other
        // key is dropped.
        if (mustInputFieldList.contains("isreasonrequire")) {
            mustInpList.add("entryreason");
        }
        return mustInpList;
    }

    /**
     * 构造休假类型汇总对象
     */
    private SummaryVaTypeVo setSummaryVaTypeVo(String vaTypeName, DynamicObject row) {
        SummaryVaTypeVo summaryVaTypeVo = new SummaryVaTypeVo();
        summaryVaTypeVo.setVaTypeName(vaTypeName);
        String unit = row.getString("entryunit");
        summaryVaTypeVo.setUnit(unit);
        // Both durations are copied whatever the unit, so the summary builder picks the relevant
        // one from the unit.
        summaryVaTypeVo.setDay(row.getBigDecimal("entryvatimeday"));
        summaryVaTypeVo.setHour(row.getBigDecimal("entryvatimehour"));
        return summaryVaTypeVo;
    }

    /**
     * 设置休假总时长与单据标题
     */
    public void setVaApproInfo(DynamicObject mainEntity, IFormView view, int type) {
        // Rebuilds the total-time labels with the "det" flag, so their keys are cached under
        // detVaTotalTime.
        vaTotalTimeLineFeed(mainEntity, view, "vasumflex", "det");
        Label billHeader = view.getControl("billheader");
        String billHeaderStr = "";
        // Type 0 gives the application title and type 1 a change title whose wording depends on
        // isnotleave; any other type leaves the header blank.
        switch (type) {
            case 0:
                billHeaderStr = ResManager.loadKDString(
                        "%s的休假申请单", "VaApplyMobBusiness_9", SYSTEM_TYPE, new Object[]{mainEntity.getString("personid.name")});
                break;
            case 1:
                if (mainEntity.getBoolean("isnotleave")) {
                    billHeaderStr = ResManager.loadKDString(
                            "%s的休假失效变更申请单", "VaApplyMobBusiness_10", SYSTEM_TYPE, new Object[]{mainEntity.getString("personid.name")});
                } else {
                    billHeaderStr = ResManager.loadKDString(
                            "%s的休假变更申请单", "VaApplyMobBusiness_11", SYSTEM_TYPE, new Object[]{mainEntity.getString("personid.name")});
                }
                break;
            default:
                break;
        }
        billHeader.setText(billHeaderStr);
        // Refreshes the entry control so row values set just before this call appear on the
        // client.
        view.updateView("entryentity");
    }

    /**
     * 审批结果显示休假信息
     */
    public void setApproEntity(DynamicObject mainEntity, IDataModel model) {
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        // Approval pages get date texts, duration texts and one-based sequence texts;
        // setApplyEntity below skips the sequence.
        setShowDate(entryEntity, model);
        setVaTime(entryEntity, model);
        setSeqText(entryEntity, model);
    }

    /**
     * 设置申请数据到单据数据包
     */
    public void setApplyEntity(DynamicObject mainEntity, IDataModel model) {
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        // The same text derivation as for approval pages, minus sequence numbering.
        setShowDate(entryEntity, model);
        setVaTime(entryEntity, model);
    }

    /**
     * 设置哺乳假信息
     */
    public void setBreLeaveInfo(DynamicObject mainEntity, IFormView iFormView) {
        DynamicObjectCollection entryEntity = mainEntity.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entryEntity.size(); index++) {
            // Only rows with both a special type and stored lactation JSON are handled, and any
            // such row makes the lactation panel visible.
            if (entryEntity.get(index).get("specialvatype") != null && entryEntity.get(index).get("specialextjson") != null) {
                iFormView.setVisible(Boolean.TRUE, "flexpanelbreleave");
                LOG.info("VaApplyMobBusiness.setBreLeaveInfo");
                // fastjson maps the stored JSON back to the storage object that setTimeFrame
                // serialised.
                VaLactationTimeStorage timeStorage = JSON.parseObject(entryEntity.get(index).getString("specialextjson"), VaLactationTimeStorage.class);
                LOG.info("VaApplyMobBusiness.timeStorage {}", SerializationUtils.toJsonString(timeStorage));
                if (timeStorage != null) {
                    String timeStorageText = setTimeFrameText(timeStorage);
                    iFormView.getModel().setValue("timeframeshow", timeStorageText, index);
                    Label label = iFormView.getControl("lactationdesc");
                    // The description label is shared by the form, so with several lactation rows
                    // the last handled row's text remains.
                    label.setText(VaKDStringHelper.lactationDesc(timeStorage.getFetuses(), timeStorage.getBornDate(), timeStorage.getLactationEndDate(), timeStorage.getOffTimePerDay()));
                    // The checker is built for this row to find its matching base setting; the
                    // attendance file comes from the view's model, not from mainEntity.
                    VaEntityCheckService checkTypeHelper = getVaCheckHelper(mainEntity, entryEntity.get(index), iFormView);
                    DynamicObject matchBaseSet = checkTypeHelper.getBaseSetDy();
                    // Allowed special-method ids are cached for the picker only when the matched
                    // base setting is marked as a special holiday.
                    if (matchBaseSet != null && matchBaseSet.getBoolean("isspecialholiday")) {
                        VaInfoService.cacheBreastDateTypes(iFormView.getPageCache(), matchBaseSet);
                    }
                }
            }
        }
    }

    /**
     * 适应变更申请的校验
     */
    public VaEntityCheckService getVaCheckHelper(DynamicObject billDataEntity, DynamicObject dataEntity, IFormView iFormView) {
        DynamicObject mainDataEntity = iFormView.getModel().getDataEntity(true);
        // The attendance file is taken from the view's current data, while billDataEntity supplies
        // only applytyperadio.
        long attFileBo = mainDataEntity.getLong("attfile.id");
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        LOG.info("VaApplyMobDetailPlugin.getVaCheckHelper.attFileBo:{}, entryVacationType:{}", attFileBo, dataEntity.get("entryvacationtype"));
        // Attendance-file authority is checked only when applytyperadio is "1"; any other value,
        // including null, skips it.
        boolean needCheckAttFileAuth = StringUtils.equals(billDataEntity.getString("applytyperadio"), "1");
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(iFormView), iFormView.getEntityId());
        return VaEntityCheckService.createService(attFileBo, checkEnum, dataEntity, needCheckAttFileAuth, applyAttr);
    }

    /**
     * 排序号文本赋值
     */
    public void setSeqText(DynamicObjectCollection vaApplyBillEntry, IDataModel model) {
        for (int index = 0; index < vaApplyBillEntry.size(); index++) {
            // Numbering is one-based: row index 0 shows 1.
            model.setValue("seqtext", index + 1, index);
        }
    }

    /**
     * 设置折叠面板
     */
    public void setUpAndDown(String key, IFormView view, IDataModel model) {
        // The approval form uses a different card sub-panel key than other forms, so the form id
        // picks which one is toggled.
        String formId = view.getFormShowParameter().getFormId();
        DynamicObjectCollection entryEntity = model.getDataEntity(true).getDynamicObjectCollection("entryentity");
        CardEntry cardEntry = view.getControl("entryentity");
        // Collapse hides every card but the first, swaps which toggle button is visible and
        // records "up" in the page cache. Keys other than the four handled ones do nothing.
        if ("panelup".equals(key) || "lbl_up".equals(key)) {
            for (int index = 0; index < entryEntity.size(); index++) {
                if (index != 0) {
                    if (StringUtils.equals("wtabm_vaapplyappro", formId)) {
                        cardEntry.setChildVisible(false, index, "cardviewpanel");
                    } else {
                        cardEntry.setChildVisible(false, index, "cardentryflexpanelap");
                    }
                }
            }
            view.setVisible(Boolean.FALSE, "flexdownup");
            view.setVisible(Boolean.TRUE, "paneldown");
            view.setVisible(Boolean.FALSE, "panelup");
            view.getPageCache().put("updown", "up");
        } else if ("paneldown".equals(key) || "lbl_down".equals(key)) {
            // Expand shows every card again and records "down".
            for (int index = 0; index < entryEntity.size(); index++) {
                if (index != 0) {
                    if (StringUtils.equals("wtabm_vaapplyappro", formId)) {
                        cardEntry.setChildVisible(true, index, "cardviewpanel");
                    } else {
                        cardEntry.setChildVisible(true, index, "cardentryflexpanelap");
                    }
                }
            }
            view.setVisible(Boolean.TRUE, "flexdownup");
            view.setVisible(Boolean.TRUE, "panelup");
            view.setVisible(Boolean.FALSE, "paneldown");
            view.getPageCache().put("updown", "down");
        }
    }

    /**
     * 设置异动类型
     */
    public void setChangEver(IFormView view, Map<String, String> returnData) {
        String focusRow = view.getPageCache().get("focusRow");
        // An empty result keeps the row's current source entry.
        if (MapUtils.isEmpty(returnData)) {
            return;
        }
        // A null or non-numeric id makes Long.parseLong throw NumberFormatException; the text is
        // stored beside the id only for display.
        long id = Long.parseLong(returnData.get("id"));
        String name = returnData.get("text");
        view.getModel().setValue("entryparentid", id, Integer.parseInt(focusRow));
        view.getModel().setValue("changever", name, Integer.parseInt(focusRow));
    }

    /**
     * 休假总时长折叠
     */
    @SuppressWarnings("unchecked")
    public void vaTotalTimeLineFeed(DynamicObject mainEntity, IFormView view, String flexId, String pageFlag) {
        // pageFlag "vaapply" uses the vaTotalTime cache key and every other flag uses
        // detVaTotalTime, so the two pages track their labels separately.
        String vaTotalCache = view.getPageCache().get("detVaTotalTime");
        if ("vaapply".equals(pageFlag)) {
            vaTotalCache = view.getPageCache().get("vaTotalTime");
        }
        if (vaTotalCache != null) {
            // Labels recorded by the previous call are removed first, so repeated refreshes never
            // stack duplicate labels in the panel.
            List<String> cacheNames = (List<String>) SerializationUtils.deSerializeFromBase64(vaTotalCache);
            for (String cacheName : cacheNames) {
                deleteTag(view, flexId, cacheName);
            }
        }
        List<String> vaTotalLabNames = new ArrayList<>(16);
        String vaTotalTimeStr = getVaTotalTimeStr(mainEntity);
        // When no total exists the method returns after deleting the old labels, and the cache
        // entry is left as it was.
        if (StringUtils.isEmpty(vaTotalTimeStr)) {
            return;
        }
        // Each comma-separated piece becomes its own label keyed by flag, "vatotaltime" and index,
        // for example "detvatotaltime0", "detvatotaltime1".
        String[] vaTotalTimes = vaTotalTimeStr.split(",");
        for (int index = 0; index < vaTotalTimes.length; index++) {
            addTag(view, flexId, pageFlag + "vatotaltime" + index, vaTotalTimes[index]);
            vaTotalLabNames.add(pageFlag + "vatotaltime" + index);
        }
        // The key list is Base64-serialised into the page cache so the next call can delete
        // exactly these labels.
        String cacheString = SerializationUtils.serializeToBase64(vaTotalLabNames);
        if ("vaapply".equals(pageFlag)) {
            view.getPageCache().put("vaTotalTime", cacheString);
        } else {
            view.getPageCache().put("detVaTotalTime", cacheString);
        }
    }

    /**
     * 动态添加标签到面板
     */
    private void addTag(IFormView view, String flexId, String tagId, String name) {
        Container flexpanelap = view.getControl(flexId);
        // A non-growing panel wraps one label, and both share tagId, so deleteTag can remove the
        // label by that one key.
        FlexPanelAp completeLabelPanelAp = new FlexPanelAp();
        completeLabelPanelAp.setKey(tagId);
        completeLabelPanelAp.setLazyLoad(false);
        completeLabelPanelAp.setClickable(true);
        completeLabelPanelAp.setGrow(0);
        completeLabelPanelAp.setForeColor("#666666");
        Style style = new Style();
        completeLabelPanelAp.setStyle(style);
        ArrayList<Map<String, Object>> listitem = new ArrayList<>();

        LabelAp title = new LabelAp();
        title.setKey(tagId);
        title.setName(new LocaleString(name));
        title.setClickable(true);
        title.setForeColor("#212121");
        title.setFontSize(14);

        completeLabelPanelAp.getItems().add(title);
        // The panel metadata is turned into a client control map and added to the target container
        // at runtime.
        listitem.add(completeLabelPanelAp.createControl());
        flexpanelap.addControls(listitem);
    }

    private void deleteTag(IFormView view, String flexId, String tagKey) {
        Container flexPanelAp = view.getControl(flexId);
        // Removes the dynamically added control with this key from the container.
        flexPanelAp.deleteControls(tagKey);
    }

    /**
     * 日期转换
     */
    public String dateTransformation(String dateStr, String dateMethod) {
        // Only the empty string returns null; a null dateStr reaches substring and throws
        // NullPointerException.
        if ("".equals(dateStr)) {
            return null;
        }
        if (WtcTimeRangeBtnTypeEnum.HALF_UP.value.equals(dateMethod)) {
            return ResManager.loadKDString("上半天", "VaApplyMobBusiness_0", SYSTEM_TYPE, new Object[0]);
        } else if (WtcTimeRangeBtnTypeEnum.HALF_DOWN.value.equals(dateMethod)) {
            return ResManager.loadKDString("下半天", "VaApplyMobBusiness_1", SYSTEM_TYPE, new Object[0]);
        } else if (WtcTimeRangeBtnTypeEnum.DAY.value.equals(dateMethod)) {
            return ResManager.loadKDString("全天", "VaApplyMobBusiness_2", SYSTEM_TYPE, new Object[0]);
        }
        // For custom times the last six characters of "yyyy-MM-dd HH:mm" are returned, for example
        // "yyyy-MM-dd 09:30" gives " 09:30", leading space included.
        return dateStr.substring(dateStr.length() - 6);
    }

    /**
     * 日期转换
     */
    public Date transferString2Date(String str, int type) {
        // Type 0 selects the user's date-only format and any other value the user's date-time
        // format.
        SimpleDateFormat simpleDateFormat = type == 0 ? WTCInteDateUtil.getUserSimpleDateFormat()
                : WTCInteDateUtil.getUserDateTimeFormat();
        // Parsing uses the system time zone, so the same text maps to the same instant for every
        // user.
        simpleDateFormat.setTimeZone(WTCInteDateUtil.getSysTimeZone().getTimeZone());
        try {
            return simpleDateFormat.parse(str);
        } catch (ParseException e) {
            LOG.warn("transferString2Date.error", e);
            // A parse failure is logged and the current time is returned instead of throwing; a
            // null string is not caught and throws NullPointerException.
            return new Date();
        }
    }

    /**
     * 生成并填充编码（单个）
     * 设置dynamicObject编码为生成的编码
     *
     * @param numberKey     实体编码属性名
     * @param entityId      业务实体id
     * @param dynamicObject 用于设置编码
     * @return 生成结果
     */
    public String generateOneCodeRule(String numberKey, String entityId, DynamicObject dynamicObject) {
        Assert.notNull(entityId, "entityId");
        Assert.notNull(dynamicObject, "dynamicObject");
        Assert.notNull(numberKey, "numberKey");
        // The number is generated against a new empty object of the entity, not the passed object,
        // so code rules that depend on field values see none of them.
        String number = CodeRuleServiceHelper.getNumber(entityId, BusinessDataServiceHelper.newDynamicObject(entityId), null);
        // An empty result fails the assertion, which shows when no code rule is configured for the
        // entity.
        Assert.hasText(number, "please configure rules on the platform");
        dynamicObject.set(numberKey, number);
        return number;
    }

    /**
     * 人员选择之后，设置人员名称相关信息
     */
    public void setPersonName(IFormView iFormView, Map<String, String> returnData) {
        String personId = returnData.get("personid");
        String attFile = returnData.get("attfile");
        String attFileBase = returnData.get("id");
        LOG.info("VaApplyMobBusiness.setPersonName.personId:{}", personId);
        LOG.info("VaApplyMobBusiness.setPersonName.attFile:{}", attFile);
        LOG.info("VaApplyMobBusiness.setPersonName.attFileBase:{}", attFileBase);
        // Returns when personid or attfile is missing. The "id" value is not checked, so a missing
        // one makes Long.parseLong throw.
        if (personId == null || attFile == null) {
            return;
        }
        // Sets the person, then the attendance-file base reference, then the attendance file, each
        // from its own returned key.
        iFormView.getModel().setValue("personid", Long.parseLong(personId));
        iFormView.getModel().setValue("attfilebasef7", Long.parseLong(attFileBase));
        iFormView.getModel().setValue("attfile", Long.parseLong(attFile));
    }

    /**
     * 记录附件数量供操作校验使用
     */
    public void validateAttachment(BeforeDoOperationEventArgs args, IFormView iFormView) {
        AttachmentPanel attachmentpanel = iFormView.getControl("attachmentpanel");
        // A null or empty attachment list counts as 0.
        int attachmentCount = CollectionUtils.isEmpty(attachmentpanel.getAttachmentData()) ? 0 : attachmentpanel.getAttachmentData().size();
        AbstractOperate source = (AbstractOperate) args.getSource();
        // The count is passed to server-side validation as the ATTACHMENT_COUNT operation
        // variable, a string, because the operation cannot read the client panel.
        source.getOption().setVariableValue("ATTACHMENT_COUNT", String.valueOf(attachmentCount));
    }

    /**
     * 提交前的必填校验
     */
    public boolean validateMustInput(BeforeDoOperationEventArgs args, IFormView iFormView) {
        DynamicObject dataEntity = iFormView.getModel().getDataEntity(true);
        boolean isNotLeave = dataEntity.getBoolean("isnotleave");
        // A bill flagged isnotleave skips every check below, the handover check included.
        if (isNotLeave) {
            //休假失效不用校验
            return true;
        }
        DynamicObjectCollection collection = dataEntity.getDynamicObjectCollection("entryentity");
        // At least one entry row is required; an empty collection cancels the operation.
        if (CollectionUtils.isEmpty(collection)) {
            iFormView.showTipNotification(ResManager.loadKDString("最少需要保留1条休假信息。", "VaApplyMobDetailPlugin_4", "wtc-wtabm-formplugin", new Object[0]));
            args.setCancel(true);
            return false;
        }
        for (DynamicObject entryEntity : collection) {
            long entryVacationType = entryEntity.getLong("entryvacationtype.id");
            String entryStartMethod = entryEntity.getString("entrystartmethod");
            String entryEndMethod = entryEntity.getString("entryendmethod");
            Date entryStartDate = entryEntity.getDate("entrystartdate");
            Date entryEndDate = entryEntity.getDate("entryenddate");
            Boolean vaReasonCheck = entryEntity.getBoolean("vareasoncheck");
            String entryReason = entryEntity.getString("entryreason");
            Object speVaType = entryEntity.get("specialvatype");
            LOG.info("VaApplyMobBusiness.validateMustInput.speVaType:{}", speVaType);
            Object speVaMethod = entryEntity.get("specialvamethod");
            LOG.info("VaApplyMobBusiness.validateMustInput.speVaMethod:{}", speVaMethod);
            Object timeFrame = entryEntity.get("timeframeshow");
            LOG.info("VaApplyMobBusiness.validateMustInput.timeFrame:{}", timeFrame);
            // Rebuilt lactation text stands in for an empty timeframeshow value, so a row whose
            // display text was never set still passes when its JSON holds time slots.
            VaLactationTimeStorage timeStorage = JSON.parseObject(entryEntity.getString("specialextjson"), VaLactationTimeStorage.class);
            if (timeStorage != null) {
                String timeStorageText = setTimeFrameText(timeStorage);
                LOG.info("VaApplyMobBusiness.validateMustInput.timeStorageText:{}", timeStorageText);
                if (timeFrame == null || StringUtils.isEmpty(timeFrame.toString())) {
                    if (StringUtils.isNotEmpty(timeStorageText)) {
                        timeFrame = timeStorageText;
                    }
                }
            }

            // Rows are checked in a fixed order: date range, vacation type, special method, custom
            // time frame, reason. The first failure shows a tip, cancels and returns false.
            if (StringUtils.isAnyEmpty(entryStartMethod, entryEndMethod) || entryStartDate == null || entryEndDate == null) {
                iFormView.showTipNotification(ResManager.loadResFormat("请选择“日期范围”。", "VaApplyMobDetailPlugin_10", SYSTEM_TYPE
                        , new Object[0]));
                args.setCancel(true);
                return false;
            }
            // A type id of 0 means no vacation type is set on the row.
            if (entryVacationType == 0) {
                iFormView.showTipNotification(ResManager.loadKDString("请选择“休假类型”。", "VaApplyMobDetailPlugin_11", SYSTEM_TYPE, new Object[0]));
                args.setCancel(true);
                return false;
            }
            if (speVaType != null && !StringUtils.isEmpty(speVaType.toString())) {
                if (speVaMethod == null) {
                    iFormView.showTipNotification(ResManager.loadKDString("请选择“哺乳假休假方式”。", "VaApplyMobDetailPlugin_8", SYSTEM_TYPE, new Object[0]));
                    args.setCancel(true);
                    return false;
                } else {
                    long spVaMethodId = entryEntity.getLong("specialvamethod.id");
                    LOG.info("VaApplyMobBusiness.validateMustInput.spVaMethodId:{}", spVaMethodId);
                    // A time frame is required only when the chosen special method's id equals the
                    // CUSTOM breast-day type id.
                    if (NumberUtils.compare(spVaMethodId, BaseSetTimeBreastDayTypeEnum.CUSTOM.id) == 0 && (timeFrame == null || StringUtils.isEmpty(timeFrame.toString()))) {
                        iFormView.showTipNotification(ResManager.loadKDString("请选择“时间范围”。", "VaApplyMobDetailPlugin_9", SYSTEM_TYPE, new Object[0]));
                        args.setCancel(true);
                        return false;
                    }
                }
            }
            // The reason is required only on rows whose vareasoncheck flag is set, as
            // setFieldMustInput does; whitespace-only text counts as empty.
            if (vaReasonCheck && (entryReason == null || StringUtils.isEmpty(entryReason.trim()))) {
                iFormView.showTipNotification(ResManager.loadKDString("请填写“休假原因”。", "VaApplyMobDetailPlugin_12", SYSTEM_TYPE, new Object[0]));
                args.setCancel(true);
                return false;
            }
        }
        // The handover check runs only after every row has passed.
        return valiteHandMust(args, iFormView);
    }

    /**
     * 单据提交校验交接信息必填
     */
    public boolean valiteHandMust(BeforeDoOperationEventArgs args, IFormView iFormView) {
        DynamicObject mainDataEntity = iFormView.getModel().getDataEntity();
        String handPerson = mainDataEntity.getString("handperson");
        String handReason = mainDataEntity.getString("handreason");
        // isneedhand is true when either handover field is filled, and it is written before the
        // pairing check, so it is set even if the check fails.
        iFormView.getModel().setValue("isneedhand", !(HRStringUtils.isEmpty(handPerson) && HRStringUtils.isEmpty(handReason)));
        // Handover person and reason must be both filled or both empty: a person without a reason,
        // or a reason without a person, cancels.
        if ((!HRStringUtils.isEmpty(handPerson) && HRStringUtils.isEmpty(handReason)) || (HRStringUtils.isEmpty(handPerson) && !HRStringUtils.isEmpty(handReason))) {
            iFormView.showTipNotification(ResManager.loadKDString("“交接人”、“交接说明” 需同时填写或同时不填写。", "VaApplyMobBusiness_13", SYSTEM_TYPE, new Object[0]));
            args.setCancel(true);
            return false;
        }
        return true;
    }

    /**
     * 设置交接人面板字段
     */
    public void setHandVisible(IFormView iFormView) {
        DynamicObject mainDataEntity = iFormView.getModel().getDataEntity();
        String handPerson = mainDataEntity.getString("handperson");
        // The handover panel shows only when a handover person is set; both labels are filled
        // either way.
        iFormView.setVisible(!HRStringUtils.isEmpty(handPerson), "flexpanelapjj");
        Label handPersonLabel = iFormView.getControl("labelapperson");
        handPersonLabel.setText(handPerson);
        Label handReasonLabel = iFormView.getControl("labelapreason");
        handReasonLabel.setText(mainDataEntity.getString("handreason"));
    }

    /**
     * 设置交接人面板可见性
     */
    public void setHandPanelVisible(IFormView iFormView, String billState) {
        iFormView.getPageCache().get("labelapperson");
        // billState plays no part: the handover-info panel is always hidden and the other panel
        // shown.
        iFormView.setVisible(false, "flexpanelaphandinfo");
        iFormView.setVisible(true, "flexpanelap211");
    }

    /**
     * 假期类型list
     */
    public void setVaType(IFormView iFormView) {
        DynamicObjectCollection collection = iFormView.getModel().getEntryEntity("entryentity");
        DynamicObjectCollection vaTypeCollection = new DynamicObjectCollection();
        for (DynamicObject dynamicObject : collection) {
            // Rows without a type are skipped, and a type used on several rows is added once per
            // row.
            if (dynamicObject.getDynamicObject("entryvacationtype") != null) {
                vaTypeCollection.add(dynamicObject.getDynamicObject("entryvacationtype"));
            }
        }

        // With no types found, the multi-value field keeps its existing content.
        if (!vaTypeCollection.isEmpty()) {
            iFormView.getModel().setValue("vacationtypelist", vaTypeCollection);
        }
    }

    /**
     * 提交人提交时间赋值
     */
    public void setSubmit(IFormView iFormView) {
        DynamicObject mainDataEntity = iFormView.getModel().getDataEntity();
        // Submitter and submit time are written straight onto the data entity rather than through
        // model.setValue.
        mainDataEntity.set("submitter", RequestContext.get().getCurrUserId());
        mainDataEntity.set("submitdate", new Date());
    }

    /**
     * 单据状态校验
     */
    public void billStatusCheck(String operateKey, DynamicObject curBillDyn, BeforeDoOperationEventArgs evt, IFormView iFormView) {
        // 单据无法进行修改、删除、提交时（单据当前状态不允许该操作）, 进行提示
        long billId = curBillDyn.getLong("id");
        // Status is re-read from the database by id, so a change made by another session since the
        // form loaded is seen here.
        DynamicObject dynamicObject = VaApplyServiceHelper.INSTANCE.queryOriginalOne("billstatus", new QFilter("id", "=", billId));
        // A bill no longer in the database shows an error and cancels whatever the operation.
        if (dynamicObject == null) {
            // 数据库中单据已不存在
            LOG.info("数据库中单据已不存在， billId:{}", billId);
            iFormView.showErrorNotification(VaKDStringHelper.dataNotExistFail());
            evt.setCancel(true);
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // modify and submit are allowed only in status A or G, and delete only in status A; any
        // other operation key passes unchecked.
        if (StringUtils.equals(operateKey, "modify")) {
            if (!StringUtils.equalsAny(billStatus, "A", "G")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForModify());
                evt.setCancel(true);
            }
        } else if (StringUtils.equals(operateKey, "delete")) {
            if (!StringUtils.equals(billStatus, "A")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForDelete());
                evt.setCancel(true);
            }
        } else if (StringUtils.equals(operateKey, "submit")) {
            if (!StringUtils.equalsAny(billStatus, "A", "G")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForSubmit());
                evt.setCancel(true);
            }
        }
    }


    /**
     * 明细单据状态校验
     */
    public void billStatusCheckForDetail(String operateKey, DynamicObject curBillDyn, BeforeDoOperationEventArgs evt, IFormView iFormView) {
        // 单据无法进行保存、提交时（单据当前状态不允许该操作）, 进行提示
        OperationStatus status = iFormView.getFormShowParameter().getStatus();
        // A bill that is still being created has no stored status, so the check is skipped.
        if (OperationStatus.ADDNEW == status) {
            return;
        }
        long billId = curBillDyn.getLong("id");
        DynamicObject dynamicObject = VaApplyServiceHelper.INSTANCE.queryOriginalOne("billstatus", new QFilter("id", "=", billId));
        if (dynamicObject == null) {
            // 数据库中单据已不存在
            LOG.info("数据库中单据已不存在， billId:{}", billId);
            iFormView.showErrorNotification(VaKDStringHelper.dataNotExistFail());
            evt.setCancel(true);
            return;
        }
        String billStatus = dynamicObject.getString("billstatus");
        // On the detail page submit and save are both allowed only in status A or G.
        if (StringUtils.equals(operateKey, "submit")) {
            if (!StringUtils.equalsAny(billStatus, "A", "G")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForSubmit());
                evt.setCancel(true);
            }
        }
        if (StringUtils.equals(operateKey, "save")) {
            if (!StringUtils.equalsAny(billStatus, "A", "G")) {
                iFormView.showTipNotification(VaKDStringHelper.statusCheckForModify());
                evt.setCancel(true);
            }
        }
    }


    /**
     * 释放当前pkId的锁
     */
    public void releaseMutexIfIsCurrentUser(Long objectId, String entityType) {
        LOG.info("释放锁：objectId:{}, entityType{}", objectId, entityType);
        // The release is attempted only when a matching lock row for the current user exists, so
        // another user's lock is never released here.
        if (currentUserHasMutex(objectId, entityType)) {
            LOG.info("释放锁,currentUserHasMutex");
            releaseMutex(objectId, entityType);
        }
    }

    /**
     * 判断当前pkId的锁 拥有人时自己
     */
    public boolean currentUserHasMutex(Long objectId, String entityType) {
        // Matches lock rows by modify operation, entity key, the object id as a string, and the
        // current user id.
        QFilter operateKeyFilter = new QFilter("operationkey", "=", "modify");
        QFilter entityKeyFilter = new QFilter("entitykey", "=", entityType);
        QFilter objectIdFilter = new QFilter("objectid", "=", String.valueOf(objectId));
        QFilter userFilter = new QFilter("user", "=", RequestContext.get().getCurrUserId());
        HRBaseServiceHelper dataLockHelper = new HRBaseServiceHelper("bos_datalock");
        DynamicObject[] dynamicObjects = dataLockHelper.query("id"
                , new QFilter[]{objectIdFilter, operateKeyFilter, entityKeyFilter, userFilter});
        // Any matching row, even several, counts as the current user holding the lock.
        return dynamicObjects != null && dynamicObjects.length > 0;
    }

    /**
     * 释放当前pkId的锁
     */
    public void releaseMutex(Long objectId, String entityType) {
        // The outcome of the release is only logged, not returned to the caller.
        boolean release = WTCMutexHelper.release(entityType, "modify", String.valueOf(objectId));
        LOG.info("mobsupsign releaseMutex entityId:{},pkId:{},operateKey:{},result:{}"
                , entityType, objectId, "modify", release);
    }

    /**
     * 秒数转换为HH:mm
     */
    public String getVideoFormat(int time) {

        // Seconds are converted to hours and minutes, and leftover seconds are dropped: 3661 gives
        // "01:01" and 45000 gives "12:30".
        int hh = time / 3600;
        int mm = time % 3600 / 60;
        // Values under 10 are zero-padded, while hours of 100 or more print in full, so 360000
        // gives "100:00".
        return (hh < 10 ? "0" + hh : hh) + ":" + (mm < 10 ? "0" + mm : mm);
    }


    /**
     * 根据返回额度信息刷新假期文本
     */
    public void getQuotaInfoStr(IFormView view, DynamicObject rowVaTypeDyn, String remainTime, String remainUnit, int focusRow) {
        String formId = view.getFormShowParameter().getFormId();
        CardEntry entryGrid;
        String vacationTypeProp;
        // Change forms keep their editable rows in a separate entry with its own type field, so
        // the target control and property depend on the form id.
        if (StringUtils.equalsAny(formId, "wtabm_vaupdate_change", "wtabm_vaupdateself_change")) {
            entryGrid = view.getControl("entryentitychange");
            vacationTypeProp = "entryvacationtypechange";
        } else {
            entryGrid = view.getControl("entryentity");
            vacationTypeProp = "entryvacationtype";
        }

        // The cast requires the view to be an AbstractFormView; the proxy lets the name be changed
        // on the client without touching the model.
        IClientViewProxy clientProxy = ((AbstractFormView) view).getClientProxy();

        String unitStr = BaseSetTimeUnitEnum.getLocalName(remainUnit);
        // The default name is the type name plus the localized "available quota" suffix, filled
        // with the remaining time and the unit's local name.
        String quotaStr = String.format(ResManager.loadKDString("(可用%1$s%2$s)", "VaApplyMobBusiness_12", SYSTEM_TYPE, new Object[0]), remainTime, unitStr);

        String vaTypeNameSrc = rowVaTypeDyn.getString("name");
        String vaTypeNameStd = vaTypeNameSrc + quotaStr;

        OnRenameVaTypeEvent onRenameVaTypeEvent = new OnRenameVaTypeEvent(formId, rowVaTypeDyn, remainTime, remainUnit, unitStr);
        // The default name is set on the event first, so a rename plugin that changes nothing
        // leaves the standard text.
        onRenameVaTypeEvent.overrideVaTypeName(vaTypeNameStd);
        HRPluginProxy<VaTypeRenamePlugin> hrPluginProxy = HRPlugInProxyFactory.create(null, VaTypeRenamePlugin.class, VaTypeRenamePlugin.class.getName(), null);
        // Every registered VaTypeRenamePlugin gets the event and may rename it or cancel it.
        hrPluginProxy.callReplace(plugin -> {
            plugin.onRenameVaTypeName(onRenameVaTypeEvent);
            return null;
        });

        String vaTypeNameExt = onRenameVaTypeEvent.getVaTypeName();

        // A cancelled event leaves the client text as it was.
        if (onRenameVaTypeEvent.isCancel()) {
            return;
        }

        // Only the client display of the focused row's type field is replaced, using the type
        // number and the final name.
        clientProxy.setEntryFieldValue(entryGrid, vacationTypeProp, focusRow, new Object[]{
                rowVaTypeDyn.getString("number"), vaTypeNameExt
                , rowVaTypeDyn.getString("number")
                , "", ""});
    }

    /**
     * 获得休假方式字符串
     */
    private String getVaMethodStr(String vaMethod) {
        // Starts with the localized custom label, so a null or unrecognised method also shows it.
        String vaMethodStr = ResManager.loadKDString("时分", "VaApplyMobBusiness_3", SYSTEM_TYPE, new Object[0]);
        if (StringUtils.equals(vaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
            vaMethodStr = ResManager.loadKDString("上半天", "VaApplyMobBusiness_0", SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
            vaMethodStr = ResManager.loadKDString("下半天", "VaApplyMobBusiness_1", SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            vaMethodStr = ResManager.loadKDString("全天", "VaApplyMobBusiness_2", SYSTEM_TYPE, new Object[0]);
        } else if (StringUtils.equals(vaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            vaMethodStr = ResManager.loadKDString("时分", "VaApplyMobBusiness_3", SYSTEM_TYPE, new Object[0]);
        }
        return vaMethodStr;
    }

    /**
     * 重新校验并刷新休假信息
     */
    public void refreshApplyTimes(IFormView formView) {
        DynamicObject billDyn = formView.getModel().getDataEntity();
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());
        // Requests the full data entity before the check service reads the bill loaded above.
        formView.getModel().getDataEntity(true);
        BillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(billDyn), applyAttr);
        // All check items are re-run and the vacation information regenerated; the response is
        // only logged, so failures are not shown to the user.
        BillResponse billResponse = vaBillCheckService.refresh();
        LOG.info("重新校验所有校验项并生成休假信息结果：{}，提示信息：{}", billResponse.isSuccess(), billResponse.getMessage());
    }

    /**
     * 检查档案版本是否为最新
     */
    public boolean handleCheckAttFileVersion(AbstractMobFormPlugin billPlugIn, String openConfirmCustomVal) {
        IFormView view = billPlugIn.getView();
        IDataModel model = view.getModel();
        DynamicObject attFileF7Dy = (DynamicObject) model.getValue("attfilebasef7");
        // With no attendance-file reference selected, there is nothing to compare and the check
        // passes.
        if (attFileF7Dy == null) {
            return true;
        }
        // 档案版本校验
        String appId = BillCommonService.getInstance().getAuthAppIdForFormPlugin(billPlugIn.getView());
        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId, billPlugIn.getView().getEntityId());
        // Looks up the newest attendance-file version for the same business object, within the
        // apply attributes.
        DynamicObject attFileBoTop1 = BillCommonService.getInstance()
                .getAttFileBoTop1(attFileF7Dy.getLong("boid"), attr);
        String title = ResManager.loadKDString("操作确认", "VaApplyMobBusiness_20", SYSTEM_TYPE);
        String msg = ResManager.loadKDString("最新档案版本已发生变更，请确认。", "VaApplyMobBusiness_21", SYSTEM_TYPE, BillTypeEnum.VACATIONBILL.getBillName());
        // When no current version exists, the user is told and both file references are cleared,
        // so the form must pick a person again.
        if (attFileBoTop1 == null) {
            // 最新档案已不生效
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION", openConfirmCustomVal);
            model.setValue("attfile", null);
            model.setValue("attfilebasef7", null);
            return false;
        }
        // When the selected version is not the newest, the user is told and the reference moves to
        // the newest id; false lets the caller stop its operation.
        if (!(attFileF7Dy.getLong("id") == attFileBoTop1.getLong("id"))) {
            openConfirmBox(billPlugIn, title, msg, "CONFIRM_TYPE_ATT_VERSION", openConfirmCustomVal);
            // 刷新人员档案
            model.setValue("attfilebasef7", attFileBoTop1.getLong("id"));
            return false;
        }
        return true;
    }

    private static void openConfirmBox(AbstractMobFormPlugin billPlugIn, String title, String detail
            , String callBackId, String openConfirmCustomVal) {
        // The callback id CONFIRM_TYPE_ATT_VERSION routes the user's answer back to the given
        // plugin's confirm callback.
        ConfirmCallBackListener confirmCallBackListener = new ConfirmCallBackListener(callBackId, billPlugIn);
        Map<Integer, String> btnNameMaps = new HashMap<>(16);
        // Every possible button result maps to the same localized "got it" caption, so whichever
        // button shows reads the same.
        for (MessageBoxResult messageBoxResult : MessageBoxResult.values()) {
            btnNameMaps.put(messageBoxResult.getValue(), ResManager.loadKDString("我知道了", "VaApplyMobBusiness_22", SYSTEM_TYPE));
        }
        // The custom value is passed through to the confirm callback, so the caller can tell which
        // flow opened the box.
        billPlugIn.getView().showConfirm(title, detail, MessageBoxOptions.OK, ConfirmTypes.Save, confirmCallBackListener, btnNameMaps, openConfirmCustomVal);
    }

}
