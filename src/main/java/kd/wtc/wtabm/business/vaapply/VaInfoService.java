/*
 * Supports the form that edits a single vacation entry of a parent vacation bill. The entry
 * arrives as a Base64-serialized VaInfoVo under the custom parameter VA_INFO_VO. initPage or
 * initPageForEdit restores it into the model, sets up the time-range control and runs the
 * VaEntityCheckService checks. Entries of the lactation special type also keep up to five daily
 * time slots: as JSON in the model field lactationtimejson, and as VISIBLE_LIST, UNVISIBLE_LIST
 * and vaLactationApplyTimes in the page cache. getVaInfoVoFromModel later rebuilds a VaInfoVo from
 * the model and those cache keys, so the init methods must run first. The rebuilt entry feeds the
 * repeat check, quota freezing and the duration extension hook.
 */
package kd.wtc.wtabm.business.vaapply;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Label;
import kd.bos.form.field.DateRangeEdit;
import kd.bos.form.field.FieldEdit;
import kd.bos.form.field.TimeRangeEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.sdk.wtc.wtabm.business.spva.SpecialVaTimeDto;
import kd.sdk.wtc.wtabm.business.va.OnCalVaApplyTimeEvent;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin;
import kd.sdk.wtc.wtabm.business.va.VaTimeResult;
import kd.wtc.wtabm.business.bo.VaRepeatExtensionParam;
import kd.wtc.wtabm.business.ext.OnCalVaApplyTimeEventExtImpl;
import kd.wtc.wtabm.business.vaapply.checker.VaBillCheckService;
import kd.wtc.wtabm.business.vaapply.checker.VaEntityCheckService;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoTimeFiledVo;
import kd.wtc.wtabm.common.entity.vaapply.VaInfoVo;
import kd.wtc.wtabm.common.entity.vaapply.VaNonQtApplyCache;
import kd.wtc.wtbs.business.bill.BillCommonService;
import kd.wtc.wtbs.business.bill.WtcTimeRangeControlService;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.business.web.applybill.operatecore.va.VaAutoOperator;
import kd.wtc.wtbs.business.web.applybill.service.BillEntityCheckService;
import kd.wtc.wtbs.common.bill.ApplyTimeTypeParam;
import kd.wtc.wtbs.common.deduction.frozen.FrozenResult;
import kd.wtc.wtbs.common.enums.ApplyBillCheckEnum;
import kd.wtc.wtbs.common.enums.bill.BillOpenStyleEnum;
import kd.wtc.wtbs.common.enums.bill.BillTypeEnum;
import kd.wtc.wtbs.common.enums.bill.unify.UnifyBillEnum;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeBtnTypeEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeEventEnum;
import kd.wtc.wtbs.common.enums.wtctimerange.WtcTimeRangeTypeEnum;
import kd.wtc.wtbs.common.model.BillResponse;
import kd.wtc.wtbs.common.model.bill.BillApplyTimeResult;
import kd.wtc.wtbs.common.model.bill.BillFailInfo;
import kd.wtc.wtbs.common.model.bill.unifybill.UnifyBillApplyAttr;
import kd.wtc.wtbs.common.model.evaluation.DutyShift;
import kd.wtc.wtbs.common.model.evaluation.Shift;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeArgsModel;
import kd.wtc.wtbs.common.model.wtctimerange.WtcTimeRangeModel;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtbs.common.util.WTCPageCache;
import kd.wtc.wtbs.common.util.WTCStringUtils;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtbs.common.util.third.util.CollectionUtils;
import kd.wtc.wtbs.common.util.third.util.StringUtils;
import kd.wtc.wtbs.wtabm.common.constants.WtabmVaInfoConstants;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailItemPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaDetailPreviewVo;
import kd.wtc.wtbs.wtabm.common.entity.VaInfoTimeFieldEnum;
import kd.wtc.wtbs.wtabm.common.entity.VaLactationTimeStorage;
import kd.wtc.wtbs.wtp.enums.vaplan.BaseSetTimeBreastDayTypeEnum;

public class VaInfoService {

    private static final Log LOG = LogFactory.getLog(VaInfoService.class);

    /**
     * 还原页面分录信息
     * @param view 视图
     */
    public static void initPage(IFormView view) {
        // When no entry was passed in the show parameter, the form is left untouched.
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(view);
        if (vaInfoVo != null) {
            IDataModel model = view.getModel();
            model.setValue("attpersonid", vaInfoVo.getAttPersonId());
            model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
            model.setValue("entryparentid", vaInfoVo.getEntryParentId());
            model.setValue("rowindex", vaInfoVo.getRowIndex());
            model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
            model.setValue("parentid", vaInfoVo.getParentBillId());
            List<VaNonQtApplyCache> nonQtApplyCaches = vaInfoVo.getNonQtApplyCaches();
            if (CollectionUtils.isNotEmpty(nonQtApplyCaches)) {
                // Stored under the same cache key that getVaInfoVoFromModel reads back, so the
                // non-quota apply caches survive round trips between this form and the parent
                // bill.
                view.getPageCache().put("WTABM_CACHENONAPPLY", SerializationUtils.serializeToBase64(nonQtApplyCaches));
            }

            CustomControl customControl = view.getControl("wtctimerange");
            // This path always opens the time-range control in EDIT mode; initPageForEdit is the
            // one that switches to VIEW.
            WtcTimeRangeModel wtcTimeRangeModel = initWtcTimeRangeModel(vaInfoVo, WtcTimeRangeTypeEnum.EDIT);
            customControl.setData(wtcTimeRangeModel);
        }
    }

    /**
     * 控制页面组件展示逻辑
     *
     * @param view 视图
     */
    public static void initPageForEdit(IFormView view) {
        IDataModel model = view.getModel();
        // Unlike initPage there is no null guard here, so this method requires VA_INFO_VO to be
        // present in the show parameter.
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(view);
        model.setValue("id", vaInfoVo.getId());
        model.setValue("rowindex", vaInfoVo.getRowIndex());
        model.setValue("attpersonid", vaInfoVo.getAttPersonId());
        model.setValue("attfileboid", vaInfoVo.getAttFileBoid());
        model.setValue("vacationtype", vaInfoVo.getVacationType());
        model.setValue("startdate", vaInfoVo.getStartDate());
        model.setValue("enddate", vaInfoVo.getEndDate());
        model.setValue("startmethod", vaInfoVo.getStartMethod());
        model.setValue("endmethod", vaInfoVo.getEndMethod());
        model.setValue("parentid", vaInfoVo.getParentBillId());
        model.setValue("owndate", vaInfoVo.getOwnDate());
        model.setValue("entryparentid", vaInfoVo.getEntryParentId());

        model.setValue("spvacationtype", vaInfoVo.getSpecialVaType());
        model.setValue("valactattype", vaInfoVo.getSpecialVaMethod());

        // dateRangeCheck treats selfadd = true as invalid input, so clearing it here keeps an
        // opened existing entry from failing that check.
        model.setValue("selfadd", Boolean.FALSE);

        // Collects unit, day and hour totals. It is filled either from the lactation detail list
        // or from the entry's own durations, and is written to the unit, vatime and applytime
        // fields only when the checks below succeed.
        BillApplyTimeResult data = new BillApplyTimeResult();

        IPageCache pageCache = view.getPageCache();
        List<VaNonQtApplyCache> nonQtApplyCaches = vaInfoVo.getNonQtApplyCaches();
        if (CollectionUtils.isNotEmpty(nonQtApplyCaches)) {
            pageCache.put("WTABM_CACHENONAPPLY", SerializationUtils.serializeToBase64(nonQtApplyCaches));
        }

        boolean notLeave = vaInfoVo.getNotLeave();
        // getByType can yield null for an ordinary vacation. A null here makes the must-input
        // setting further down target reasontext, while any non-null special type targets
        // lactatreasontext.
        SpecialVaTypeEnum vaTypeEnum = SpecialVaTypeEnum.getByType(vaInfoVo.getSpecialVaType());
        boolean isLactation = SpecialVaTypeEnum.LACTATION_TYPE == vaTypeEnum;

        // 生育假在该IF内控制
        model.setValue("reasontext", vaInfoVo.getEntryReason());
        if (isLactation) {
            // 生育假同时赋值给lactatstart/lactatend
            model.setValue("lactatreasontext", vaInfoVo.getEntryReason());
            model.setValue("lactatstart", vaInfoVo.getStartDate());
            model.setValue("lactatend", vaInfoVo.getEndDate());

            // 从VaInfoVo中还原生育假时长
            specialLactationFillVaInfoVo(model, vaInfoVo, data, pageCache);

            // 初始化时间写入控件
            VaLactationTimeStorage timeStorage = JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);
            // If lactationtimejson is absent, the parsed storage is null. transformVaInfo then
            // returns an empty list, and customerEntryShow falls back to showing the first two
            // entry time controls.
            timeCustomRangeInit(view, timeStorage);
        }

