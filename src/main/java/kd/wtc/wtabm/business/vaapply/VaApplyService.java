/*
 * Drives the vacation-application bill form. It opens the dialog, in-container and view-only
 * sub-forms that edit one leave row, and writes what they return back into the "entryentity" rows
 * and their per-day "vadetailentry" rows. Row data travels out as a VaInfoVo serialized to Base64
 * in the sub-form's custom parameters, together with any list kept in the page cache under
 * "WTABM_CACHENONAPPLY". It comes back through addEntryRow, modifyEntryRow or
 * addOrModifySingleEntryRow, and all three funnel into setValue. Other routines build display text
 * (period strings, per-type totals, attendance-policy HTML), work out which vacation types an
 * attendance file may apply for or change to, check whether a bill may be changed and open the
 * change form, and query quota usage on a copied bill. The class keeps no fields that change; each
 * method works on the form model, page cache or objects passed in.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DB;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.container.Container;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent;
import kd.sdk.wtc.wtabm.business.va.VaInfoCallBackParam;
import kd.sdk.wtc.wtabm.business.va.VaInfoExpService;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.EndTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.StartTimeVo;
import kd.wtc.wtabm.common.entity.vaapply.SummaryVaTypeVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo;
import kd.wtc.wtbs.business.bill.AttfileLimitScopeServiceImpl;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.BillUnifyKDStringHelper;
import kd.wtc.wtbs.business.bill.BillUnifyService;
import kd.wtc.wtbs.business.bill.IAttfileLimitScopeService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrModel;
import kd.wtc.wtbs.business.model.attendperson.AttendPersonCurrResult;
import kd.wtc.wtbs.business.model.attendperson.Person;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillCheckService;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.bill.AttfileLimitScope;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaInfo;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryReq;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResp;
import kd.wtc.wtbs.common.deduction.usable.UsableQuotaQueryResult;
import kd.wtc.wtbs.common.enums.ApplyBillBaseSetEnum;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.BusinessTypeEnum;
import kd.wtc.wtbs.common.enums.HisDataStatus;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.helper.WTCAppContextHelper;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyInitInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillInfoContext;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.collect.Sets;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.MapUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeUnitEnum;

/**
 * 休假申请单服务
 *
 */
public class VaApplyService {

    /**
     * Custom-parameter key under which openQuotaInfoDetail hands the flattened quota list, as a
     * JSON string, to the "wtabm_vaquotainfo" form.
     */
    public static final String QUOTA_INFO = "QUOTA_INFO";
    //考勤政策服务
    private final static HRBaseServiceHelper ATTPOLICY_SERVICE = new HRBaseServiceHelper("wtbd_attpolicy");
    /**
     * Resource project passed to every ResManager.loadKDString call in this class, so all
     * localized texts here are looked up under this one project.
     */
    private static final String SYSTEM_TYPE = "wtc-wtabm-business";
    private static final Log LOG = LogFactory.getLog(VaApplyService.class);

    /**
     * @Description 加载新增休假信息弹框
     * @Param view
     * @Param formPlugin
     * @Return void
     **/
    public static void showAddNewPage(IFormView view, IFormPlugin formPlugin) {

        DynamicObjectCollection dynamicObjectCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        // The current row count is the index a newly appended row will take; for example, with 3
        // rows the VO is told it is row 3.
        int rowIndex = dynamicObjectCollection.size();

        long parentBillId = view.getModel().getDataEntity().getLong("parentid");

        Map<String, Object> params = new HashMap<>(16);
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setAttPersonId(view.getModel().getDataEntity().getLong("personid.id"));
        vaInfoVo.setRowIndex(view.getModel().getEntryEntity("entryentity").size());
        vaInfoVo.setAttFileBoid(view.getModel().getDataEntity().getLong("attfile.boid"));
        vaInfoVo.setParentBillId(parentBillId);
        vaInfoVo.setRowIndex(rowIndex);
        List<VaNonQtApplyCache> vaNonQtApplyCaches = getFromCache(view);
        vaInfoVo.setNonQtApplyCaches(vaNonQtApplyCaches);
        // The VO goes across as a Base64 string so it fits in the string-keyed custom parameters,
        // and the sub-form has to read it back under the same key "VA_INFO_VO".
        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        params.put("billstatus", view.getModel().getDataEntity().getString("billstatus"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfo");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.ADDNEW);
        formShowParameter.setCustomParams(params);

        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "newentry"));

        String caption = ResManager.loadKDString("休假信息", "VaApplyPlugin_12", SYSTEM_TYPE);
        formShowParameter.setCaption(caption);
        view.showForm(formShowParameter);
    }

    /**
     * 休假申请界面上的form单页打开
     */
    public static void showSinglePageInContainer(IFormView view) {
        // Only the value "0" passes the guard below; any other value, null included, returns
        // without opening anything.
        String applyRadio = view.getModel().getDataEntity(true).getString("applytyperadio");
        //单页方式只有给自己申请有意义
        if (!"0".equals(applyRadio)) {
            return;
        }
        // The cast expects the bill form itself to have been opened with a BillShowParameter.
        BillShowParameter billShowParameter = (BillShowParameter) view.getFormShowParameter();
        BillOperationStatus billStatus = billShowParameter.getBillStatus();
        OperationStatus pageStatus = billShowParameter.getStatus();
        // Status starts at ADDNEW, becomes EDIT for change bills or edit openings, and the VIEW
        // check runs last so it wins over both; for example, isChange true with page status VIEW
        // gives VIEW.
        OperationStatus targetStatus = OperationStatus.ADDNEW;
        DynamicObject dataEntity = view.getModel().getDataEntity();
        boolean isChange = dataEntity.getBoolean("ischange");
        boolean isNotLeave = dataEntity.getBoolean("isnotleave");
        // 是变更页面 或者 编辑弹框过来的
        if (isChange || BillOperationStatus.EDIT == billStatus) {
            targetStatus = OperationStatus.EDIT;
        }
        // 是查看页面 或者页面是view状态
        if (isNotLeave || OperationStatus.VIEW == pageStatus) {
            targetStatus = OperationStatus.VIEW;
        }
        // The single-page layout edits only the first entry row, so the index is fixed at 0 and
        // only row 0 is copied into the VO below.
        int rowIndex = 0;

        long parentBillId = dataEntity.getLong("parentid");

        Map<String, Object> params = new HashMap<>(16);
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setAttPersonId(dataEntity.getLong("personid.id"));
        vaInfoVo.setAttFileBoid(dataEntity.getLong("attfile.boid"));
        vaInfoVo.setParentBillId(parentBillId);
        vaInfoVo.setBillStyle(BillOpenStyleEnum.SINGLE.getCode());
        vaInfoVo.setRowIndex(rowIndex);
        List<VaNonQtApplyCache> vaNonQtApplyCaches = getFromCache(view);
        vaInfoVo.setNonQtApplyCaches(vaNonQtApplyCaches);

        DynamicObject billObj = view.getModel().getDataEntity(true);
        DynamicObjectCollection dynamicObjectCollection = billObj.getDynamicObjectCollection("entryentity");
        // On a bill with no rows yet, the VO carries only header data, so the embedded form opens
        // blank and addOrModifySingleEntryRow later creates row 0.
        if (WTCCollections.isNotEmpty(dynamicObjectCollection)) {
            DynamicObject row = dynamicObjectCollection.get(0);
            vaInfoVo.setId(row.getLong("id"));
            vaInfoVo.setEndDate(row.getDate("entryenddate"));
            vaInfoVo.setStartDate(row.getDate("entrystartdate"));
            vaInfoVo.setVacationType(row.getLong("entryvacationtype.id"));
            vaInfoVo.setStartMethod(row.getString("entrystartmethod"));
            vaInfoVo.setEndMethod(row.getString("entryendmethod"));
            vaInfoVo.setEntryReason(row.getString("entryreason"));
            vaInfoVo.setEntryVaTimeDay(row.getBigDecimal("entryvatimeday"));
            vaInfoVo.setEntryVaTimeHour(row.getBigDecimal("entryvatimehour"));
            vaInfoVo.setUnit(row.getString("entryunit"));
            vaInfoVo.setEntryParentId(row.getLong("entryparentid"));
            vaInfoVo.setOwnDate(row.getDate("owndate"));
            vaInfoVo.setSpecialVaType(row.getString("specialvatype"));
            long specialVaMethodId = row.getLong("specialvamethod.id");
            vaInfoVo.setSpecialVaMethod(specialVaMethodId);
            vaInfoVo.setVaLactationTimeStorageJson(row.getString("specialextjson"));
            DynamicObjectCollection subRowObjs = row.getDynamicObjectCollection("vadetailentry");
            // The row's special method id decides which date field groups the detail rows into
            // days.
            vaInfoVo.setDetailList(transFormDetailList(subRowObjs, specialVaMethodId));
            vaInfoVo.setNotLeave(isNotLeave);
        }

        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        params.put("billstatus", dataEntity.getString("billstatus"));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfosingle");
        // 设置打开方式为页签中
        formShowParameter.getOpenStyle().setShowType(ShowType.InContainer);

        //父容器single_flex
        formShowParameter.getOpenStyle().setTargetKey("single_flex");
        formShowParameter.setStatus(targetStatus);
        formShowParameter.setCustomParams(params);
        view.showForm(formShowParameter);
        // Records the embedded form's page id in this view's page cache so it can be looked up
        // again under "singlePageId" after it is shown.
        view.getPageCache().put("singlePageId", formShowParameter.getPageId());
    }

