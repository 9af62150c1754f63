/*
 * Links the leave application to two SDK extension points: renaming a leave type shown with its
 * quota, and the overlap check for leave applications. Each method builds a plugin proxy, fills an
 * event, and lets registered plugins change it before returning it to the caller.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sdk.wtc.wtabm.business.quota.OnRenameVaTypeEvent;
import kd.sdk.wtc.wtabm.business.quota.VaTypeRenamePlugin;
import kd.sdk.wtc.wtabm.business.va.OnCheckVaApplyOverlapEvent;
import kd.sdk.wtc.wtabm.business.va.VaApplyOverlapCheckExtPlugin;
import kd.wtc.wtabm.common.entity.vaapply.VaQuotaResInfo;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxy;
import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * wtabm_vaapply
 *
 */

public class VaApplyExtHelper {
    private static final Log LOG = LogFactory.getLog(VaApplyExtHelper.class);
    /**
     * Queries the wtbd_vacationtype entity, and VATYPE_PROPS limits the query to name, id and
     * number.
     */
    private static final HRBaseServiceHelper VACATIONTYPE_HELPER = new HRBaseServiceHelper("wtbd_vacationtype");

    private static final String VATYPE_PROPS = String.join(",", "name", "id", "number");

    //region 假期申请界面展示


    /**
     * 假期申请界面假期类型配额扩展事件
     *
     * @param rowVaTypeDyn    假期类型数据，为空时按假期类型ID查询
     * @param vaTypeId        假期类型ID
     * @param formId          表单标识
     * @param vaTypeQuotaInfo 配额结果
     * @return 假期申请界面假期类型配额扩展事件
     */
    public static OnRenameVaTypeEvent onRenameVaTypeEvent(DynamicObject rowVaTypeDyn, long vaTypeId, String formId, VaQuotaResInfo vaTypeQuotaInfo) {
        WTCPluginProxy<VaTypeRenamePlugin> hrPluginProxy = WTCPluginProxyFactory.create(VaTypeRenamePlugin.class, "kd.sdk.wtc.wtabm.business.quota.VaTypeRenamePlugin");
        // With no registered plugin, nothing is queried and null is returned, so callers must
        // treat null as "no rename".
        if (hrPluginProxy.hasPlugin()) {

            // A missing row is loaded by id; if none exists, a warning is logged and null is
            // returned.
            if (rowVaTypeDyn == null) {
                rowVaTypeDyn = VACATIONTYPE_HELPER.queryOne(VATYPE_PROPS, vaTypeId);
                if (rowVaTypeDyn == null) {
                    LOG.warn("【onRenameVaTypeEvent埋点】查询休假类型未查询到数据，vaTypeId：{}", vaTypeId);
                    return null;
                }
            }
            String vaTypeNameSrc = rowVaTypeDyn.getString("name");
            // The default display name appends the quota text when it is present; an empty quota
            // string leaves the bare type name.
            String vaTypeNameStd = WTCStringUtils.isEmpty(vaTypeQuotaInfo.getQuotaStr()) ? vaTypeNameSrc : vaTypeNameSrc + vaTypeQuotaInfo.getQuotaStr();

            OnRenameVaTypeEvent onRenameVaTypeEvent = new OnRenameVaTypeEvent(formId, rowVaTypeDyn,
                    vaTypeQuotaInfo.getRemainTime(), vaTypeQuotaInfo.getRemainUnit(), vaTypeQuotaInfo.getUnitStr());
            // The default name is set before the plugins run, so they start from it and may
            // replace it.
            onRenameVaTypeEvent.overrideVaTypeName(vaTypeNameStd);
            hrPluginProxy.invokeReplace(plugin -> plugin.onRenameVaTypeName(onRenameVaTypeEvent));
            return onRenameVaTypeEvent;
        }
        return null;
    }

    //endregion


    /**
     * 假期申请重叠校验扩展插件
     * 假期申请重叠校验事件
     *
     * @return 扩展后的事件
     */
    public static OnCheckVaApplyOverlapEvent onCalVaRepeat() {
        WTCPluginProxy<VaApplyOverlapCheckExtPlugin> overlapCheckProxy = WTCPluginProxyFactory.create(VaApplyOverlapCheckExtPlugin.class, "kd.sdk.wtc.wtabm.business.va.VaApplyOverlapCheckExtPlugin");
        // The event is created even when no plugin exists, so this method never returns null.
        OnCheckVaApplyOverlapEvent onCheckVaApplyOverlapEvent = new OnCheckVaApplyOverlapEvent();
        if (overlapCheckProxy.hasPlugin()) {
            overlapCheckProxy.invokeReplace(plugin -> plugin.onCheckVaApplyOverlapTimePeriod(onCheckVaApplyOverlapEvent));
        }
        return onCheckVaApplyOverlapEvent;
    }


}