        CustomControl customControl = view.getControl("wtctimerange");
        FormShowParameter formShowParameter = view.getFormShowParameter();
        OperationStatus status = formShowParameter.getStatus();
        // The control is read-only only when the form was opened in VIEW status; every other
        // status keeps it editable.
        WtcTimeRangeTypeEnum timeRangeType = WtcTimeRangeTypeEnum.EDIT;
        if (status == OperationStatus.VIEW) {
            timeRangeType = WtcTimeRangeTypeEnum.VIEW;
        }
        WtcTimeRangeModel wtcTimeRangeModel = initWtcTimeRangeModel(vaInfoVo, timeRangeType);
        customControl.setData(wtcTimeRangeModel);

        IFormView parentView = view.getViewNoPlugin(formShowParameter.getParentPageId());
        // The parent view is fetched without its plugins and only supplies its entity id, which
        // together with the app id scopes the checks in VaEntityCheckService.
        UnifyBillApplyAttr applyAttr = new UnifyBillApplyAttr(BillCommonService.getInstance().getAuthAppIdForFormPlugin(view), parentView.getEntityId());
        VaEntityCheckService vaEntityCheckService = VaEntityCheckService.createService(vaInfoVo.getAttFileBoid(),
            ApplyBillCheckEnum.VACATIONFORM, model.getDataEntity(), VaInfoService.isNeedCheckAttFileAuth(view), applyAttr);

        // 获取基础设置失败返回
        BillResponse billResponse = vaEntityCheckService.checkBaseSetBaseInfo();
        // Messages from the base-setting check are shown even when it succeeded, except in VIEW
        // status. Only a failure stops the rest of the initialisation.
        if (!CollectionUtils.isEmpty(billResponse.getMessage()) && status != OperationStatus.VIEW) {
            view.showTipNotification(billResponse.getMessage().get(0));
        }
        if (!billResponse.isSuccess()) {
            return;
        }

        // 生育假 事由非首行开放
        lactationControlInit(view, vaEntityCheckService, isLactation);

        // Each link of the chain is tested so that a form opened without a parent bill, or a
        // parent without entry rows, skips the copy instead of failing.
        boolean entryIsNotEmpty = view.getParentView() != null && view.getParentView().getModel() != null
            && view.getParentView().getModel().getDataEntity() != null && view.getParentView().getModel().getDataEntity().containsProperty("entryentity")
            && WTCCollections.isNotEmpty(view.getParentView().getModel().getEntryEntity("entryentity"));
        if (entryIsNotEmpty) {
            DynamicObjectCollection entryEntity = view.getParentView().getModel().getEntryEntity("entryentity");
            // Copies the parent's entry row at this entry's rowIndex into this form's data entity.
            // The index must therefore lie within the parent's current entry rows.
            BillCommonService.writeInfo2Model(entryEntity.get(vaInfoVo.getRowIndex()), view.getModel().getDataEntity());
        }
        if (notLeave) {
            // Entries flagged notLeave only get their unit and lactation description. They skip
            // duration checks, the date cache and the repeat check.
            notLeaveInit(view, vaInfoVo, isLactation);
            return;
        }

        if (isLactation) {
            // 获取假期基础设置
            DynamicObject matchBaseSet = vaEntityCheckService.getBaseSetDy();

            // Caches the breast-day-type ids from the matched base setting before the lactation
            // info is rebuilt.
            cacheBreastDateTypes(pageCache, matchBaseSet);

            VaLactationTimeStorage timeStorage = updateLactationInfo(vaInfoVo, view, matchBaseSet);
            // Birth data counts as missing when the fetus count is zero, or the born date is empty
            // or exactly " ~ ". In that case the panel is hidden and initialisation stops, unless
            // the form is only being viewed.
            if ((timeStorage.getFetuses() == 0 || WTCStringUtils.isEmpty(timeStorage.getBornDate())
                || " ~ ".equals(timeStorage.getBornDate())) && status != OperationStatus.VIEW) {
                view.showTipNotification(ResManager.loadKDString("未找到生育信息，请联系管理员。", "VaInfoService_14",
                    "wtc-wtabm-business", new Object[0]));
                view.setVisible(false, "flexpanelap11");
                return;
            }
            view.setVisible(true, "flexpanelap11");
            // Durations come from data as rebuilt by specialLactationFillVaInfoVo from the detail
            // list. The detail times are checked against the daily off time only if that check
            // passes.
            billResponse = vaEntityCheckService.checkApplyTime(data);
            if (billResponse.isSuccess()) {
                List<VaDetailPreviewVo> detailPreviewVos = vaInfoVo.getDetailList();
                billResponse = VaBillCheckService.checkSpecialTimes(timeStorage.getOffTimePerDay(), detailPreviewVos);
            }
        } else {
            // Ordinary entries are checked with the stored day and hour durations instead of
            // summing a detail list.
            billResponse = commonFillVaInfoVo(vaInfoVo, vaEntityCheckService, data);
        }

        // 缓存开始日期和结束日期
        pageCache.put("startdate", WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd"));
        pageCache.put("enddate", WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd"));

        if (billResponse.isSuccess()) {
            model.setValue("unit", data.getUnit());
            model.setValue("vatime", data.getTimeByUnit());
            model.setValue("applytime", data.getDesc());

            List<String> mustInput = vaEntityCheckService.getMustInput();
            // Only one reason field gets the must-input flag. It is set when the check service
            // reports any must-input fields at all.
            FieldEdit control = Objects.nonNull(vaTypeEnum) ? view.getControl("lactatreasontext") : view.getControl("reasontext");
            control.setMustInput(!CollectionUtils.isEmpty(mustInput));
            if (!CollectionUtils.isEmpty(billResponse.getMessage())) {
                view.showTipNotification(billResponse.getMessage().get(0));
            }
            // The auto operator obtained during the checks supplies the start-or-end flag that the
            // repeat check needs.
            VaAutoOperator billAutoOperator = (VaAutoOperator) vaEntityCheckService.getBillAutoOperator();
            // 校验申请单是否重复
            billResponse = checkBillRepeat(view, billAutoOperator, vaInfoVo);
            // A repeat conflict is only shown as a tip; it does not block the form or clear the
            // values already written above.
            if (!billResponse.isSuccess() && status != OperationStatus.VIEW) {
                String errorMsg = billResponse.getMessage().get(0);
                view.showTipNotification(errorMsg);
            }
        } else {
            // A failed check without any message ends silently, leaving duration fields unset.
            if (CollectionUtils.isEmpty(billResponse.getMessage())) {
                return;
            }
            if (status != OperationStatus.VIEW) {
                view.showTipNotification(billResponse.getMessage().get(0));
            }
        }
    }

    /**
     * 非申请休假初始化
     *
     * @param view 页面视图
     */
    private static void notLeaveInit(IFormView view, VaInfoVo vaInfoVo, boolean isLactation) {
        // Only the unit is set on the result, so vatime and applytime take whatever day, hour and
        // description BillApplyTimeResult gives without explicit values.
        BillApplyTimeResult data = new BillApplyTimeResult();
        data.setUnit(vaInfoVo.getUnit());
        IDataModel model = view.getModel();
        model.setValue("unit", data.getUnit());
        model.setValue("vatime", data.getTimeByUnit());
        model.setValue("applytime", data.getDesc());
        if (isLactation) {
            VaLactationTimeStorage lactationTimeStorage = JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);
            Label label = view.getControl("lactationdesc");
            // The description label is rebuilt from the stored fetus count, born date, lactation
            // end date and daily off time, exactly as updateLactationInfo does.
            label.setText(VaKDStringHelper.lactationDesc(lactationTimeStorage.getFetuses(), lactationTimeStorage.getBornDate(),
                lactationTimeStorage.getLactationEndDate(), lactationTimeStorage.getOffTimePerDay()));
            view.getModel().setValue("lactationtimejson", JSON.toJSONString(lactationTimeStorage));

            // 清空分录中的申请时长
            DynamicObjectCollection entryEntity = model.getEntryEntity("entryentity");
            if (WTCCollections.isNotEmpty(entryEntity)) {
                for (int index = 0; index < entryEntity.size(); index++) {
                    model.setValue("perapplytime", 0, index);
                }
            }
        }
    }

    /**
     * Checks the stored day and hour durations against the vacation rules and returns that result.
     * The check receives its own result object, and data is filled with the same day, hour and
     * unit afterwards whatever the outcome.
     */
    private static BillResponse commonFillVaInfoVo(VaInfoVo vaInfoVo, VaEntityCheckService vaEntityCheckService,
        BillApplyTimeResult data) {
        BillApplyTimeResult applyTime = new BillApplyTimeResult();
        applyTime.setValDay(vaInfoVo.getEntryVaTimeDay());
        applyTime.setValHour(vaInfoVo.getEntryVaTimeHour());
        applyTime.setUnit(vaInfoVo.getUnit());
        BillResponse billResponse = vaEntityCheckService.checkApplyTime(applyTime);
        data.setValDay(vaInfoVo.getEntryVaTimeDay());
        data.setValHour(vaInfoVo.getEntryVaTimeHour());
        data.setUnit(vaInfoVo.getUnit());
        return billResponse;
    }