    /**
     * @Description 加载修改休假信息弹框
     * @Param view
     * @Return void
     **/
    public static void showEditPage(IFormView view, IFormPlugin formPlugin) {

        IDataModel model = view.getModel();

        Map<String, Object> params = new HashMap<>(16);
        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        DynamicObject row = model.getEntryRowEntity("entryentity", rowIndex);
        long parentBillId = model.getDataEntity().getLong("parentid");
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setId(row.getLong("id"));
        vaInfoVo.setEndDate(row.getDate("entryenddate"));
        vaInfoVo.setStartDate(row.getDate("entrystartdate"));
        vaInfoVo.setVacationType(row.getLong("entryvacationtype.id"));
        vaInfoVo.setStartMethod(row.getString("entrystartmethod"));
        vaInfoVo.setEndMethod(row.getString("entryendmethod"));
        vaInfoVo.setAttFileBoid(model.getDataEntity().getLong("attfile.boid"));
        vaInfoVo.setAttPersonId(model.getDataEntity().getLong("personid.id"));
        vaInfoVo.setEntryReason(row.getString("entryreason"));
        vaInfoVo.setEntryVaTimeDay(row.getBigDecimal("entryvatimeday"));
        vaInfoVo.setEntryVaTimeHour(row.getBigDecimal("entryvatimehour"));
        vaInfoVo.setUnit(row.getString("entryunit"));
        vaInfoVo.setRowIndex(rowIndex);
        vaInfoVo.setParentBillId(parentBillId);
        vaInfoVo.setEntryParentId(row.getLong("entryparentid"));
        vaInfoVo.setOwnDate(row.getDate("owndate"));
        vaInfoVo.setSpecialVaType(row.getString("specialvatype"));
        long specialVaMethodId = row.getLong("specialvamethod.id");
        vaInfoVo.setSpecialVaMethod(specialVaMethodId);
        vaInfoVo.setVaLactationTimeStorageJson(row.getString("specialextjson"));
        List<VaNonQtApplyCache> vaNonQtApplyCaches = getFromCache(view);
        vaInfoVo.setNonQtApplyCaches(vaNonQtApplyCaches);

        // The day details hang off the row inside getDataEntity(true)'s collection, so the same
        // rowIndex is used to reach that row and its "vadetailentry" list.
        DynamicObject billObj = model.getDataEntity(true);
        DynamicObjectCollection parentRowObjs = billObj.getDynamicObjectCollection("entryentity");
        DynamicObject parentRowObj = parentRowObjs.get(rowIndex);
        DynamicObjectCollection subRowObjs = parentRowObj.getDynamicObjectCollection("vadetailentry");

        vaInfoVo.setDetailList(transFormDetailList(subRowObjs, specialVaMethodId));
        params.put("billstatus", model.getDataEntity().getString("billstatus"));
        params.put("VA_INFO_VO", SerializationUtils.serializeToBase64(vaInfoVo));
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfo");

        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setStatus(OperationStatus.EDIT);
        formShowParameter.setCustomParams(params);

        formShowParameter.setCloseCallBack(new CloseCallBack(formPlugin, "editrow"));

        String caption = ResManager.loadKDString("休假信息", "VaApplyPlugin_12", SYSTEM_TYPE);
        formShowParameter.setCaption(caption);

        view.showForm(formShowParameter);
    }

    /**
     * Returns the list stored under "WTABM_CACHENONAPPLY". When nothing is cached, the result is a
     * new empty list rather than null, so callers can pass it into the VO as is.
     */
    private static List<VaNonQtApplyCache> getFromCache(IFormView view) {
        List<VaNonQtApplyCache> caches = Lists.newArrayListWithCapacity(10);
        String nonQtApplyCacheBase64 = view.getPageCache().get("WTABM_CACHENONAPPLY");
        if (StringUtils.isNotEmpty(nonQtApplyCacheBase64)) {
            caches = SerializationUtils.deSerializeFromBase64(nonQtApplyCacheBase64);
        }
        return caches;
    }

    /**
     * 转换休假明细
     */
    @Deprecated
    public static List<VaDetailPreviewVo> transFormDetailList(DynamicObjectCollection subRowObjs) {
        return transFormDetailList(subRowObjs, BaseSetTimeBreastDayTypeEnum.CUSTOM.id);
    }

    /**
     * Turns flat detail rows into one preview VO per calendar day, summing each day's hours and
     * days. An empty collection gives an empty list, and a null collection gives the shared
     * immutable empty list.
     */
    private static List<VaDetailPreviewVo> transFormDetailList(DynamicObjectCollection subRowObjs, long specialVaMethodId) {
        if (Objects.isNull(subRowObjs)) {
            return Collections.emptyList();
        }
        List<VaDetailPreviewVo> detailPreviewVos = new ArrayList<>(subRowObjs.size());
        //根据录入方式区分使用不同的日期字段
        String dateField = BaseSetTimeBreastDayTypeEnum.CUSTOM.id == specialVaMethodId ? "vaentrystarttime" : "vaentrydate";
        // Rows are bucketed by the start of their day. For example, rows at 09:00 with 2.5 hours
        // and at 14:00 with 1.25 hours on the same date become one VO with 3.75 hours. groupingBy
        // returns a HashMap, so the order of days is lost here and restored by the sort below.
        Map<Date, List<DynamicObject>> rowObjDateMap = subRowObjs.stream().collect(Collectors.groupingBy(rowObj -> WTCDateUtils.getDayBegin(rowObj.getDate(dateField))));
        rowObjDateMap.forEach((date, rowObjs) -> {
            List<VaDetailItemPreviewVo> itemVos = new ArrayList<>(10);
            long dateTypeId = 0;
            BigDecimal applyTimeDay = BigDecimal.ZERO;
            BigDecimal applyTimeHour = BigDecimal.ZERO;
            String unit = null;
            for (DynamicObject rowObj : rowObjs) {
                VaDetailItemPreviewVo itemVo = parseSubObjToItemVO(rowObj);
                itemVos.add(itemVo);
                // Date type and unit are overwritten on each pass, so the day VO ends up with the
                // values of the last row in its group.
                dateTypeId = itemVo.getDateTypeId();
                applyTimeDay = applyTimeDay.add(itemVo.getApplyTimeDay());
                applyTimeHour = applyTimeHour.add(itemVo.getApplyTimeHour());
                unit = itemVo.getUnit();
            }
            // Totals are rounded to two places half-up, so a summed 0.125 hours is shown as 0.13.
            VaDetailPreviewVo vo = new VaDetailPreviewVo().setDate(date).setApplyTimeDay(applyTimeDay.setScale(2, RoundingMode.HALF_UP))
                    .setApplyTimeHour(applyTimeHour.setScale(2, RoundingMode.HALF_UP))
                    .setDateType(dateTypeId).setUnit(unit).setItemVos(itemVos);
            detailPreviewVos.add(vo);

        });
        // Sorting by date restores chronological order after the hash grouping above, which is the
        // order the sub-forms receive.
        detailPreviewVos.sort(Comparator.comparing(VaDetailPreviewVo::getDate));
        return detailPreviewVos;
    }

    /**
     * Copies one "vadetailentry" row into an item VO field by field. It is the inverse of
     * fillSubEntry, which writes the same eight fields back.
     */
    private static VaDetailItemPreviewVo parseSubObjToItemVO(DynamicObject subRowObj) {
        VaDetailItemPreviewVo itemVo = new VaDetailItemPreviewVo();
        itemVo.setDate(subRowObj.getDate("vaentrydate"))
                .setStartTime(subRowObj.getDate("vaentrystarttime"))
                .setEndTime(subRowObj.getDate("vaentryendtime"))
                .setDateTypeId(subRowObj.getLong("vaentrydatetype.id"))
                .setApplyTimeHour(subRowObj.getBigDecimal("vaentryapplytimehour"))
                .setApplyTimeDay(subRowObj.getBigDecimal("vaentryapplytimeday"))
                .setUnit(subRowObj.getString("vaentryunit"))
                .setRowSeq(subRowObj.getInt("vaentryseq"));
        return itemVo;
    }

    /**
     * Only the current row index travels, as "ROWINDEX", to the view-only detail form; no VO is
     * serialized for it.
     */
    public static void showVaDetailPage(IFormView view) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("wtabm_vainfodetail");
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);

        formShowParameter.setStatus(OperationStatus.VIEW);
        Map<String, Object> params = new HashMap<>(16);
        int rowIndex = view.getModel().getEntryCurrentRowIndex("entryentity");
        params.put("ROWINDEX", rowIndex);
        formShowParameter.setCustomParams(params);
        view.showForm(formShowParameter);
    }

    /**
     * @Description 加载考勤政策
     * @Param view
     * @Return void
     **/
    public static void loadAttPolicy(IFormView view) {

        IDataModel model = view.getModel();
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        long fileBoId = model.getDataEntity().getLong("attfile.id");

        // Without an attendance file or without rows there is no type to look up, so the editor is
        // hidden and the placeholder "lackpageflex" is shown.
        if (fileBoId == 0 || CollectionUtils.isEmpty(entryEntity)) {
            view.setVisible(Boolean.FALSE, "richtexteditorap");
            view.setVisible(Boolean.TRUE, "lackpageflex");
            return;
        }

        //获取当前人可请的休假类型
        Collection<VaTypeSelectVo> vaTypeSelectVos = getVaTypes(fileBoId, view.getEntityId(), BillCommonService.getInstance().getAuthAppIdForFormPlugin(view));

        view.setVisible(Boolean.TRUE, "attachmentpanel");
        // The system parameter picks between showing only the last row's type and showing every
        // row's type.
        boolean systemDesc = BillSystemParamService.systemDesc();

        Set<DynamicObject> vaTypeList = new HashSet<>(16);
        //未开启时只取最后一行的休假类型，开启时取所有休假类型的考勤政策
        if (!systemDesc) {
            vaTypeList.add(entryEntity.get(entryEntity.size() - 1).getDynamicObject("entryvacationtype"));
        } else {
            vaTypeList.addAll(entryEntity.stream().map(entity -> entity.getDynamicObject("entryvacationtype")).collect(Collectors.toList()));
        }

        // Indexes the chosen types by id. Duplicate ids keep the first object, so two rows of the
        // same type produce one policy section.
        Map<Long, DynamicObject> vaTypeMap = vaTypeList.stream().collect(Collectors.toMap(vaTypeDyn -> vaTypeDyn.getLong("id"), vaTypeDyn -> vaTypeDyn, (v1, v2) -> v1));

        //取得当前申请人所选的休假类型下对应的考勤政策
        Map<Long, Long> vaTypePolicyMaps = vaTypeSelectVos.stream().filter(vaTypeSelectVo -> vaTypeMap.containsKey(vaTypeSelectVo.getVaTypeId())).collect(Collectors.toMap(VaTypeSelectVo::getVaTypeId, VaTypeSelectVo::getAttpolicyId));
        // Loads every referenced policy in one call, using the distinct policy ids gathered from
        // the applicable types.
        DynamicObject[] attPolicyArr = ATTPOLICY_SERVICE.loadDynamicObjectArray(vaTypePolicyMaps.values().toArray(new Long[vaTypePolicyMaps.size()]));
        Map<Long, DynamicObject> policyMap = Arrays.stream(attPolicyArr).collect(Collectors.toMap(policy -> policy.getLong("id"), policy -> policy, (p1, p2) -> p1));

        Container attPolicyFlex = view.getControl("attpolicyflex");
        // The policy panel is expanded first and collapsed again only when no policy record came
        // back.
        attPolicyFlex.setCollapse(false);
        //考勤政策为空,折叠考勤政策并显示缺省页
        if (MapUtils.isEmpty(policyMap)) {
            attPolicyFlex.setCollapse(true);
            view.setVisible(Boolean.FALSE, "richtexteditorap");
            view.setVisible(Boolean.TRUE, "lackpageflex");
            return;
        }
        view.setVisible(Boolean.TRUE, "richtexteditorap");
        view.setVisible(Boolean.FALSE, "lackpageflex");


        // index counts the sections already written, so the dashed rule goes between sections and
        // never before the first one.
        int index = 0;
        StringBuilder builder = new StringBuilder();
        //循环所有的休假形态类型
        for (DynamicObject vaType : vaTypeList) {
            String vaTypeName = vaType.getLocaleString("name").getLocaleValue();
            // A row type that is not among the applicable types has no entry in vaTypePolicyMaps;
            // the lookup then asks policyMap for a null key, gets null and skips the type.
            DynamicObject policyDyn = policyMap.get(vaTypePolicyMaps.get(vaType.getLong("id")));
            if (policyDyn == null) {
                continue;
            }
            String content = policyDyn.getString("content");
            if (index != 0) {
                builder.append("<hr style=\"border-style: dashed;\">");
            }
            index++;
            builder.append("<b style=\"line-height:40px;font-size:14px;color:#212121\">");
            builder.append(vaTypeName);
            builder.append(":</b>");
            // Every paragraph of the stored policy HTML is restyled to 12px grey text beneath the
            // 14px bold type name.
            content = content.replace("<p>", "<p style=\"line-height:20px;font-size:12px;color:#666666\">");
            builder.append(content);
        }
        RichTextEditor richTextEditor = view.getControl("richtexteditorap");
        richTextEditor.setText(builder.toString());
    }

    /**
     * @Description 新增快速申请行
     * @Param view
     * @Param vaInfoVo 页面传入的休假信息vo
     * @Return void
     **/
    public static void addEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        // Appends a row, fills it through setValue, then assigns a fresh global long id so the new
        // row carries a primary key before the bill is saved.
        int rowIndex = view.getModel().createNewEntryRow("entryentity");
        setValue(view, vaInfoVo, rowIndex);
        DynamicObject dynamicObject = view.getModel().getEntryEntity("entryentity").get(rowIndex);
        dynamicObject.set("id", DB.genGlobalLongId());
    }

    /**
     * @Description 修改快速申请行
     * @Param view
     * @Param vaInfoVo 页面传入的休假信息vo
     **/
    public static void modifyEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        // Writes into the row whose index the VO brought back, which showEditPage set from the
        // selected row.
        int rowIndex = vaInfoVo.getRowIndex();
        setValue(view, vaInfoVo, rowIndex);
    }

    /**
     * @Description 新增或修改单页申请行
     * @Param view
     * @Param vaInfoVo 页面传入的休假信息vo
     **/
    public static void addOrModifySingleEntryRow(IFormView view, VaInfoVo vaInfoVo) {
        // The single page always works on one row: if none exists yet, it is created with a global
        // id; otherwise the row at the VO's index is overwritten, which is 0 when opened by
        // showSinglePageInContainer.
        int rowIndex = vaInfoVo.getRowIndex();
        DynamicObjectCollection dynamicObjectCollection = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        if (WTCCollections.isEmpty(dynamicObjectCollection)) {
            rowIndex = view.getModel().createNewEntryRow("entryentity");
            DynamicObject dynamicObject = view.getModel().getEntryEntity("entryentity").get(rowIndex);
            dynamicObject.set("id", DB.genGlobalLongId());
        }
        setValue(view, vaInfoVo, rowIndex);
    }

    /** 
     * @Description 将值设置回单据
     * @Return void 
     **/ 
    private static void setValue(IFormView view, VaInfoVo vaInfoVo, int rowIndex) {
        LOG.info("设置休假信息开始，vaInfoVo:{}", vaInfoVo);
        view.getModel().setValue("entryvacationtype", vaInfoVo.getVacationType(), rowIndex);
        view.getModel().setValue("entryunit", vaInfoVo.getUnit(), rowIndex);
        // "entryapplytime" shows days when the unit is the DATE code and hours for any other unit.
        if (HRStringUtils.equals(vaInfoVo.getUnit(), BaseSetTimeUnitEnum.DATE.code)) {
            view.getModel().setValue("entryapplytime", vaInfoVo.getEntryVaTimeDay(), rowIndex);
        } else {
            view.getModel().setValue("entryapplytime", vaInfoVo.getEntryVaTimeHour(), rowIndex);
        }
        view.getModel().setValue("entryreason", vaInfoVo.getEntryReason(), rowIndex);
        view.getModel().setValue("entrystartmethod", String.valueOf(vaInfoVo.getStartMethod()), rowIndex);
        view.getModel().setValue("entryendmethod", String.valueOf(vaInfoVo.getEndMethod()), rowIndex);
        view.getModel().setValue("entryvatimeday", vaInfoVo.getEntryVaTimeDay(), rowIndex);
        view.getModel().setValue("entryvatimehour", vaInfoVo.getEntryVaTimeHour(), rowIndex);
        view.getModel().setValue("entryvalidtimehour", vaInfoVo.getEntryValidTimeHour(), rowIndex);
        view.getModel().setValue("entryvalidtimeday", vaInfoVo.getEntryValidTimeDay(), rowIndex);
        view.getModel().setValue("entrystartdate", vaInfoVo.getStartDate(), rowIndex);
        view.getModel().setValue("entryenddate", vaInfoVo.getEndDate(), rowIndex);
        view.getModel().setValue("entryunit", vaInfoVo.getUnit(), rowIndex);
        view.getModel().setValue("owndate", vaInfoVo.getOwnDate(), rowIndex);
        view.getModel().setValue("entryparentid", vaInfoVo.getEntryParentId(), rowIndex);
        view.getModel().setValue("isdisposable", vaInfoVo.getDisposable(), rowIndex);

        // The start method alone picks the branch for both texts. DAY formats dates only, CUSTOM
        // formats date and time, and any other value labels each end as first or second half-day
        // according to that end's own method.
        String startstr, endstr;
        if (StringUtils.equals(vaInfoVo.getStartMethod(), WtcTimeRangeBtnTypeEnum.DAY.value)) {
            startstr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate());
            endstr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate());
        } else if (StringUtils.equals(vaInfoVo.getStartMethod(), WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            startstr = WTCInteDateUtil.formatBySysTzAndUserFmt(vaInfoVo.getStartDate());
            endstr = WTCInteDateUtil.formatBySysTzAndUserFmt(vaInfoVo.getEndDate());
        } else {
            if (StringUtils.equals(vaInfoVo.getStartMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                startstr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE), WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate()));
            } else {
                startstr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE), WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getStartDate()));
            }

            if (StringUtils.equals(vaInfoVo.getEndMethod(), WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
                endstr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE), WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate()));
            } else {
                endstr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE), WTCInteDateUtil.formatDateBySysTzAndUserFmt(vaInfoVo.getEndDate()));
            }
        }
        view.getModel().setValue("entrystarttimetext", startstr, rowIndex);
        view.getModel().setValue("entryendtimetext", endstr, rowIndex);

        view.getModel().setValue("specialvatype", vaInfoVo.getSpecialVaType(), rowIndex);
        // A method id of 0 means none, so the base-data field is set to null instead of being
        // pointed at id 0.
        if (vaInfoVo.getSpecialVaMethod() == 0L) {
            view.getModel().setValue("specialvamethod", null, rowIndex);
        } else {
            view.getModel().setValue("specialvamethod", vaInfoVo.getSpecialVaMethod(), rowIndex);
        }
        view.getModel().setValue("specialextjson", vaInfoVo.getVaLactationTimeStorageJson(), rowIndex);

        // The detail entries are rebuilt on the row taken from getDataEntity(true), which replaces
        // whatever day rows it had before.
        DynamicObjectCollection entryEntities = view.getModel().getDataEntity(true).getDynamicObjectCollection("entryentity");
        DynamicObject row = entryEntities.get(rowIndex);
        generateVaDetails(vaInfoVo, row);

        // The extension point runs only when the sub-form sent back its own serialized
        // DynamicObject, and that object is passed to every plugin registered for
        // VaInfoExpService.
        String dynamicObjectBase64 = vaInfoVo.getDynamicObjectBase64();
        if (StringUtils.isNotEmpty(dynamicObjectBase64)) {
            LOG.info("【二开埋点】休假信息扩展调用开始.");
            DynamicObject vaInfoDyn = SerializationUtils.deSerializeFromBase64(dynamicObjectBase64);
            VaInfoCallBackParam callBackParam = new VaInfoCallBackParam(vaInfoVo.getRowIndex(), vaInfoDyn, view);
            WTCPluginProxy<VaInfoExpService> hrPluginProxy = WTCPluginProxyFactory.create(VaInfoExpService.class, "kd.sdk.wtc.wtabm.business.va.VaInfoExpService");
            hrPluginProxy.invokeReplace(hrPlugin -> {
                LOG.info("【二开埋点】休假信息扩展方法调用开始,调用扩展类：{}", hrPlugin.getClass().getName());
                hrPlugin.onCallBackVaInfo(callBackParam);
            });
        }
        // After the extension has run, the same Base64 is deserialized again and its fields are
        // written into the row at the VO's row index.
        if (StringUtils.isNoneEmpty(vaInfoVo.getDynamicObjectBase64())) {
            DynamicObject childPageDynamicObj = SerializationUtils.deSerializeFromBase64(vaInfoVo.getDynamicObjectBase64());
            if (childPageDynamicObj != null) {
                BillCommonService.writeInfo2Model(childPageDynamicObj, view.getModel().getEntryRowEntity("entryentity", vaInfoVo.getRowIndex()));
            }
        }

        //设置完值后更新缓存
        view.getModel().updateCache();
    }

    /**
     * Formats with fixed "yyyy-MM-dd" and "yyyy-MM-dd HH:mm" patterns instead of the user's format
     * used elsewhere. Any method other than DAY, CUSTOM or HALF_UP, null included, gets the
     * second-half-day label.
     */
    public String getEntryDateStr(Date dateTime, String vaMethod) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateStr;
        if (StringUtils.equals(vaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            dateStr = simpleDateFormat.format(dateTime);
        } else if (StringUtils.equals(vaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            dateStr = dateTimeFormat.format(dateTime);
        } else if (StringUtils.equals(vaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value)) {
            dateStr = String.format(ResManager.loadKDString("%1$s上半天", "VaInfoEdit_05", SYSTEM_TYPE), simpleDateFormat.format(dateTime));
        } else {
            dateStr = String.format(ResManager.loadKDString("%1$s下半天", "VaInfoEdit_06", SYSTEM_TYPE), simpleDateFormat.format(dateTime));
        }
        return dateStr;
    }

    /**
     * Clears the row's "vadetailentry" and re-adds one sub-row per item of every day VO. An empty
     * or null detail list leaves the collection empty, and dateTypeMap makes each distinct
     * date-type id load only once per call; for example, five items of the same type cause one
     * load.
     */
    public static void generateVaDetails(VaInfoVo vaInfoVo, DynamicObject entryentity) {
        DynamicObjectCollection dynamicObjectCollection = entryentity.getDynamicObjectCollection("vadetailentry");
        dynamicObjectCollection.clear();
        List<VaDetailPreviewVo> detailList = vaInfoVo.getDetailList();
        Map<Long, DynamicObject> dateTypeMap = new HashMap<>(16);
        if (!CollectionUtils.isEmpty(detailList)) {
            for (VaDetailPreviewVo previewVo : detailList) {
                List<VaDetailItemPreviewVo> itemVos = previewVo.getItemVos();
                for (VaDetailItemPreviewVo itemVo : itemVos) {
                    DynamicObject dateType = getDateType(dateTypeMap, itemVo.getDateTypeId());
                    fillSubEntry(dynamicObjectCollection, itemVo, dateType);
                }
            }
        }
    }

    /**
     * Loads a "wtbd_datetype" record on first request and caches it in the map. A null map is
     * replaced by a local one, so nothing is cached across calls, and a failed load caches and
     * returns null.
     */
    private static DynamicObject getDateType(Map<Long, DynamicObject> dyMap, long dateTypeId) {
        if (dyMap == null) {
            dyMap = new HashMap<>(16);
        }
        if (!dyMap.containsKey(dateTypeId)) {
            HRBaseServiceHelper dateTypeService = new HRBaseServiceHelper("wtbd_datetype");
            DynamicObject dynamicObject = dateTypeService.loadSingle(dateTypeId);
            dyMap.put(dateTypeId, dynamicObject);
        }
        return dyMap.get(dateTypeId);
    }

    /**
     * Appends one sub-row and copies the item's date, times, date type, day and hour amounts, unit
     * and sequence into it.
     */
    public static void fillSubEntry(DynamicObjectCollection dynamicObjectCollection, VaDetailItemPreviewVo itemVo, DynamicObject dateType) {
        DynamicObject dynamicObject = dynamicObjectCollection.addNew();
        dynamicObject.set("vaentrydate", itemVo.getDate());
        dynamicObject.set("vaentrystarttime", itemVo.getStartTime());
        dynamicObject.set("vaentryendtime", itemVo.getEndTime());
        dynamicObject.set("vaentrydatetype", dateType);
        dynamicObject.set("vaentryapplytimeday", itemVo.getApplyTimeDay());
        dynamicObject.set("vaentryapplytimehour", itemVo.getApplyTimeHour());
        dynamicObject.set("vaentryunit", itemVo.getUnit());
        dynamicObject.set("vaentryseq", itemVo.getRowSeq());
    }

    /**
     * Expects the field to still hold the JSON written for it, and replaces that JSON with display
     * text; a blank field is left unchanged. The start side shows the earliest start time and the
     * end side the latest end time, for example "<date> " followed by the half-day label when the
     * method is HALF_UP.
     */
    public static void setDateStr(DynamicObject row, boolean isStartDate) {
        String json = row.getString(isStartDate ? "startdatestr" : "enddatestr");
        if (StringUtils.isBlank(json)) {
            return;
        }
        // The same JSON is parsed into both VO types, and only the one matching isStartDate is
        // read afterwards.
        StartTimeVo startTimeVo = JSON.parseObject(json, StartTimeVo.class);
        EndTimeVo endTimeVo = JSON.parseObject(json, EndTimeVo.class);
        String vaMethod = isStartDate ? startTimeVo.getStartVaMethod() : endTimeVo.getEndVaMethod();
        Date date = isStartDate ? startTimeVo.getMinStartDateTime() : endTimeVo.getMaxEndDateTime();
        String dateStr;
        if (HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(date);
        } else if (HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            Date actualDate = isStartDate ? startTimeVo.getMinStartDateTime() : endTimeVo.getMaxEndDateTime();
            dateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(actualDate);
        } else {
            String vaMethodStr = HRStringUtils.equalsIgnoreCase(vaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(date) + " " + vaMethodStr;
        }
        row.set(isStartDate ? "startdatestr" : "enddatestr", dateStr);
    }

    /**
     * Saved bills only: a null or zero primary key means the bill has no stored rows to reformat.
     * The cast expects a Long key.
     */
    public void setEntryEntity(IFormView view) {
        DynamicObject dynamicObject = view.getModel().getDataEntity(true);
        DynamicObjectCollection collection = dynamicObject.getDynamicObjectCollection("entryentity");
        if (dynamicObject.getPkValue() == null || (Long) dynamicObject.getPkValue() == 0) {
            return;
        }
        displayEntryEntityFieldInfo(collection);
    }

    /**
     * Recomputes each row's start and end display texts from the stored dates and methods, then
     * fills "entryapplytime" and "entryvatime" from the day or hour fields according to the row
     * unit.
     */
    private static void displayEntryEntityFieldInfo(DynamicObjectCollection collection) {
        for (DynamicObject row : collection) {
            Date entryStartDate = row.getDate("entrystartdate");
            Date entryEndDate = row.getDate("entryenddate");
            String startDateStr;
            String endDateStr;
            if (HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.DAY.value)) {
                startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate);
                endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate);
            } else if (HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
                startDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(entryStartDate);
                endDateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(entryEndDate);
            } else {
                String startMethodStr = HRStringUtils.equalsIgnoreCase(row.getString("entrystartmethod"), WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
                String endMethodStr = HRStringUtils.equalsIgnoreCase(row.getString("entryendmethod"), WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
                startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate) + " " + startMethodStr;
                endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate) + " " + endMethodStr;
            }
            row.set("entrystarttimetext", startDateStr);
            row.set("entryendtimetext", endDateStr);
            String entryUnit = row.getString("entryunit");
            // With the DATE unit, requested time comes from "entryvatimeday" and effective time
            // from "entryvalidtimeday"; otherwise the hour fields are used.
            row.set("entryapplytime", StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, entryUnit) ? row.get("entryvatimeday") : row.get("entryvatimehour"));
            row.set("entryvatime", StringUtils.equals(BaseSetTimeUnitEnum.DATE.code, entryUnit) ? row.get("entryvalidtimeday") : row.get("entryvalidtimehour"));
        }
    }

    /**
     * Returns one end's display text for a row. As in setValue, the start method picks DAY or
     * CUSTOM formatting for both ends, and only the half-day branch looks at the end method.
     */
    public static String getDateStr(DynamicObject row, boolean isStartDate) {
        String entryStartVaMethod = row.getString("entrystartmethod");
        String entryEndVaMethod = row.getString("entryendmethod");

        Date entryStartDate = row.getDate("entrystartdate");
        Date entryEndDate = row.getDate("entryenddate");
        String dateStr;
        if (HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.DAY.value)) {
            dateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(isStartDate ? entryStartDate : entryEndDate);
        } else if (HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.CUSTOM.value)) {
            dateStr = WTCInteDateUtil.formatBySysTzAndUserFmt(isStartDate ? entryStartDate : entryEndDate);
        } else {
            String vaStartMethodStr = HRStringUtils.equalsIgnoreCase(entryStartVaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            String vaEndMethodStr = HRStringUtils.equalsIgnoreCase(entryEndVaMethod, WtcTimeRangeBtnTypeEnum.HALF_UP.value) ? ResManager.loadKDString("上半天", "VaApplyService_05", SYSTEM_TYPE) : ResManager.loadKDString("下半天", "VaApplyService_06", SYSTEM_TYPE);
            String startDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryStartDate) + " " + vaStartMethodStr;
            String endDateStr = WTCInteDateUtil.formatDateBySysTzAndUserFmt(entryEndDate) + " " + vaEndMethodStr;
            dateStr = isStartDate ? startDateStr : endDateStr;
        }
        return dateStr;
    }

    /**
     * Groups rows by vacation type id and writes a one-line total per type into the "sumstr"
     * label; with no rows the label is cleared. The groups sit in a HashMap, so the order of types
     * in the text is not the row order.
     */
    public static void summaryVaTypeTime(IFormView view) {
        IDataModel model = view.getModel();
        DynamicObjectCollection collection = model.getEntryEntity("entryentity");
        if (CollectionUtils.isEmpty(collection)) {
            Label label = view.getControl("sumstr");
            label.setText(null);
            return;
        }
        Map<Long, List<SummaryVaTypeVo>> map = new HashMap<>(16);
        for (DynamicObject row : collection) {
            long vaTypeId = row.getLong("entryvacationtype.id");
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
        String text = buildSumStr(map.values());

        Label label = view.getControl("sumstr");
        label.setText(text);
    }

    private static SummaryVaTypeVo setSummaryVaTypeVo(String vaTypeName, DynamicObject row) {
        SummaryVaTypeVo summaryVaTypeVo = new SummaryVaTypeVo();
        summaryVaTypeVo.setVaTypeName(vaTypeName);
        String unit = row.getString("entryunit");
        summaryVaTypeVo.setUnit(unit);
        summaryVaTypeVo.setDay(row.getBigDecimal("entryvatimeday"));
        summaryVaTypeVo.setHour(row.getBigDecimal("entryvatimehour"));
        return summaryVaTypeVo;
    }

    /**
     * Builds text such as "A共1.50<day unit>, B共3.00<hour unit> " from the grouped totals. The last
     * comma is removed but its following space stays. values must not be empty: with no comma,
     * lastIndexOf returns -1 and deleteCharAt throws.
     */
    public static String buildSumStr(Collection<List<SummaryVaTypeVo>> values) {
        StringBuilder builder = new StringBuilder();
        for (List<SummaryVaTypeVo> value : values) {
            BigDecimal totalHour = BigDecimal.ZERO;
            BigDecimal totalDay = BigDecimal.ZERO;
            String maxUnit = null;
            for (SummaryVaTypeVo summaryVaTypeVo : value) {
                totalHour = totalHour.add(summaryVaTypeVo.getHour());
                totalDay = totalDay.add(summaryVaTypeVo.getDay());
                // The first row sets the unit, and later rows replace it only when they use the
                // DATE code. For example, units [hour, DATE, hour] end as DATE, so the day total
                // is printed.
                if (!HRStringUtils.isEmpty(maxUnit) && !BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(summaryVaTypeVo.getUnit())) {
                    continue;
                }
                maxUnit = summaryVaTypeVo.getUnit();
            }
            builder.append(value.get(0).getVaTypeName());
            builder.append(ResManager.loadKDString("共", "VaApplyService_07", SYSTEM_TYPE));
            if (BaseSetTimeUnitEnum.DATE.code.equalsIgnoreCase(maxUnit)) {
                builder.append(totalDay.setScale(2, RoundingMode.HALF_UP));
            } else {
                builder.append(totalHour.setScale(2, RoundingMode.HALF_UP));
            }
            builder.append(BaseSetTimeUnitEnum.getLocalName(maxUnit)).append(',').append(' ');
        }
        builder.deleteCharAt(builder.lastIndexOf(","));
        return builder.toString();
    }

    /** 
     * @Description: 处理拉起变更的情况
     * @param dynamicObject
     * @param entityId
     * @param appId
     * @return kd.wtc.wtbs.common.model.BillResponse
     **/ 
    public static BillResponse couldChange(DynamicObject dynamicObject, String entityId, String appId) {
        LOG.info("可变更校验开始， pk:{}, entityNumber:{}", dynamicObject.getPkValue(), entityId);
        //已经变更过的休假单不允许重复变更
        if (dynamicObject.getBoolean("ishavechange")) {
            return BillResponse.error("", Lists.newArrayList(BillUnifyKDStringHelper.changeRepeat(BillTypeEnum.VACATIONBILL.getBillName())));
        }
        boolean isNotLeave = dynamicObject.getBoolean("isnotleave");
        String errorMsg = ResManager.loadKDString("该休假单不允许变更。", "VaApplyService_01", SYSTEM_TYPE);
        //失效的休假单也认为不允许变更
        if (isNotLeave) {
            LOG.info("已失效假单，不允许变更.");
            return BillResponse.error(null, Collections.singletonList(errorMsg));
        }

        String applyTypeRadio = dynamicObject.getString("applytyperadio");
        //本人申请页面不可变更他人申请的单据
        if (StringUtils.equalsAny(entityId, "wtabm_vaapplyself") && StringUtils.equals(applyTypeRadio, "1")) {
            errorMsg = ResManager.loadKDString("不可在本人申请页面变更他人为我申请的单据。", "VaApplyService_02", SYSTEM_TYPE);
            return BillResponse.error(null, Collections.singletonList(errorMsg));
        }

        long attFileBoId = dynamicObject.getLong("attfile.id");
        // Builds a one-bill context so the operator resolves rules for exactly this bill and
        // attendance file.
        List<DynamicObject> dyList = Lists.newArrayList(dynamicObject);
        List<UnifyBillApplyInitInfo> info = BillCheckService.createUnifyBillApplyInfo(dyList, ApplyBillCheckEnum.VACATION);

        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId, entityId);
        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), attr);
        VaAutoOperator vaAutoOperator = new VaAutoOperator(billInfoContext);
        DynamicObjectCollection entryEntity = dynamicObject.getDynamicObjectCollection("entryentity");

        boolean couldChange = false;

        // The attendance-file permission is checked only for bills filed on another person's
        // behalf (value "1").
        boolean needCheckAttFileAuth = "1".equals(dynamicObject.getString("applytyperadio"));
        for (DynamicObject entryRow : entryEntity) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("entryRow:{}", SerializationUtils.toJsonString(entryRow));
            }
            BillEntityCheckService billEntityCommonCheckService = VaEntityCheckService.createService(attFileBoId, ApplyBillCheckEnum.VACATION, entryRow, needCheckAttFileAuth, vaAutoOperator, attr);
            DynamicObject matchRule = billEntityCommonCheckService.getMatchRule();
            if (LOG.isDebugEnabled()) {
                LOG.debug("matchRule:{}", SerializationUtils.toJsonString(matchRule));
            }
            //如果有一个满足变更条件即可认为这个假单可以变更
            if (Objects.nonNull(matchRule) && matchRule.getDynamicObject("vachangesetid") != null) {
                LOG.info("检测到分录可变更：{}，matchRule vachangesetid:{}", entryRow.getPkValue(), matchRule.getLong("vachangesetid.id"));
                couldChange = true;
                break;
            }
        }
        if (!couldChange) {
            return BillResponse.error(null, Collections.singletonList(errorMsg));
        }
        return BillResponse.success();
    }

    /**
     * Loads the bill by primary key and delegates to the DynamicObject overload above.
     */
    public static BillResponse couldChange(Object pkValue, String entityId, String appId) {
        DynamicObject dynamicObject = VaApplyServiceHelper.INSTANCE.loadSingle(pkValue);
        return couldChange(dynamicObject, entityId, appId);
    }

    /**
     * @Description: 获取当前可以申请休假的类型
     * @param  attFileBoid
     * @return 休假类型的列表
     **/
    private static List<VaTypeSelectVo> getVaTypes(long attFileBoid, String attFileF7AuthEntity, String appId) {
        UnifyBillEnum vaUnifyBillEnum = UnifyBillEnum.VA;
        //休假类型信息
        Map<Long, VaTypeSelectVo> typeRuleCollection = new HashMap<>(10);

        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        UnifyBillApplyInitInfo info = new UnifyBillApplyInitInfo(0L, attFileBoid, Collections.emptyList());

        UnifyBillInfoContext billInfoContext = new UnifyBillInfoContext(Lists.newArrayList(info), applyAttr);
        VaAutoOperator vaAutoOperator = new VaAutoOperator(billInfoContext);

        List<DynamicObject> allRule = vaAutoOperator.getAllRule(attFileBoid);
        IAttfileLimitScopeService limitScopeService = WTCAppContextHelper.getBean(AttfileLimitScopeServiceImpl.class);
        // Limit-scope data is fetched once for this file and reused for every rule entry below.
        Map<Long, AttfileLimitScope> attfileLimitScopeMap = limitScopeService.queryAttfileVersionInfo(Sets.newHashSet(attFileBoid), null);
        for (DynamicObject rule : allRule) {
            String dataStatus = rule.getString("datastatus");
            //过滤废弃数据
            if (StringUtils.equalsAny(dataStatus, HisDataStatus.SAVE.code, HisDataStatus.DELETE.code, HisDataStatus.DISCARD.code, HisDataStatus.UNKNOWN.code)) {
                continue;
            }
            for (DynamicObject ruleEntry : rule.getDynamicObjectCollection("entryentity")) {
                long vaTypeId = ruleEntry.getLong("vatype.id");
                String vaTypeNumber = ruleEntry.getString("vatype.number");
                AttfileLimitScope attfileLimitScope = attfileLimitScopeMap.get(attFileBoid);
                // Entries whose limit scope does not match this file are left out entirely, so
                // their types never reach the result.
                boolean matchLimit = limitScopeService.matchLimit(attfileLimitScope, ruleEntry.getString("limitscope"));
                if (!matchLimit) {
                    continue;
                }
                long attPolicyId = 0;
                //只需要取生效数据中的考勤政策
                if (StringUtils.equals(dataStatus, HisDataStatus.EFFECTIVE.code)) {
                    attPolicyId = ruleEntry.getLong(vaUnifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getAttPolicy() + "." + "id");
                }
                VaTypeSelectVo oldVaTypeSelectVo = typeRuleCollection.get(vaTypeId);
                //如果考勤政策有值，表示后面有生效历史数据，需要补充考勤政策
                if (Objects.nonNull(oldVaTypeSelectVo) && attPolicyId != 0) {
                    oldVaTypeSelectVo.setAttpolicyId(attPolicyId);
                    continue;
                }
                // In every other case, a new VO is built from the entry's base set and replaces
                // any earlier VO for the same type.
                DynamicObject vaBaseSet = ruleEntry.getDynamicObject(vaUnifyBillEnum.getUnifyPlanEnum().getRuleEnum().getUnifyRuleCalEntryEnum().getBaseSet());
                // The cast expects each entry to have a base set with a long primary key.
                long vaBaseSetId = (long) vaBaseSet.getPkValue();
                String unit = vaBaseSet.getString(ApplyBillBaseSetEnum.VACATION.getUnit());
                BigDecimal minApplyTime = vaBaseSet.getBigDecimal(ApplyBillBaseSetEnum.VACATION.getMinApplyTime());
                VaTypeSelectVo vaTypeSelectVo = new VaTypeSelectVo(vaTypeId, vaTypeNumber, attPolicyId, vaBaseSetId, unit, minApplyTime);
                typeRuleCollection.put(vaTypeSelectVo.getVaTypeId(), vaTypeSelectVo);
            }
        }

        // One VO per distinct type id, in the map's hash order; the public overload sorts them.
        return new ArrayList<>(typeRuleCollection.values());
    }

    /** 
     * @Description:获取假期类型信息 
     * @param  attFileBoid
     * @param  parentBillDyn 最终单据
     * @return java.util.List<kd.wtc.wtabm.common.entity.vaapply.VaTypeSelectVo> 
     **/
    @Deprecated
    public static List<VaTypeSelectVo> getVaTypes(long attFileBoid, DynamicObject parentBillDyn, long parentEntryId, String attFileF7AuthEntity) {
        return getVaTypes(attFileBoid, parentBillDyn, parentEntryId, attFileF7AuthEntity, "wtam");
    }

    /**
     * Returns the types that may be chosen for a new row or for a change of the parent row. The
     * list is filtered of nulls and sorted by type number.
     */
    public static List<VaTypeSelectVo> getVaTypes(long attFileBoid, DynamicObject parentBillDyn, long parentEntryId, String attFileF7AuthEntity, String appId) {
        //休假类型信息
        List<VaTypeSelectVo> vaTypes = VaApplyService.getVaTypes(attFileBoid, attFileF7AuthEntity, appId);
        Map<Long, VaTypeSelectVo> vaTypeMap = vaTypes.stream().collect(Collectors.toMap(VaTypeSelectVo::getVaTypeId, typeSelectVo -> typeSelectVo));
        Set<Long> enumTypeIdSet = new HashSet<>(vaTypeMap.keySet());

        // Without a parent bill or parent row this is a plain application, so every applicable
        // type is returned.
        if (parentBillDyn == null || parentEntryId == 0) {
            return vaTypes.stream().filter(Objects::nonNull).sorted(Comparator.comparing(VaTypeSelectVo::getVaTypeNumber)).collect(Collectors.toList());
        }
        boolean needCheckAttFileAuth = "1".equals(parentBillDyn.getString("applytyperadio"));
        DynamicObjectCollection dynamicObjectCollection = parentBillDyn.getDynamicObjectCollection("entryentity");
        // The cast expects entry primary keys to be long values.
        Optional<DynamicObject> firstOpt = dynamicObjectCollection.stream().filter(dataEntity -> (long) dataEntity.getPkValue() == parentEntryId).findFirst();
        DynamicObject entryRow = null;
        if (firstOpt.isPresent()) {
            entryRow = firstOpt.get();
        }
        // A parent row id that is not on the parent bill is treated as an error, not as an empty
        // list.
        if (entryRow == null) {
            LOG.warn("根据parentEntryId没获取到相关信息：parentBillDynId:{}.parentEntryId:{}", parentBillDyn.getPkValue(), parentEntryId);
            throw new KDBizException(VaKDStringHelper.queryVaTypeFail());
        }
        long parentEntryVaType = entryRow.getLong("entryvacationtype.id");

        UnifyBillApplyAttr attr = new UnifyBillApplyAttr(appId, attFileF7AuthEntity);
        // Resolves the change set that applies to the parent row, which controls the type list
        // below.
        BillEntityCheckService billEntityCheckService = VaEntityCheckService.createService(attFileBoid, ApplyBillCheckEnum.VACATION, entryRow, needCheckAttFileAuth, attr);
        DynamicObject matchChangeSet = billEntityCheckService.getMatchChangeSet();
        VaTypeSelectVo vaTypeSelectVo = vaTypeMap.get(parentEntryVaType);

        //匹配不到分录对应的可变更套，默认取分录的休假类型id
        if (matchChangeSet == null) {
            vaTypes.clear();
            //分录的休假类型不在可申请类型中，则不返回
            if (vaTypeSelectVo != null) {
                vaTypes.add(vaTypeMap.get(parentEntryVaType));
            }
        } else {
            // With a change set that does not restrict types, vaTypes stays as the full applicable
            // list.
            boolean limit = matchChangeSet.getBoolean("iscloudchangetype");
            //限定可变更的假期类型时取配置的值
            if (limit) {
                //清空所有的类型并重新装载
                vaTypes.clear();
                DynamicObjectCollection vaChangeTypes = matchChangeSet.getDynamicObjectCollection("entryentity");
                // Example: applicable {1,2,3}, configured {2,5}, original type 3; adding 3 and
                // intersecting gives {2,3}, so 5 is dropped for not being applicable to this file.
                Set<Long> changeTypeIds = new HashSet<>();
                if (!CollectionUtils.isEmpty(vaChangeTypes)) {
                    changeTypeIds = vaChangeTypes.stream().map(changeType -> changeType.getLong("votypenumber.id")).collect(Collectors.toSet());
                }
                //变更时候需要把原假期类型加上去
                changeTypeIds.add(parentEntryVaType);
                //取交集
                enumTypeIdSet.retainAll(changeTypeIds);
                for (Long vaTypeId : enumTypeIdSet) {
                    vaTypes.add(vaTypeMap.get(vaTypeId));
                }
            }
        }
        //过滤为空的并重新给List赋值按假期类型编码升序
        vaTypes = vaTypes.stream().filter(Objects::nonNull).sorted(Comparator.comparing(VaTypeSelectVo::getVaTypeNumber)).collect(Collectors.toList());
        return vaTypes;
    }

    /** 
     * @Description: 获取移动端可变更的假期类型
     * @param  parentBillDyn
     * @return java.util.List<kd.bos.form.field.ComboItem> 
     **/ 
    public static List<ComboItem> createComboItems(DynamicObject parentBillDyn) {
        DynamicObjectCollection billEntries = parentBillDyn.getDynamicObjectCollection("entryentity");

        //按假期类型分组，留取某个假期下日期最新的行记录
        Map<Long, DynamicObject> entryMap = billEntries.stream().collect(Collectors.toMap(entry -> entry.getLong("entryvacationtype.id"),
                entry -> entry, (e1, e2) -> {
                    Date startDate1 = e1.getDate("entrystartdate");
                    Date startDate2 = e2.getDate("entrystartdate");
                    return startDate1.after(startDate2) ? e1 : e2;
                }));
        Collection<DynamicObject> entries = entryMap.values();
        ArrayList<ComboItem> appInfos = new ArrayList<>(entries.size());

        entries.forEach(entry -> {
            String nameStr = entry.getLocaleString("entryvacationtype.name").getLocaleValue();
            String suffix = ResManager.loadKDString("变更校验", "VaApplyMobileService_0", SYSTEM_TYPE);
            LocaleString name = new LocaleString(nameStr + suffix);
            String value = String.valueOf(entry.getLong("id"));
            appInfos.add(new ComboItem(name, value));
        });
        return appInfos;
    }

    /** 
     * @Description : 打开生成变更申请单页面
     * @param pk
     * @param view
     * @return void 
     **/ 
    public static void showUpdateForm(Long pk, IFormView view) {
        // Same as the three-argument form with no close callback.
        showUpdateForm(pk, view, null);
    }

    /**
     * @param pk
     * @param view
     * @param closeCallBack
     * @return void
     **/
    public static void showUpdateForm(Long pk, IFormView view, CloseCallBack closeCallBack) {
        // Loads the bill through the helper bean and opens its change form.
        VaApplyServiceHelper vaApplyServiceHelper = WTCAppContextHelper.getBean(VaApplyServiceHelper.class);
        DynamicObject billDyn = vaApplyServiceHelper.loadSingle(pk);
        showUpdateForm(billDyn, view, closeCallBack);
    }

    /**
     * @param billDyn 父单对象
     * @param view
     * @param closeCallBack
     * @return void
     **/
    public static void showUpdateForm(DynamicObject billDyn, IFormView view, CloseCallBack closeCallBack) {
        long personId = billDyn.getLong("personid.id");
        String applyTypeRadio = billDyn.getString("applytyperadio");
        Long userId = BillUnifyService.getUserId();
        // When there is no current user or the user is not the bill's person, the radio value is
        // forced to "1". A bill changed by someone other than its person therefore opens the
        // "wtabm_vaupdate" form.
        if (userId == null || userId != personId) {
            applyTypeRadio = "1";
        }
        BillShowParameter billShowParameter = new BillShowParameter();
        if ("0".equals(applyTypeRadio)) {
            billShowParameter.setFormId("wtabm_vaupdateself");
        } else {
            billShowParameter.setFormId("wtabm_vaupdate");
        }
        billShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        billShowParameter.setStatus(OperationStatus.ADDNEW);
        DynamicObject attFileF7 = billDyn.getDynamicObject("attfilebasef7");
        if (Objects.nonNull(attFileF7)) {
            billShowParameter.setCustomParam("attfilebasef7", attFileF7.getPkValue());
        }
        billShowParameter.setCustomParam("applytyperadio", billDyn.get("applytyperadio"));
        billShowParameter.setCustomParam("parentid", billDyn.getLong("id"));
        billShowParameter.setCustomParam("personid", personId);
        // The value sent here is the adjusted one from above, so the change form matches the form
        // id chosen.
        billShowParameter.setCustomParam("applytyperadio", applyTypeRadio);
        // Carries the current form's "billopenfrom" parameter over to the change form unchanged.
        billShowParameter.setCustomParam("billopenfrom", view.getFormShowParameter().getCustomParam("billopenfrom"));
        if (closeCallBack != null) {
            billShowParameter.setCloseCallBack(closeCallBack);
        }
        view.showForm(billShowParameter);
    }

    /** 
     * @Description : 获取当前formId
     * @param billDyn
     * @return java.lang.String 
     **/ 
    public String getFormId(DynamicObject billDyn) {
        boolean isChange = billDyn.getBoolean("ischange");
        String applyTypeRadio = billDyn.getString("applytyperadio");
        String formId = null;
        if (StringUtils.equals(applyTypeRadio, "0")) {
            formId = isChange ? "wtabm_vaupdateself" : "wtabm_vaapplyself";

        } else {
            formId = isChange ? "wtabm_vaupdate" : "wtabm_vaapply";

        }
        return formId;
    }

    /**
     * Writes the VO straight into a row DynamicObject without going through a form model, loading
     * the vacation type record. "specialvamethod" is set only for a non-zero id and is otherwise
     * left as it was, whereas setValue clears it.
     */
    public static void genEntryEntities(VaInfoVo vaInfoVo, DynamicObject entry) {
        HRBaseServiceHelper vatypeHelper = new HRBaseServiceHelper("wtbd_vacationtype");
        entry.set("entryvacationtype", vatypeHelper.loadSingle(vaInfoVo.getVacationType()));
        entry.set("id", vaInfoVo.getId());
        entry.set("entryunit", vaInfoVo.getUnit());
        entry.set("entryreason", vaInfoVo.getEntryReason());
        entry.set("entrystartmethod", String.valueOf(vaInfoVo.getStartMethod()));
        entry.set("entryendmethod", String.valueOf(vaInfoVo.getEndMethod()));
        entry.set("entryvatimeday", vaInfoVo.getEntryVaTimeDay());
        entry.set("entryvatimehour", vaInfoVo.getEntryVaTimeHour());
        entry.set("entryvalidtimehour", vaInfoVo.getEntryValidTimeHour());
        entry.set("entryvalidtimeday", vaInfoVo.getEntryValidTimeDay());
        entry.set("entrystartdate", vaInfoVo.getStartDate());
        entry.set("entryenddate", vaInfoVo.getEndDate());
        entry.set("entryunit", vaInfoVo.getUnit());
        entry.set("owndate", vaInfoVo.getOwnDate());
        entry.set("entryparentid", vaInfoVo.getEntryParentId());
        entry.set("specialvatype", vaInfoVo.getSpecialVaType());
        entry.set("isdisposable", vaInfoVo.getDisposable());
        if (vaInfoVo.getSpecialVaMethod() != 0) {
            HRBaseServiceHelper breastTypeHelper = new HRBaseServiceHelper("wtbd_breastdaytype");
            entry.set("specialvamethod", breastTypeHelper.loadSingle(vaInfoVo.getSpecialVaMethod()));
        }
        entry.set("specialextjson", vaInfoVo.getVaLactationTimeStorageJson());
        generateVaDetails(vaInfoVo, entry);
    }

    /**
     * Recomputes "isdisposable" on every row from the rule-calculation record valid on that row's
     * version date. Rows without a type or without such a record keep their current value.
     */
    public void resetBillEntryDisposable(List<DynamicObject> billDys, VaAutoOperator vaAutoOperator) {
        for (DynamicObject billDy : billDys) {
            long attFileBoId = billDy.getLong("attfile.boid");
            DynamicObjectCollection entryEntities = billDy.getDynamicObjectCollection("entryentity");
            for (DynamicObject dyObject : entryEntities) {
                Date useVersionDate = vaAutoOperator.getUseVersionDate(dyObject, ApplyBillCheckEnum.VACATION);
                long vaTypeId = dyObject.getLong("entryvacationtype.id");
                if (vaTypeId == 0) {
                    continue;
                }
                Map<Date, DynamicObject> ruleCalDyMap = vaAutoOperator.getRuleCalDy(attFileBoId, dyObject.getDate("entrystartdate"), dyObject.getDate("entryenddate"), vaTypeId);
                DynamicObject ruleCalDy = ruleCalDyMap.get(useVersionDate);
                if (ruleCalDy == null) {
                    continue;
                }
                boolean isQuota = ruleCalDy.getBoolean("isquota");
                boolean disposable = ruleCalDy.getBoolean("isdisposable");
                // A row is one-off only when the rule is quota-based and one-off at once; for
                // example, a quota rule that is not one-off gives false.
                dyObject.set("isdisposable", isQuota && disposable);
            }
        }
    }

    /**
     * @Description 获取当前人本期考勤人员模型
     * @param attPersonId 考勤人员bid
     * @param currentAttPerson 当前考勤人员模型
     */
    public AttendPersonCurrModel parseAttendPersonCurrModel(long attPersonId, AttendPersonCurrResult currentAttPerson) {
        if (currentAttPerson == null) {
            return null;
        }
        List<AttendPersonCurrModel> attendPersonCurrModels = currentAttPerson.getAttendPersonCurrModels();
        if (CollectionUtils.isNotEmpty(attendPersonCurrModels)) {
            Map<Long, AttendPersonCurrModel> attendPersonCurrModelMap = attendPersonCurrModels.stream().collect(Collectors.toMap(attendPersonCurrModel -> {
                Person person = attendPersonCurrModel.getPerson();
                Long id = null;
                if (person != null) {
                    id = person.getBid();
                }
                return id;
            }, cur -> cur, (cur1, cur2) -> cur2));
            return attendPersonCurrModelMap.get(attPersonId);
        }
        return null;
    }

    /**
     * @Description 处理哺乳期休假，只显示哺乳假的特殊信息哺乳时长枚举和哺乳期日均哺时
     * @param view
     * @return void
     */
    public void dealBreastfeedingLeave(IFormView view) {
        DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
        boolean haveBreastfeedingLeave = false;
        for (int index = 0; index < entryEntity.size(); index++) {
            DynamicObject dynamicObject = entryEntity.get(index);
            String specialVaType = dynamicObject.getString("specialvatype");
            if (WTCStringUtils.equals(specialVaType, SpecialVaTypeEnum.LACTATION_TYPE.vaType)) {
                String specialExtJsonStr = dynamicObject.getString("specialextjson");
                VaLactationTimeStorage timeStorage = JSON.parseObject(specialExtJsonStr, VaLactationTimeStorage.class);
                BigDecimal offTimePerDay = timeStorage.getOffTimePerDay();
                // The header flag is read for each lactation row, and expired bills keep the
                // stored value without an update.
                boolean isNotLeave = (boolean) view.getModel().getValue("isnotleave");
                if (!isNotLeave) {
                    view.getModel().setValue("offtimeperday", offTimePerDay, index);
                }
                haveBreastfeedingLeave = true;
            }
        }
        view.setVisible(haveBreastfeedingLeave, "specialvamethod", "offtimeperday");
    }

    /**
     * 休假单据界面打开标准假期查看按钮
     *
     * @param formView
     */
    public void openQuotaInfoDetailForBillView(IFormView formView) {
        if (formView == null) {
            return;
        }
        IDataModel model = formView.getModel();
        DynamicObject billDyn = model.getDataEntity(true);
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());
        //复制一个新单据进行处理，避免ownDate引起使用版本出错
        DynamicObject newDy = updateOwnDateByNewDy(billDyn, applyAttr);

        int rowIndex = model.getEntryCurrentRowIndex("entryentity");
        // The selected index is applied to the copy, which expects the copy's rows to be in the
        // same order as the form's.
        DynamicObject entryDy = newDy.getDynamicObjectCollection("entryentity").get(rowIndex);
        VaApplyService service = new VaApplyService();
        service.openQuotaInfoDetail(newDy, entryDy, applyAttr, formView, ApplyBillCheckEnum.VACATION);
    }

    /**
     * @param billDyn
     * @param entryEntity
     * @param applyAttr
     * @param formView
     * @param checkEnum
     * @return void
     * @Description 打开标准定额使用查看界面
     */
    public void openQuotaInfoDetail(DynamicObject billDyn, DynamicObject entryEntity, UnifyBillApplyAttr applyAttr, IFormView formView, ApplyBillCheckEnum checkEnum) {
        if (entryEntity == null) {
            return;
        }
        if (formView == null) {
            return;
        }
        long vaTypeId = WTCDynamicObjectUtils.getBaseDataId(entryEntity, checkEnum.getType());

        long attFileBoId = WTCDynamicObjectUtils.getBaseDataId(billDyn, "attfile");
        Map<Long, Long> deductRuleVidMap = VaBaseService.getInstance().getDeductRuleVids(attFileBoId, entryEntity, vaTypeId, applyAttr, checkEnum);
        Long deductRuleVid = deductRuleVidMap.get(vaTypeId);
        LOG.info("deductRuleVid查询结果：{}, vaTypeId:{}", deductRuleVid, vaTypeId);
        if (deductRuleVid != null) {
            UsableQuotaQueryReq queryReq = new UsableQuotaQueryReq();
            queryReq.setBillType(BusinessTypeEnum.VACATION.getCode());
            queryReq.setAttFileBoId(attFileBoId);
            queryReq.setAttFileVId(billDyn.getLong("attfilebasef7.id"));
            //当前单据id
            queryReq.setId(billDyn.getLong("id"));
            //父单id
            queryReq.setParentId(billDyn.getLong("parentid"));
            queryReq.setPersonId(billDyn.getLong("personid.id"));
            queryReq.setDeductionRuleIds(Lists.newArrayList(deductRuleVid));
            queryReq.setStartDate(entryEntity.getDate(checkEnum.getStartDate()));
            queryReq.setEndDate(entryEntity.getDate(checkEnum.getEndDate()));
            // Only the first response is read, and the quota lists of all its results are merged
            // into one list before serializing.
            List<UsableQuotaQueryResp> vaQuotaInfos = VaBaseService.getInstance().getVAQuotaInfos(Lists.newArrayList(queryReq));
            if (CollectionUtils.isNotEmpty(vaQuotaInfos)) {
                UsableQuotaQueryResp usableQuotaQueryResp = vaQuotaInfos.get(0);
                List<UsableQuotaQueryResult> result = usableQuotaQueryResp.getResult();
                List<UsableQuotaInfo> quotaInfos = Lists.newArrayListWithExpectedSize(10);
                for (UsableQuotaQueryResult usableQuotaQueryResult : result) {
                    List<UsableQuotaInfo> useableQuotaInfos = usableQuotaQueryResult.getUseableQuotaInfos();
                    if (CollectionUtils.isNotEmpty(useableQuotaInfos)) {
                        quotaInfos.addAll(useableQuotaInfos);
                    }
                }
                String quotaInfoStr = JSON.toJSONString(quotaInfos);
                FormShowParameter formShowParameter = new FormShowParameter();
                formShowParameter.setFormId("wtabm_vaquotainfo");

                formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                formShowParameter.setStatus(OperationStatus.VIEW);
                formShowParameter.setCustomParam(QUOTA_INFO, quotaInfoStr);
                formView.showForm(formShowParameter);
            } else {
                LOG.warn("未查询到定额结果.");
                formView.showTipNotification(ResManager.loadKDString("未查询到定额信息。", "VaApplyService_0", SYSTEM_TYPE));
            }
        } else {
            formView.showTipNotification(ResManager.loadKDString("未查询到定额信息。", "VaApplyService_1", SYSTEM_TYPE));
        }
    }

    /**
     * @param vaBillDy
     * @param formView
     * @return java.util.Map<java.lang.Integer, java.lang.Boolean>
     * @Description 根据定额是否有使用量数据控制显隐
     */
    public Map<Integer, Boolean> showQuotaInfoDetail(DynamicObject vaBillDy, IFormView formView) {
        if (vaBillDy == null || formView == null) {
            return Collections.emptyMap();
        }
        DynamicObjectCollection entryColl = vaBillDy.getDynamicObjectCollection("entryentity");
        //分录数据为空不需要控制
        if (WTCCollections.isEmpty(entryColl)) {
            return Collections.emptyMap();
        }
        Map<Integer, Boolean> result = new HashMap<>(16);
        ApplyBillCheckEnum checkEnum = ApplyBillCheckEnum.VACATION;
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(formView), formView.getEntityId());

        //复制一个新单据进行处理，避免ownDate引起使用版本出错
        DynamicObject newDy = updateOwnDateByNewDy(vaBillDy, applyAttr);

        DynamicObjectCollection entryCollNew = newDy.getDynamicObjectCollection("entryentity");
        for (int index = 0; index < entryCollNew.size(); index++) {
            boolean quotaInfoBtnVisible = Boolean.FALSE;
            DynamicObject entryDy = entryCollNew.get(index);
            DynamicObject vaTypeDy = entryDy.getDynamicObject(checkEnum.getType());
            if (vaTypeDy != null) {
                // Rows come from the checked copy, while the bill header values passed in come
                // from the original vaBillDy.
                Map<Long, VaQuotaResInfo> vaQuotasMap = getQuotaInfo(entryDy, false, applyAttr, ApplyBillCheckEnum.VACATION, vaBillDy);
                long vaTypeId = vaTypeDy.getLong("id");
                VaQuotaResInfo vaQuotaResInfo = vaQuotasMap.get(vaTypeId);
                if (vaQuotaResInfo != null) {
                    //按钮名称改变与显隐扩展
                    OnRenameVaTypeEvent onRenameVaTypeEvent = VaApplyExtHelper.onRenameVaTypeEvent(vaTypeDy, vaTypeId, formView.getEntityId(), vaQuotaResInfo);
                    // No event means default visibility; a cancelled event keeps the button
                    // hidden, and otherwise the event's own flag decides.
                    if (onRenameVaTypeEvent != null) {
                        if (!onRenameVaTypeEvent.isCancel()) {
                            quotaInfoBtnVisible = onRenameVaTypeEvent.isShowQuotas();
                        }
                    } else {
                        quotaInfoBtnVisible = Boolean.TRUE;
                    }
                }
            }
            result.put(index, quotaInfoBtnVisible);
        }

        return result;
    }

    /**
     * Creates a fresh instance of the bill's entity type, fills it from vaBillDy, runs the roster
     * check on that instance and returns it. The caller's bill is not the one the check runs on.
     */
    public DynamicObject updateOwnDateByNewDy(DynamicObject vaBillDy, UnifyBillApplyAttr applyAttr) {
        MainEntityType dyType = EntityMetadataCache.getDataEntityType(vaBillDy.getDataEntityType().getName());
        DynamicObject instance = (DynamicObject) dyType.createInstance();
        HRDynamicObjectUtils.copy(vaBillDy, instance);
        VaBillCheckService vaBillCheckService = new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, Collections.singletonList(instance), applyAttr);
        vaBillCheckService.checkRoster();

        return instance;
    }

    /**
     * @param entryDy
     * @param isAll      查看分录下所有假期类型定额情况
     * @param applyAttr
     * @param checkEnum
     * @param billDy
     * @return java.util.Map<java.lang.Long, kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo>
     * @Description 获取分录定额信息
     */
    public Map<Long, VaQuotaResInfo> getQuotaInfo(DynamicObject entryDy, boolean isAll, UnifyBillApplyAttr applyAttr, ApplyBillCheckEnum checkEnum, DynamicObject billDy) {
        if (billDy == null) {
            return Collections.emptyMap();
        }
        VaQuotaInfoVo vaQuotaInfoVo = new VaQuotaInfoVo().setBillId(billDy.getLong("id"))
                .setParentBillId(billDy.getLong("parentid"))
                .setUseDate(VaBaseService.getInstance().getUseVersionDate(entryDy, checkEnum))
                .setAttPersonId(billDy.getLong("personid.id"))
                //只确认一个假期类型定额详情
                .setVacationType(isAll ? 0 : WTCDynamicObjectUtils.getBaseDataId(entryDy, checkEnum.getType()))
                .setAttFileVid(billDy.getLong("attfilebasef7.id"))
                .setApplyAttr(applyAttr);
        vaQuotaInfoVo.setAttFileBoid(billDy.getLong("attfile.id"));
        vaQuotaInfoVo.setStartDate(entryDy.getDate(checkEnum.getStartDate()));
        vaQuotaInfoVo.setEndDate(entryDy.getDate(checkEnum.getEndDate()));
        return VaBaseService.getInstance().getVaTypeQuotaInfo(vaQuotaInfoVo);
    }

    /**
     * In VIEW status, hides the quota-detail operation on rows that showQuotaInfoDetail did not
     * mark visible; in any other status, it is hidden on every row. Both operation columns are
     * handled alike.
     */
    public void handleVisForQuota(IFormView view) {
        BillShowParameter showParameter = (BillShowParameter) view.getFormShowParameter();
        OperationStatus status = showParameter.getStatus();
        if (OperationStatus.VIEW == status) {//查看才控制
            VaApplyService service = new VaApplyService();
            //控制标识
            Map<Integer, Boolean> indexAndVis = service.showQuotaInfoDetail(view.getModel().getDataEntity(true), view);
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = view.getControl("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                for (int index = 0; index < entryEntity.size(); index++) {
                    // An index missing from the map counts as not visible, so the item is hidden.
                    boolean vis = indexAndVis.get(index) != null && indexAndVis.get(index);
                    if (!vis) {
                        entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("quotainfodetail"));
                        entryGrid.hideOperateItems("operationcolumnap2", index, Lists.newArrayList("quotainfodetail"));
                    }
                }
            }
        } else {
            DynamicObjectCollection entryEntity = view.getModel().getEntryEntity("entryentity");
            EntryGrid entryGrid = view.getControl("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                for (int index = 0; index < entryEntity.size(); index++) {
                    entryGrid.hideOperateItems("operationcolumnap1", index, Lists.newArrayList("quotainfodetail"));
                    entryGrid.hideOperateItems("operationcolumnap2", index, Lists.newArrayList("quotainfodetail"));
                }
            }
        }
    }

}