    private static void specialLactationFillVaInfoVo(IDataModel model, VaInfoVo vaInfoVo, BillApplyTimeResult data,
        IPageCache pageCache) {
        // Rebuilds the duration from the detail list instead of trusting stored totals. For
        // example, rows of 0.5 day / 4 hours and 0.25 day / 2 hours give 0.75 day and 6 hours. The
        // detail list must not be null, since it is iterated directly.
        data.setUnit(vaInfoVo.getUnit());
        // 按天/小时累加明细时长
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        List<VaDetailPreviewVo> detailPreviewVos = vaInfoVo.getDetailList();
        for (VaDetailPreviewVo detailPreviewVo : detailPreviewVos) {
            day = day.add(detailPreviewVo.getApplyTimeDay());
            hour = hour.add(detailPreviewVo.getApplyTimeHour());
        }
        data.setValHour(hour);
        data.setValDay(day);
        // getVaInfoVoFromModel re-sums this cached list when the entry is saved back, so the list
        // and the totals written to data stay consistent.
        pageCache.put("vaLactationApplyTimes", JSON.toJSONString(detailPreviewVos));

        BaseSetTimeBreastDayTypeEnum baseSetTimeBreastDayTypeEnum = BaseSetTimeBreastDayTypeEnum.getById(vaInfoVo.getSpecialVaMethod());
        // Only the CUSTOM breast-day method rewrites the form's entry rows from the detail list.
        // Other methods keep the rows as they were loaded.
        if (Objects.equals(BaseSetTimeBreastDayTypeEnum.CUSTOM, baseSetTimeBreastDayTypeEnum)) {
            // 遍历生育假休假详情对象,将信息传入时段实体单
            fullVaInfoEntry(detailPreviewVos, model);
        }
    }

    /**
     * 更新哺乳时间信息
     *
     * @param view          当前视图
     * @param matchBaseSet 考勤基础设置信息
     */
    public static VaLactationTimeStorage updateLactationInfo(IFormView view, DynamicObject matchBaseSet) {
        // Builds a minimal entry holding just the person id and the stored slot JSON, which is all
        // the private overload needs. A missing person leaves the id at its default.
        VaInfoVo vaInfoVo = new VaInfoVo();
        DynamicObject dataEntity = view.getModel().getDataEntity();
        DynamicObject personDy = dataEntity.getDynamicObject("attpersonid");
        if (personDy != null) {
            vaInfoVo.setAttPersonId(personDy.getLong("id"));
        }
        vaInfoVo.setVaLactationTimeStorageJson(dataEntity.getString("lactationtimejson"));
        return updateLactationInfo(vaInfoVo, view, matchBaseSet);
    }

    /**
     * 更新哺乳时间信息
     *
     * @param vaInfoVo     分录信息实体
     * @param view          当前视图
     * @param matchBaseSet 考勤基础设置信息
     */
    private static VaLactationTimeStorage updateLactationInfo(VaInfoVo vaInfoVo, IFormView view, DynamicObject matchBaseSet) {
        // Birth and lactation facts are recomputed from the person and the base setting on every
        // call, so the fetus count, dates and daily off time always reflect current data rather
        // than the stored JSON.
        VaLactationTimeStorage lactationTimeStorage = VaEntityCheckService.generateLactationInfo(vaInfoVo.getAttPersonId(), matchBaseSet);
        // 恢复之前填写的自定义哺乳时间信息
        VaLactationTimeStorage timeStorage = JSON.parseObject(vaInfoVo.getVaLactationTimeStorageJson(), VaLactationTimeStorage.class);
        if (timeStorage != null) {
            // Overlays the five user-entered time slots from the previous JSON onto the fresh
            // data; without this, recomputing would discard the slots the user had filled in.
            lactationTimeStorage.setTimeStartOne(timeStorage.getTimeStartOne()).setTimeEndOne(timeStorage.getTimeEndOne())
                .setTimeStartTwo(timeStorage.getTimeStartTwo()).setTimeEndTwo(timeStorage.getTimeEndTwo())
                .setTimeStartThree(timeStorage.getTimeStartThree()).setTimeEndThree(timeStorage.getTimeEndThree())
                .setTimeStartFour(timeStorage.getTimeStartFour()).setTimeEndFour(timeStorage.getTimeEndFour())
                .setTimeStartFive(timeStorage.getTimeStartFive()).setTimeEndFive(timeStorage.getTimeEndFive());
        }
        Label label = view.getControl("lactationdesc");
        label.setText(VaKDStringHelper.lactationDesc(lactationTimeStorage.getFetuses(), lactationTimeStorage.getBornDate(),
            lactationTimeStorage.getLactationEndDate(), lactationTimeStorage.getOffTimePerDay()));
        // The merged storage is written back to lactationtimejson, which later readers such as
        // getVaInfoVoFromModel and the updateVisibleCache overload parse again.
        view.getModel().setValue("lactationtimejson", JSON.toJSONString(lactationTimeStorage));
        return lactationTimeStorage;
    }

    /**
     * 生育假时段
     *
     * @param view           当前视图
     * @param timeStorage 哺乳时间信息
     */
    public static void timeCustomRangeInit(final IFormView view, VaLactationTimeStorage timeStorage) {
        /*转换自定义格式信息，用于前端展示*/
        List<VaInfoTimeFiledVo> voList = transformVaInfo(timeStorage);
        // Each field goes to visibleList when isVisible() holds, and additionally to showList when
        // visible() also holds; all others go to unVisibleList. Only showList decides which entry
        // time controls are displayed.
        List<VaInfoTimeFiledVo> visibleList = new LinkedList<>();
        List<VaInfoTimeFiledVo> unVisibleList = new LinkedList<>();
        List<VaInfoTimeFiledVo> showList = new LinkedList<>();
        for (VaInfoTimeFiledVo vaInfoTimeFiledVo : voList) {
            /*初始化控件显示控制*/
            initTimeRangeControl(vaInfoTimeFiledVo, view);
            if (vaInfoTimeFiledVo.isVisible()) {
                visibleList.add(vaInfoTimeFiledVo);
                if (vaInfoTimeFiledVo.visible()) {
                    showList.add(vaInfoTimeFiledVo);
                }
            } else {
                unVisibleList.add(vaInfoTimeFiledVo);
            }
        }
        /*更新控制层缓存内容*/
        updateVisibleCache(view, visibleList, unVisibleList, timeStorage);
        /*填写区域展示*/
        customerEntryShow(showList, view);
    }

    /**
     * 更新控制层缓存内容
     *
     * @param view          当前视图
     * @param visibleList   外层时段可见时间
     * @param unVisibleList 外层时段不可见时间
     */
    public static void updateVisibleCache(IFormView view, final List<VaInfoTimeFiledVo> visibleList,
        final List<VaInfoTimeFiledVo> unVisibleList, VaLactationTimeStorage timeStorage) {
        // The five slots of timeStorage are refilled from the combined list. Visible items come
        // first, then hidden ones, and each takes the next slot position in order.
        IPageCache pageCache = view.getPageCache();
        List<VaInfoTimeFiledVo> vos = new ArrayList<>(16);
        vos.addAll(visibleList);
        vos.addAll(unVisibleList);
        buildVaLactationTimeStorage(timeStorage, vos);
        Map<String, String> cache = new HashMap<>(16);
        // These two cache entries are the source getVaInfoVoFromModel uses to rebuild the slots.
        // Both must be non-empty there, otherwise the slots are not rebuilt.
        cache.put("UNVISIBLE_LIST", JSON.toJSONString(unVisibleList));
        cache.put("VISIBLE_LIST", JSON.toJSONString(visibleList));
        String timeStorageJson = JSON.toJSONString(timeStorage);
        view.getModel().setValue("lactationtimejson", timeStorageJson);
        pageCache.put(cache);
    }

    /**
     * Assigns slots One to Five from the first five items by position. A list of fewer than five
     * leaves the storage unchanged, which is what happens when the page cache held no slot lists.
     */
    private static void buildVaLactationTimeStorage(VaLactationTimeStorage timeStorage, List<VaInfoTimeFiledVo> vos) {
        if (vos.size() >= 5) {
            timeStorage.setTimeStartOne(vos.get(0).getTimeStart()).setTimeEndOne(vos.get(0).getTimeEnd())
                .setTimeStartTwo(vos.get(1).getTimeStart()).setTimeEndTwo(vos.get(1).getTimeEnd())
                .setTimeStartThree(vos.get(2).getTimeStart()).setTimeEndThree(vos.get(2).getTimeEnd())
                .setTimeStartFour(vos.get(3).getTimeStart()).setTimeEndFour(vos.get(3).getTimeEnd())
                .setTimeStartFive(vos.get(4).getTimeStart()).setTimeEndFive(vos.get(4).getTimeEnd());
        }
    }

    public static void updateVisibleCache(IFormView view, final List<VaInfoTimeFiledVo> visibleList,
        final List<VaInfoTimeFiledVo> unVisibleList) {
        // This overload takes the storage from the model's lactationtimejson, so that field must
        // already hold the current slot data before it is called.
        VaLactationTimeStorage timeStorage = JSON.parseObject(view.getModel().getDataEntity().getString("lactationtimejson"), VaLactationTimeStorage.class);
        updateVisibleCache(view, visibleList, unVisibleList, timeStorage);
    }

    /**
     * 初始化时间插件范围
     *
     * @param vaInfoTimeFiledVo 时间信息实体
     * @param view           当前视图
     */
    public static void initTimeRangeControl(final VaInfoTimeFiledVo vaInfoTimeFiledVo, IFormView view) {
        // Shows or hides the time-range control named by the field's controlKey. It then writes
        // the slot's start and end into the model fields that control is bound to, so the control
        // displays the stored times.
        IDataModel model = view.getModel();
        VaInfoTimeFieldEnum timeFieldEnum = vaInfoTimeFiledVo.getTimeFieldEnum();
        TimeRangeEdit edit = view.getControl(timeFieldEnum.controlKey);
        view.setVisible(vaInfoTimeFiledVo.isVisible(), timeFieldEnum.controlKey);
        model.setValue(edit.getStartDateFieldKey(), vaInfoTimeFiledVo.getTimeStart());
        model.setValue(edit.getEndDateFieldKey(), vaInfoTimeFiledVo.getTimeEnd());
    }

    /**
     * 转换为可见区域分录
     *
     * @param timeStorage 哺乳时间信息
     * @return 时段区域实体
     */
    public static List<VaInfoTimeFiledVo> transformVaInfo(VaLactationTimeStorage timeStorage) {
        // A null storage yields an immutable empty list, which callers treat as having no slots to
        // show.
        if (timeStorage == null) {
            return Collections.emptyList();
        }
        List<VaInfoTimeFiledVo> resList = new ArrayList<>(16);
        // One item is produced per field of the view list, in that list's order, so downstream
        // positional logic follows the same order.
        for (VaInfoTimeFieldEnum fieldEnum : WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST) {
            resList.add(fullInfoMap(fieldEnum, timeStorage));
        }
        return resList;
    }

    /**
     * Maps one view field to the matching slot of the storage. Slots one and two are always
     * visible. For slots three to five, visibility is taken from vo.visible(), which is evaluated
     * after the start and end have been set on vo, so it sees this slot's times. Any other field
     * maps to null.
     */
    private static VaInfoTimeFiledVo fullInfoMap(VaInfoTimeFieldEnum vaInfoTimeFieldEnum, VaLactationTimeStorage timeStorage) {
        VaInfoTimeFiledVo vo = new VaInfoTimeFiledVo();
        vo.setTimeFieldEnum(vaInfoTimeFieldEnum);
        switch (vaInfoTimeFieldEnum) {
            case TIME_FIELD_1:
                return vo.setTimeStart(timeStorage.getTimeStartOne()).setTimeEnd(timeStorage.getTimeEndOne()).setVisible(true);
            case TIME_FIELD_2:
                return vo.setTimeStart(timeStorage.getTimeStartTwo()).setTimeEnd(timeStorage.getTimeEndTwo()).setVisible(true);
            case TIME_FIELD_3:
                return vo.setTimeStart(timeStorage.getTimeStartThree()).setTimeEnd(timeStorage.getTimeEndThree()).setVisible(vo.visible());
            case TIME_FIELD_4:
                return vo.setTimeStart(timeStorage.getTimeStartFour()).setTimeEnd(timeStorage.getTimeEndFour()).setVisible(vo.visible());
            case TIME_FIELD_5:
                return vo.setTimeStart(timeStorage.getTimeStartFive()).setTimeEnd(timeStorage.getTimeEndFive()).setVisible(vo.visible());
            default:
                return null;
        }
    }

    /**
     * 自定义区域展示，区间有值展示
     *
     * @param showCol 显示区域
     * @param view    视图
     */
    public static void customerEntryShow(List<VaInfoTimeFiledVo> showCol, IFormView view) {
        // With nothing to show, the first two entry time controls stay visible so the user still
        // has places to enter times.
        if (showCol.isEmpty()) {
            view.setVisible(Boolean.TRUE, WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.get(0).controlKey);
            view.setVisible(Boolean.TRUE, WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.get(1).controlKey);
            return;
        }
        Set<Integer> set = new HashSet<>(5);
        for (VaInfoTimeFiledVo vaInfoTimeFiledVo : showCol) {
            // Converts each shown field to its position in the view list. The entry control at the
            // same position is then displayed: shown fields at view positions 0 and 2 make entry
            // controls 0 and 2 visible, and all others hidden.
            set.add(WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST.indexOf(vaInfoTimeFiledVo.getTimeFieldEnum()));
        }
        for (int i = 0; i < WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.size(); i++) {
            VaInfoTimeFieldEnum vaInfoTimeFieldEnum = WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.get(i);
            view.setVisible(set.contains(i), vaInfoTimeFieldEnum.controlKey);
        }
    }

    /**
     * 校验申请单是否重复
     *
     * @param view 视图
     * @param vo   分录信息
     * @return 单据重复校验结果
     */
    @Deprecated
    public static BillResponse checkBillRepeat(IFormView view, VaInfoVo vo) {
        // Always reports success without checking anything; the overload that takes a
        // VaAutoOperator performs the actual repeat check.
        return BillResponse.success();
    }

    /**
     * 校验申请单是否重复
     *
     * @param view 视图
     * @param vo   vaInfoVO
     * @return 单据重复校验结果
     */
    public static BillResponse checkBillRepeat(IFormView view, VaAutoOperator vaAutoOperator, VaInfoVo vo) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        IFormView parentView = view.getViewNoPlugin(formShowParameter.getParentPageId());
        // The repeat check needs the parent bill, so a missing parent page ends with a reload
        // message instead of a check.
        if (parentView == null) {
            String errorMsg = ResManager.loadKDString("页面加载异常，请重新打开页面。", "VaInfoService_3",
                "wtc-wtabm-business", new Object[0]);
            return BillResponse.error("", Collections.singletonList(errorMsg));
        }
        // Takes the parent bill's data entity with the true flag, as the source that
        // generateVaApplyBill builds the candidate bill from.
        DynamicObject billDyn = parentView.getModel().getDataEntity(true);
        String actionId = null;
        if (formShowParameter.getCloseCallBack() != null) {
            actionId = formShowParameter.getCloseCallBack().getActionId();
        }
        OperationStatus status = OperationStatus.EDIT;
        // A close callback with action newentry means the entry is being added. ADDNEW makes
        // generateVaApplyBill append a row instead of replacing the row at rowIndex.
        if (StringUtils.equalsAny(actionId, "newentry")) {
            status = OperationStatus.ADDNEW;
        }
        // 构造待提交单据
        DynamicObject bill = generateVaApplyBill(billDyn, vo, status, null);
        ArrayList<DynamicObject> dyList = Lists.newArrayList(bill);
        VaBillRepeatService repeatService = new VaBillRepeatService();
        // The extension event supplies the vacation types that must be excluded from the overlap
        // check.
        OnCheckVaApplyOverlapEvent onCheckVaApplyRepeatEvent = VaApplyExtHelper.onCalVaRepeat();
        VaRepeatExtensionParam vaRepeatParam =
            new VaRepeatExtensionParam(dyList, new UnifyBillApplyAttr(), onCheckVaApplyRepeatEvent.getNeedNotCheckedOverlapVaTypes());
        vaRepeatParam.setUseStartOrEnd(vaAutoOperator.isUseStartOrEnd());
        String billStyle = parentView.getModel().getDataEntity().getString("billstyle");
        BillFailInfo billFailInfo = new BillFailInfo(WTCCollections.modifiableEmptyMap());
        // For bill styles other than SINGLE, the candidate is first checked against the staged
        // bills; SINGLE-style bills go straight to the history check.
        if (!WTCStringUtils.equals(billStyle, BillOpenStyleEnum.SINGLE.getCode())) {
            // 检查单据在暂存单据中是否重复
            billFailInfo = repeatService.checkStagingBillRepeat(vaRepeatParam);
        }
        // History is checked only when the staged check found nothing. A history conflict returns
        // the error recorded under the parent bill's id.
        if (billFailInfo.getErrorInfos().isEmpty()) {
            billFailInfo = repeatService.checkHisBillRepeat(vaRepeatParam);
            if (billFailInfo.getErrorInfos().isEmpty()) {
                return BillResponse.success();
            } else {
                return BillResponse.error(null, Collections.singletonList(billFailInfo.getErrorInfos().get(billDyn.getLong("id"))));
            }
        }
        // Reached only when the staged check found a conflict, which is reported with the fixed
        // repeated-entry message.
        String errorMsg = VaKDStringHelper.repeatWithAddedEntry();
        return BillResponse.error(null, Collections.singletonList(errorMsg));
    }

    /**
     * 构造假期的对象单据
     *
     * @param billDyn   原单据
     * @param vaInfoVo  分录信息
     * @param status    打开页面的状态
     * @param matchRule 适配的规则
     * @return 构造的假期单据
     */
    public static DynamicObject generateVaApplyBill(DynamicObject billDyn, VaInfoVo vaInfoVo, OperationStatus status,
        DynamicObject matchRule) {
        // Builds a separate bill of the same type for checking. It is filled via
        // HRDynamicObjectUtils.copy, and the id is set explicitly so the check can match the bill
        // with its stored version.
        DynamicObject copiedBill = new DynamicObject(billDyn.getDynamicObjectType());
        HRDynamicObjectUtils.copy(billDyn, copiedBill);
        copiedBill.set("id", billDyn.getLong("id"));
        // 写入分录数据
        DynamicObjectCollection billEntries = copiedBill.getDynamicObjectCollection("entryentity");
        // The entry rows are cleared and re-added one by one from the source, each keeping its
        // original id.
        billEntries.clear();
        DynamicObjectCollection billEntryList = billDyn.getDynamicObjectCollection("entryentity");
        for (DynamicObject entry : billEntryList) {
            DynamicObject copiedEntry = billEntries.addNew();
            HRDynamicObjectUtils.copy(entry, copiedEntry);
            copiedEntry.set("id", entry.getLong("id"));
        }
        DynamicObject entry;
        // SINGLE style: an empty bill gets a new row, otherwise the row at rowIndex is
        // overwritten. Other styles: ADDNEW appends a row, any other status overwrites the row at
        // rowIndex, which must then exist.
        if (WTCStringUtils.equals(BillOpenStyleEnum.SINGLE.getCode(), vaInfoVo.getBillStyle())) {
            if (WTCCollections.isEmpty(billEntries)) {
                entry = billEntries.addNew();
            } else {
                entry = billEntries.get(vaInfoVo.getRowIndex());
            }
        } else {
            if (status == OperationStatus.ADDNEW) {
                entry = billEntries.addNew();
            } else {
                entry = billEntries.get(vaInfoVo.getRowIndex());
            }
        }
        // Fills the chosen row from the entry data; its start and end dates are read back just
        // below to widen the bill's range.
        VaApplyService.genEntryEntities(vaInfoVo, entry);
        Date entryStart = entry.getDate("entrystartdate");
        Date entryEnd = entry.getDate("entryenddate");
        // 设置单据开始和结束时间
        if (copiedBill.getDate("startdate") == null || copiedBill.getDate("startdate").after(entryStart)) {
            copiedBill.set("startdate", entryStart);
        }
        if (copiedBill.getDate("enddate") == null || copiedBill.getDate("enddate").before(entryEnd)) {
            copiedBill.set("enddate", entryEnd);
        }
        // The entry id is set after genEntryEntities, so the id carried in vaInfoVo is the one the
        // row ends up with.
        entry.set("id", vaInfoVo.getId());
        // 适配到的规则内容
        if (matchRule != null) {
            // The disposable flag is copied onto the row only when a rule was matched; callers
            // passing null leave the row's flag as it was.
            boolean isDisposable = matchRule.getBoolean("isdisposable");
            entry.set("isdisposable", isDisposable);
        }
        return copiedBill;
    }

    /**
     * 校验是否是一次性假期
     *
     * @return 一次性假期校验结果
     */
    @Deprecated
    public BillResponse checkDisposable(IFormView vaInfoView, VaEntityCheckService checkService, VaInfoVo vo) {
        // Always reports success; no disposable check is performed here.
        return BillResponse.success();
    }

    /***
     * 试扣减冻结假期额度
     * @param checkService 分录校验服务
     * @param billDyn      假期单据
     */
    public FrozenResult tryFrozen(VaEntityCheckService checkService, DynamicObject billDyn) {
        LOG.info("【PC休假申请分录编辑页】调用试扣减校验定额定额假接口开始.");
        // Wraps the single bill in a list for a VACATION / VA check service. The only use of that
        // service is its auto operator, which is passed to the quota freeze in TRYFROZEN mode.
        ArrayList<DynamicObject> dyList = Lists.newArrayList(billDyn);
        UnifyBillApplyAttr billApplyAttr = checkService.getBillApplyAttr();
        // 构造假期的校验辅助类
        VaBillCheckService vaBillCheckService =
            new VaBillCheckService(ApplyBillCheckEnum.VACATION, UnifyBillEnum.VA, dyList, billApplyAttr);
        return VaBaseService.getInstance().freezeVAQuota(billDyn, "TRYFROZEN", vaBillCheckService.getAutoOperator());
    }

    /**
     * 从传入的参数中获取vaInfoVo
     *
     * @param view 视图
     * @return vaInfoVo实体
     */
    public static VaInfoVo getVaInfoVoFromShowParam(IFormView view) {
        FormShowParameter formShowParameter = view.getFormShowParameter();
        Map<String, Object> customParams = formShowParameter.getCustomParams();
        // The entry is expected as a Base64 string produced by SerializationUtils. It is the same
        // source used by the init methods, getVaInfoVoFromModel and showTipNotification.
        String vaInfoVoStr = (String) customParams.get("VA_INFO_VO");
        return (VaInfoVo) SerializationUtils.deSerializeFromBase64(vaInfoVoStr);
    }

    /**
     * 从页面模型以及页面缓存中获取VA_INFO_VO
     *
     * @param view 页面视图
     * @return 分录vaInfoVo实体数据
     */
    public static VaInfoVo getVaInfoVoFromModel(IFormView view, BillApplyTimeResult timeResult) {
        // Only the bill style is taken from the original show parameter; every other value comes
        // from the current model, the page cache or the supplied time result.
        VaInfoVo originalVaInfo = getVaInfoVoFromShowParam(view);
        IDataModel model = view.getModel();
        DynamicObject dataEntity = model.getDataEntity();
        VaInfoVo vaInfoVo = new VaInfoVo();
        vaInfoVo.setBillStyle(originalVaInfo.getBillStyle());
        vaInfoVo.setId(dataEntity.getLong("id"));
        // 分录有效时长
        vaInfoVo.setEntryValidTimeDay(BigDecimal.ZERO);
        vaInfoVo.setEntryValidTimeHour(BigDecimal.ZERO);
        vaInfoVo.setAttFileBoid(dataEntity.getLong("attfileboid"));
        vaInfoVo.setRowIndex(dataEntity.getInt("rowindex"));

        vaInfoVo.setAttPersonId(dataEntity.getLong("attpersonid.id"));
        vaInfoVo.setEndDate(dataEntity.getDate("enddate"));
        vaInfoVo.setStartDate(dataEntity.getDate("startdate"));
        vaInfoVo.setVacationType(dataEntity.getLong("vacationtype.id"));
        vaInfoVo.setVacationName(dataEntity.getString("vacationtype.name"));
        // The durations start from the caller's time result. When a lactation detail list is
        // cached, they are replaced by the detail sums further down.
        vaInfoVo.setEntryVaTimeDay(timeResult.getValDay());
        vaInfoVo.setEntryVaTimeHour(timeResult.getValHour());
        vaInfoVo.setUnit(timeResult.getUnit());
        vaInfoVo.setApplyTime(timeResult.getTimeByUnit());
        vaInfoVo.setEntryReason(dataEntity.getString("reasontext"));
        vaInfoVo.setEndMethod(dataEntity.getString("endmethod"));
        vaInfoVo.setStartMethod(dataEntity.getString("startmethod"));
        vaInfoVo.setOwnDate(dataEntity.getDate("owndate"));
        vaInfoVo.setParentBillId(dataEntity.getLong("parentid"));
        vaInfoVo.setEntryParentId(dataEntity.getLong("entryparentid"));
        WTCPageCache pageCache = new WTCPageCache(view.getPageCache());
        String nonQtApplyCache = pageCache.get("WTABM_CACHENONAPPLY");
        if (StringUtils.isNotEmpty(nonQtApplyCache)) {
            List<VaNonQtApplyCache> caches = (List<VaNonQtApplyCache>) SerializationUtils.deSerializeFromBase64(nonQtApplyCache);
            vaInfoVo.setNonQtApplyCaches(caches);
        }

        List<VaInfoTimeFiledVo> vos = new ArrayList<>(16);
        String visibleList = pageCache.get("VISIBLE_LIST");
        String unVisibleList = pageCache.get("UNVISIBLE_LIST");
        // Slot lists are restored only when both cache entries exist. Otherwise vos stays empty,
        // and buildVaLactationTimeStorage leaves the storage's slots as parsed from the model.
        if (WTCStringUtils.isNotEmpty(visibleList) && WTCStringUtils.isNotEmpty(unVisibleList)) {
            vos.addAll(JSON.parseArray(visibleList, VaInfoTimeFiledVo.class));
            vos.addAll(JSON.parseArray(unVisibleList, VaInfoTimeFiledVo.class));
        }

        VaLactationTimeStorage timeStorage = JSON.parseObject(view.getModel().getDataEntity().getString("lactationtimejson"), VaLactationTimeStorage.class);
        // A non-zero daily off time marks a lactation entry. Its reason is then read from
        // lactatreasontext, and the slots are rebuilt from the cached lists in place of the model
        // JSON.
        if (timeStorage != null && BigDecimal.ZERO.compareTo(timeStorage.getOffTimePerDay()) != 0) {
            vaInfoVo.setEntryReason(dataEntity.getString("lactatreasontext"));
            buildVaLactationTimeStorage(timeStorage, vos);
        }
        // The storage is serialized even when it was never parsed, so a missing lactationtimejson
        // becomes the JSON text null.
        vaInfoVo.setVaLactationTimeStorageJson(JSON.toJSONString(timeStorage));

        vaInfoVo.setSpecialVaType(dataEntity.getString("spvacationtype"));

        DynamicObject vaLactationType = dataEntity.getDynamicObject("valactattype");
        if (Objects.nonNull(vaLactationType)) {
            vaInfoVo.setSpecialVaMethod(vaLactationType.getLong("id"));
        }

        // When the cached lactation details exist, their sums replace both the entry's durations
        // and the caller's timeResult. Rows of 3 and 4 hours give 7 hours, and applyTime is
        // recomputed from that.
        String applyTimes = pageCache.get("vaLactationApplyTimes");
        if (applyTimes != null) {
            vaInfoVo.setDetailList(JSON.parseArray(applyTimes, VaDetailPreviewVo.class));
            if (vaInfoVo.getDetailList() != null) {
                BigDecimal day = BigDecimal.ZERO;
                BigDecimal hour = BigDecimal.ZERO;
                for (VaDetailPreviewVo detailPreviewVo : vaInfoVo.getDetailList()) {
                    day = day.add(detailPreviewVo.getApplyTimeDay());
                    hour = hour.add(detailPreviewVo.getApplyTimeHour());
                }
                timeResult.setValDay(day);
                timeResult.setValHour(hour);
                vaInfoVo.setEntryVaTimeDay(day);
                vaInfoVo.setEntryVaTimeHour(hour);
                vaInfoVo.setApplyTime(timeResult.getTimeByUnit());
            }
        }
        return vaInfoVo;
    }

    /**
     * 计算生育假假期时长明细
     *
     * @param view                 当前视图
     * @param vaEntityCheckService 分录校验服务
     */
    public static void calculateVaInfoDetail(IFormView view, final Date startdate, final Date enddate,
            VaEntityCheckService vaEntityCheckService) {
        IPageCache pageCache = view.getPageCache();
        IDataModel model = view.getModel();
        // 封装申请时长
        BillApplyTimeResult result = new BillApplyTimeResult();
        // Starts from an empty result. getVaInfoVoFromModel may fill it from cached details, and
        // it also returns the slot JSON merged from the cached visible and hidden lists.
        VaInfoVo voFromModel = getVaInfoVoFromModel(view, result);
        // The merged slots must be written to lactationtimejson before updateLactationInfo,
        // because that overload reads this field to restore the user's slots onto the recomputed
        // birth data.
        model.setValue("lactationtimejson", voFromModel.getVaLactationTimeStorageJson());
        // 获取考勤基础设置
        DynamicObject baseSetDy = vaEntityCheckService.getBaseSetDy();
        VaLactationTimeStorage timeStorage = updateLactationInfo(view, baseSetDy);
        // Same missing-birth-data test as in initPageForEdit. Here it always shows the tip,
        // because this runs only on user action.
        if (timeStorage.getFetuses() == 0 || StringUtils.isEmpty(timeStorage.getBornDate()) || " ~ ".equals(timeStorage.getBornDate())) {
            view.showTipNotification(ResManager.loadKDString("未找到生育信息，请联系管理员。", "VaInfoService_02",
                "wtc-wtabm-business", new Object[0]));
            view.setVisible(false, "flexpanelap11");
            return;
        }
        view.setVisible(true, "flexpanelap11");
        Date lactationEnd = WTCDateUtils.str2Date(timeStorage.getLactationEndDate(), "yyyy-MM-dd");
        Date bornDate = WTCDateUtils.str2Date(timeStorage.getBornDate(), "yyyy-MM-dd");
        // Validates the requested dates against the born date and lactation end date before any
        // duration is generated.
        BillResponse response = VaEntityCheckService.getDateRangeTips(startdate, enddate, lactationEnd, bornDate);
        if (!response.isSuccess()) {
            view.showTipNotification(response.getMessage().get(0));
            return;
        }
        // The unit comes from the base setting, not from the entry, so the totals below are
        // expressed in the base setting's unit.
        result.setUnit(baseSetDy.getString("unit"));
        // 检验申请单填写内容
        response = vaEntityCheckService.genVaSubEntity();
        if (!response.isSuccess()) {
            view.showTipNotification(response.getMessage().get(0));
            return;
        }
        List<VaDetailPreviewVo> detailPreviewVos = (List<VaDetailPreviewVo>) response.getData();
        BigDecimal day = BigDecimal.ZERO;
        BigDecimal hour = BigDecimal.ZERO;
        for (VaDetailPreviewVo detailPreviewVo : detailPreviewVos) {
            day = day.add(detailPreviewVo.getApplyTimeDay());
            hour = hour.add(detailPreviewVo.getApplyTimeHour());
        }
        // The totals are computed first but applied only if every detail fits within the daily off
        // time. On failure, the rows and cached details from the previous calculation stay in
        // place.
        BillResponse billResponse = VaBillCheckService.checkSpecialTimes(timeStorage.getOffTimePerDay(), detailPreviewVos);
        if (billResponse.isSuccess()) {
            result.setValDay(day);
            result.setValHour(hour);
            model.setValue("vatime", result.getTimeByUnit());
            model.setValue("unit", result.getUnit());
            model.setValue("applytime", result.getDesc());
            // 遍历生育假休假详情对象,将信息传入时段实体单
            fullVaInfoEntry(detailPreviewVos, model);
            // Caching the new details lets getVaInfoVoFromModel recompute the same totals when the
            // entry is returned to the parent bill.
            pageCache.put("vaLactationApplyTimes", JSON.toJSONString(detailPreviewVos));
        } else {
            view.showTipNotification(billResponse.getMessage().get(0));
        }
    }

    /**
     * 初始化时间控件并封装数据
     *
     * @param vaInfoVo 实体
     * @return controlPlugin的对象数据
     */
    public static WtcTimeRangeModel initWtcTimeRangeModel(final VaInfoVo vaInfoVo, WtcTimeRangeTypeEnum rangeTypeEnum) {
        if (vaInfoVo == null) {
            // A missing entry cannot be shown in the control, so it is reported as a business
            // error instead of sending empty data.
            throw new KDBizException(ResManager.loadKDString("分录信息不可为空。", "VaInfoService_12", "wtc-wtabm-business", new Object[0]));
        }
        WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
        WtcTimeRangeArgsModel args = new WtcTimeRangeArgsModel();
        args.setType(rangeTypeEnum.value);

        List<String> dates = new ArrayList<>();
        // The stored method values are translated into the control's own button codes for the
        // overall, start and end methods.
        args.setBtnType(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getVaMethod()));
        args.setStartMethod(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getStartMethod()));
        args.setEndMethod(WtcTimeRangeBtnTypeEnum.getCodeByValue(vaInfoVo.getEndMethod()));
        wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.INIT.value);
        wtcTimeRangeModel.setArgs(args);
        // The current time is stamped on every model built here.
        wtcTimeRangeModel.setTimestamp(new Date().getTime());
        // args keeps the same list instance, so the dates added below still reach the control
        // data.
        args.setDate(dates);
        // With neither date set, the control receives two null dates but still gets the
        // apply-time-type settings.
        if (vaInfoVo.getStartDate() == null && vaInfoVo.getEndDate() == null) {
            dates.add(null);
            dates.add(null);
            handleApplyTimeType(vaInfoVo, args);
            return wtcTimeRangeModel;
        }
        String startDateStr = null;
        String endDateStr = null;
        // Day and half-day start methods send dates as yyyy-MM-dd; any other method sends
        // yyyy-MM-dd HH:mm. The start method alone chooses the format for both dates, and a single
        // missing date is sent as null.
        if (StringUtils.equalsAny(vaInfoVo.getStartMethod(),
            WtcTimeRangeBtnTypeEnum.DAY.value, WtcTimeRangeBtnTypeEnum.HALF_UP.value,
                WtcTimeRangeBtnTypeEnum.HALF_DOWN.value)) {
            if (vaInfoVo.getStartDate() != null) {
                startDateStr = WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd");
            }
            if (vaInfoVo.getEndDate() != null) {
                endDateStr = WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd");
            }
        } else {
            if (vaInfoVo.getStartDate() != null) {
                startDateStr = WTCDateUtils.date2Str(vaInfoVo.getStartDate(), "yyyy-MM-dd HH:mm");
            }
            if (vaInfoVo.getEndDate() != null) {
                endDateStr = WTCDateUtils.date2Str(vaInfoVo.getEndDate(), "yyyy-MM-dd HH:mm");
            }
        }
        dates.add(startDateStr);
        dates.add(endDateStr);
        handleApplyTimeType(vaInfoVo, args);
        return wtcTimeRangeModel;
    }

    private static void handleApplyTimeType(VaInfoVo vaInfoVo, WtcTimeRangeArgsModel args) {
        // Describes where the apply-time-type setting lives: the wtbd_vacationtype entity with its
        // applytimetype and jumpstep fields, looked up by this vacation type.
        // WtcTimeRangeControlService uses it, with the original times and methods, to fill the
        // control arguments.
        WtcTimeRangeControlService controlService = WtcTimeRangeControlService.getInstance();
        ApplyTimeTypeParam applyTimeTypeParam = new ApplyTimeTypeParam();
        applyTimeTypeParam.setEntity("wtbd_vacationtype");
        applyTimeTypeParam.setApplyTimeTypeField("applytimetype");
        applyTimeTypeParam.setJumpStepField("jumpstep");
        applyTimeTypeParam.setTypeId(vaInfoVo.getVacationType());
        applyTimeTypeParam.setAttFileBoId(vaInfoVo.getAttFileBoid());
        applyTimeTypeParam.setOriStartTime(vaInfoVo.getStartDate());
        applyTimeTypeParam.setOriEndTime(vaInfoVo.getEndDate());
        applyTimeTypeParam.setOriStartBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(vaInfoVo.getStartMethod()));
        applyTimeTypeParam.setOriEndBtnTypeEnum(WtcTimeRangeBtnTypeEnum.getEnumByValue(vaInfoVo.getEndMethod()));
        applyTimeTypeParam.setDisableTip(controlService.getDisableTip(BillTypeEnum.VACATIONBILL.getBillName()));
        controlService.setApplyTimeTypeData(applyTimeTypeParam, args);
    }

    /**
     * 遍历生育假休假详情对象,将信息传入时段实体单
     *
     * @param detailPreviewVos 生育假详情
     * @param dataModel        实体对象
     */
    public static void fullVaInfoEntry(List<VaDetailPreviewVo> detailPreviewVos, IDataModel dataModel) {
        // All existing entry rows are deleted first, so the form ends up with exactly one row per
        // detail, at the same index as in the list.
        dataModel.deleteEntryData("entryentity");
        AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
        TableValueSetter tvs = new TableValueSetter();
        model.beginInit();
        for (int index = 0; index < detailPreviewVos.size(); index++) {
            VaDetailPreviewVo vaDetailPreviewVo = detailPreviewVos.get(index);
            tvs.set("vaperdate", vaDetailPreviewVo.getDate(), index);
            List<VaDetailItemPreviewVo> itemVos = vaDetailPreviewVo.getItemVos();
            // Maps each entry time field's index to its enum. When two fields share an index, the
            // first one wins. The TreeMap is rebuilt for every detail, though its content is
            // always the same.
            TreeMap<Integer, VaInfoTimeFieldEnum> fieldEnum = WtabmVaInfoConstants.FORM_ENTRY_TIME_RANGE_FILED_LIST.stream()
                    .collect(Collectors.toMap(ele -> ele.index, (element -> element), (element1, element2) -> element1, TreeMap::new));
            for (VaDetailItemPreviewVo itemVo : itemVos) {
                // Item times are stored as seconds since midnight; an item starting at 08:30
                // becomes 30600.
                int start = WTCDateUtils.getSecondsOfDay(itemVo.getStartTime());
                int end = WTCDateUtils.getSecondsOfDay(itemVo.getEndTime());
                // An item whose row sequence matches no entry field index is written to
                // TIME_FIELD_6.
                VaInfoTimeFieldEnum timeFieldEnum = fieldEnum.getOrDefault(itemVo.getRowSeq(), VaInfoTimeFieldEnum.TIME_FIELD_6);
                if (timeFieldEnum != null) {
                    tvs.set(timeFieldEnum.startKey, start, index);
                    tvs.set(timeFieldEnum.endKey, end, index);
                    tvs.set(timeFieldEnum.applyTime, itemVo.getApplyTimeHour(), index);
                    tvs.set(timeFieldEnum.applyDay, itemVo.getApplyTimeDay(), index);
                }
            }
            // Row-level totals use the detail's hour value and its own unit, independent of the
            // per-slot values set above.
            tvs.set("perapplytime", vaDetailPreviewVo.getApplyTimeHour(), index);
            tvs.set("perunit", vaDetailPreviewVo.getUnit(), index);
        }
        model.endInit();
        // Rows are created in a single batch from the collected values after endInit, instead of
        // being set field by field on the model.
        model.batchCreateNewEntryRow("entryentity", tvs);
    }

    /**
     * 手动修改休假明细时计算申请时长。
     *
     * @param checkHelper      分录校验服务
     * @param ownDate          权益日期
     * @param startDateTime    开始时间.
     * @param endDateTime      结束时间.
     * @param dutyShiftsRanges 排班档期区间数据.
     */
    public static BillApplyTimeResult genVaDetail(VaEntityCheckService checkHelper, Date ownDate, Date startDateTime, Date endDateTime,
            List<Tuple<DutyShift, Shift>> dutyShiftsRanges) {
        // The standard duration is always calculated first. It is then handed to the extension,
        // which may replace it; a null answer from the extension means the standard result is
        // returned.
        SpecialVaTimeDto specialVaTimeDto = new SpecialVaTimeDto(WTCDateUtils.toLocalDateTime(startDateTime), WTCDateUtils.toLocalDateTime(endDateTime));
        BillApplyTimeResult standardTimeResult = VaEntityCheckService.calCustomVaApplyTime(checkHelper.getBaseSetDy(), dutyShiftsRanges, startDateTime, endDateTime, ownDate);
        BillApplyTimeResult billApplyTimeResult = onVaCalTimesExt(checkHelper.getAttfileBo(), checkHelper.getDyObject(), checkHelper.getBaseSetDy(), dutyShiftsRanges, specialVaTimeDto, standardTimeResult);
        if (billApplyTimeResult == null) {
            billApplyTimeResult = standardTimeResult;
        }
        LOG.info("手动修改休假明细， date:{}, startDateTime:{}, endDateTime：{}, res：{}", ownDate, startDateTime, endDateTime, billApplyTimeResult);
        return billApplyTimeResult;
    }

    /**
     * 二开埋点对休假时长进行计算，插件取消计算或无插件时返回null
     */
    @Deprecated
    public static BillApplyTimeResult onVaCalTimesExt(long attFileBoId, DynamicObject dyObject, DynamicObject baseSetDyn, List<Tuple<DutyShift, Shift>> dutyShiftsRange, SpecialVaTimeDto specialVaTimeDto) {
        // Passes no standard result, so plugins called through this overload see no baseline
        // duration.
        return onVaCalTimesExt(attFileBoId, dyObject, baseSetDyn, dutyShiftsRange, specialVaTimeDto, null);
    }

    /**
     * 二开埋点对休假时长进行计算，插件取消计算或无插件时返回null
     */
    public static BillApplyTimeResult onVaCalTimesExt(long attFileBoId, DynamicObject dyObject, DynamicObject baseSetDyn, List<Tuple<DutyShift, Shift>> dutyShiftsRange, SpecialVaTimeDto specialVaTimeDto, BillApplyTimeResult standardTimeResult) {
        WTCPluginProxy<VaApplyTimeCalExtPlugin> vaTimeCalProxy = WTCPluginProxyFactory.create(VaApplyTimeCalExtPlugin.class, "kd.sdk.wtc.wtabm.business.va.VaApplyTimeCalExtPlugin");

        if (vaTimeCalProxy.hasPlugin()) {

            if (LOG.isDebugEnabled()) {
                LOG.debug("【休假申请时长计算】调用二开埋点插件计算申请时长.");
            }

            OnCalVaApplyTimeEvent onCalVaApplyTimeEvent = new OnCalVaApplyTimeEventExtImpl(attFileBoId, dyObject, baseSetDyn, dutyShiftsRange, specialVaTimeDto, standardTimeResult);
            // The registered plugin replaces the standard calculation by filling the event's
            // result, or it cancels the event to keep the standard logic.
            vaTimeCalProxy.invokeReplace(calExtPlugin -> {
                calExtPlugin.onCalVaApplyTimes(onCalVaApplyTimeEvent);
            });

            if (!onCalVaApplyTimeEvent.isCancel()) {
                VaTimeResult vaTimeResult = onCalVaApplyTimeEvent.getVaTimeResult();
                // The unit always comes from the base setting, and a day or hour value the plugin
                // left null is simply not set on the result.
                String unit = baseSetDyn.getString("unit");
                BillApplyTimeResult calResult = new BillApplyTimeResult();
                if (vaTimeResult.getValHour() != null) {
                    calResult.setValHour(vaTimeResult.getValHour());
                }
                if (vaTimeResult.getValDay() != null) {
                    calResult.setValDay(vaTimeResult.getValDay());
                }
                calResult.setUnit(unit);
                return calResult;
            } else if (LOG.isDebugEnabled()) {
                LOG.debug("【休假申请时长计算】调用二开埋点插件取消了计算申请时长，使用标品时长逻辑.");
            }

        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("【休假申请时长计算】无二开埋点插件，使用标品时长逻辑.");
        }


        // Both a cancelled event and the absence of a plugin end here with null.
        return null;
    }

    /**
     * 生育假计算时长前验证时间
     *
     * @param visibleTimeFileVos 可见时间段实体
     * @return 生育假时段时间校验结果
     */
    public static BillResponse checkSpecialTimes(List<VaInfoTimeFiledVo> visibleTimeFileVos) {
        // No slots means nothing to validate, so the check passes with no data.
        if (visibleTimeFileVos.isEmpty()) {
            return BillResponse.success();
        }
        BillResponse response = new BillResponse();
        response.setSuccess(true);
        List<VaInfoTimeFiledVo> generateList = new ArrayList<>(4);
        VaInfoTimeFiledVo first = visibleTimeFileVos.get(0);
        // -1 marks an unset time. The first slot must be filled completely; later slots with
        // either end unset are skipped rather than rejected.
        if (first.getTimeStart() == -1 || first.getTimeEnd() == -1) {
            response.setSuccess(false);
            response.setMessage(Collections.singletonList(ResManager.loadKDString("请先维护时间范围，再生成休假明细。", "VaInfoService_1",
                "wtc-wtabm-business", new Object[0])));
            return response;
        } else {
            generateList.add(first);
        }
        for (int i = 1; i < visibleTimeFileVos.size(); i++) {
            VaInfoTimeFiledVo timeFiledVo = visibleTimeFileVos.get(i);
            if (timeFiledVo.getTimeStart() == -1 || timeFiledVo.getTimeEnd() == -1) {
                continue;
            } else {
                generateList.add(timeFiledVo);
            }
        }
        for (VaInfoTimeFiledVo curCheck : generateList) {
            // Each slot must end after it starts, so a slot from 100 to 100 fails as well as one
            // from 200 to 100.
            if (curCheck.getTimeEnd() <= curCheck.getTimeStart()) {
                response.setSuccess(false);
                response.setMessage(Collections.singletonList(ResManager.loadKDString("结束时间不能小于等于开始时间。", "VaInfoTimeFieldEdit_02",
                        "wtc-wtabm-business", new Object[0])));
                return response;
            }
        }
        // Every pair of filled slots is compared. Slots may touch but not overlap: 100–200 with
        // 200–300 passes, while 100–200 with 150–250 fails.
        for (VaInfoTimeFiledVo curCheck : generateList) {
            for (VaInfoTimeFiledVo needCheck : generateList) {
                if (curCheck == needCheck) {
                    continue;
                }
                if (curCheck.getTimeEnd() <= curCheck.getTimeStart()) {
                    response.setSuccess(false);
                    response.setMessage(Collections.singletonList(ResManager.loadKDString("结束时间不能小于等于开始时间。", "VaInfoTimeFieldEdit_02",
                            "wtc-wtabm-business", new Object[0])));
                    return response;
                } else if (curCheck.getTimeEnd() <= needCheck.getTimeStart() || curCheck.getTimeStart() >= needCheck.getTimeEnd()) {
                    // 时段不重叠
                } else {
                    response.setSuccess(false);
                    // The message reports the one-based position, within the view list, of the
                    // slot found overlapping.
                    int index = WtabmVaInfoConstants.FORM_VIEW_TIME_RANGE_FILED_LIST.indexOf(curCheck.getTimeFieldEnum());
                    response.setMessage(Collections.singletonList(ResManager.loadKDString("时间范围之间存在重叠，请调整。", "VaInfoService_2",
                        "wtc-wtabm-business", new Object[] {index + 1})));
                    return response;
                }
            }
        }
        // On success the filled slots are returned as data, in their original order.
        response.setData(generateList);
        return response;
    }

    /**
     * 简单的时间范围范围校验
     *
     * @param startDate 开始日期
     * @param endDate   结束日期
     * @param view     当前视图
     * @return true 验证未通过，false则可以通过
     */
    public static boolean dateRangeCheck(Date startDate, Date endDate, IFormView view) {
        DynamicObject dataEntity = view.getModel().getDataEntity();
        boolean selfAdd = dataEntity.getBoolean("selfadd");
        // Returns true, meaning the check failed, when either date is missing or the entry is
        // marked selfadd. The tip is shown and a GET_DATA event is pushed to the time-range
        // control.
        if (startDate == null || endDate == null || selfAdd) {
            showTipNotification(view, ResManager.loadKDString("请按要求填写“休假开始时间~结束时间”。", "VaInfoService_4", "wtc-wtabm-business", new Object[0]));
            WtcTimeRangeModel wtcTimeRangeModel = new WtcTimeRangeModel();
            wtcTimeRangeModel.setEvent(WtcTimeRangeEventEnum.GET_DATA.value);
            wtcTimeRangeModel.setTimestamp(System.currentTimeMillis());
            CustomControl customControl = view.getControl("wtctimerange");
            customControl.setData(wtcTimeRangeModel);
            return true;
        } else {
            return false;
        }
    }

    private static void showTipNotification(IFormView vaInfoView, String message) {
        // The tip target depends on the bill style stored in the original show parameter, so that
        // parameter must be present here.
        VaInfoVo vaInfoVo = getVaInfoVoFromShowParam(vaInfoView);
        String billStyle = vaInfoVo.getBillStyle();
        IFormView view = vaInfoView;
        if (BillOpenStyleEnum.SINGLE.getCode().equals(billStyle)) {
            // 单据样式为SINGLE时在父页面做提示
            view = vaInfoView.getParentView();
        }
        view.showTipNotification(message);
    }

    /**
     * 生育假控制必填校验
     *
     */
    public static void lactationControlInit(IFormView view, BillEntityCheckService billCommonCheckHelper,
        boolean isLactation) {
        // Delegates with selfAdd false, so the lactation start and end fields are set from the
        // normalised dates.
        lactationControlInit(view, billCommonCheckHelper, isLactation, false);
    }

    /**
     * 生育假控制必填校验
     *
     */
    public static void lactationControlInit(IFormView view, BillEntityCheckService billCommonCheckHelper,
        boolean isLactation, boolean selfAdd) {
        // 事由
        FieldEdit control = view.getControl("lactatreasontext");
        List<String> mustInput = billCommonCheckHelper.getMustInput();
        // The lactation reason is required only for lactation entries, and only when the check
        // service reports must-input fields.
        control.setMustInput(!CollectionUtils.isEmpty(mustInput) && isLactation);

        // 哺乳方式
        control = view.getControl("valactattype");
        control.setMustInput(isLactation);

        // 生育假日期范围
        DateRangeEdit dateRangeControl = view.getControl("lactatdaterange");
        dateRangeControl.setMustInput(isLactation);

        Date startDate = view.getModel().getDataEntity().getDate("startdate");
        Date endDate = view.getModel().getDataEntity().getDate("enddate");

        // The must-input flags above are applied in every case. The dates are adjusted only for
        // lactation entries that already have both dates.
        if (startDate == null || endDate == null || !isLactation) {
            return;
        }

        // The dates normalised by getZeroDate replace startdate and enddate in all cases, and also
        // replace lactatstart and lactatend unless this is a self-added entry.
        startDate = WTCDateUtils.getZeroDate(startDate);
        endDate = WTCDateUtils.getZeroDate(endDate);
        // 自补单则不设置生育假开始日期和结束日期
        if (!selfAdd) {
            view.getModel().setValue("lactatstart", startDate);
            view.getModel().setValue("lactatend", endDate);
        }

        view.getModel().setValue("startdate", startDate);
        view.getModel().setValue("enddate", endDate);
    }

    /**
     * 父页面申请方式为"0"时，无需校验考勤档案权限
     */
    public static boolean isNeedCheckAttFileAuth(IFormView view) {
        boolean needCheckAttFileAuth = true;
        // Without a parent page the permission check stays on; only a parent whose applytyperadio
        // is exactly "0" turns it off.
        IFormView parentView = view.getViewNoPlugin(view.getFormShowParameter().getParentPageId());
        if (parentView != null) {
            String applyTypeRadio = parentView.getModel().getDataEntity().getString("applytyperadio");
            if (StringUtils.equals(applyTypeRadio, "0")) {
                needCheckAttFileAuth = false;
            }
        }

        return needCheckAttFileAuth;
    }

    public static void cacheBreastDateTypes(IPageCache pageCache, DynamicObject vaBaseSet) {
        DynamicObjectCollection breastDayTypeData =
            vaBaseSet.getDynamicObjectCollection("breastdaytypedata");
        // Stores the ids as one comma-separated string; ids 11 and 12 become "11,12", and an empty
        // collection stores an empty string.
        String breastDayTypeIds = breastDayTypeData.stream().map(dyn -> dyn.getString("fbasedataid_id")).collect(Collectors.joining(","));
        pageCache.put("breastdaytypedata", breastDayTypeIds);
    }
}
