/*
 * Upgrade task that copies the storage-to date from attendance file state onto lactation leave
 * entries of bills in status C that have no storage-to date yet. It queries the matching bills
 * first and returns early if there are none. Otherwise, inside one required transaction, it loads
 * state info for the bills' attendance files, maps each file id to its storage-to date and
 * batch-updates the bills. A failure rolls back, is logged and is rethrown.
 */
package kd.wtc.wtabm.business.task.upgrade;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.common.enums.bill.va.SpecialVaTypeEnum;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attstateinfo.AttStateInfoService;
import kd.wtc.wtp.common.model.attstateinfo.AttStateInfoBO;

/**
 * @program: he-wtc-wtabm
 * @description: 升级哺乳假封存至
 */
public class VaBreastfeedingUpgradeImpl extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(VaBreastfeedingUpgradeImpl.class);

    /**
     * The SQL itself limits writes to entries of special type 'A' whose storage-to is still null,
     * so filled entries are never overwritten.
     */
    private static final String UPDATESQL="UPDATE t_wtabm_vaapplyentry SET fstorageto = ? where " +
        "fid = ? and fspecialvatype = 'A' and fstorageto is null;";

    private HRBaseServiceHelper VA_APPLY_SERVICE = new HRBaseServiceHelper("wtabm_vaapply");

    @Override
    protected String getJobId() {
        return "48LTLF=SNJSF";
    }

    @Override
    protected String getScheduleId() {
        return "48LU5MQBEPRC";
    }

    @Override
    protected boolean process() {
        LOG.info("【升级哺乳假封存至】开始");
        long startNanoTime = System.nanoTime();
        // attfile.id is used below as the file's boid and matched against fileBoid in the state
        // info.
        String properties = "attfile.id, id, entryentity.id, entryentity.specialvatype";
        List<String> billStatusList = WTCCollections.modifiableList("C");
        QFilter[] qFilters = {
            new QFilter("billstatus", "in", billStatusList)
                .and(
                    new QFilter("entryentity.specialvatype", "=",
                        SpecialVaTypeEnum.LACTATION_TYPE.vaType)
                )
                .and(
                    new QFilter("entryentity.storageto", "is null",
                        null)
                )
        };
        // 查找哺乳的页签数据
        DynamicObject[] vaBills = VA_APPLY_SERVICE.queryOriginalArray(properties, qFilters);
        // Returning before TX.required means no transaction is opened when nothing needs
        // upgrading.
        if (vaBills.length == 0) {
            LOG.info("无需要升级的哺乳假，直接返回。");
            return true;
        }
        TXHandle txHandle = TX.required();
        try {
            DBRoute dbRoute = new DBRoute("wtc");
            // 考勤档案id集合
            List<Long> fileBoidList = Arrays.stream(vaBills)
                .map(dy -> dy.getLong("attfile.id")).collect(Collectors.toList());
            // 考勤档案状态数据
            AttStateInfoService attStateInfoService = AttStateInfoService.INSTANCE;
            List<AttStateInfoBO> attStateInfos = attStateInfoService.queryAttStateInfoByBoid(fileBoidList);
            // 组装 考勤档案id & 封存至 的Map，用于提高赋值效率
            Map<Long, Date> attFileStorageMap = WTCCollections.modifiableEmptyMap();
            for (AttStateInfoBO info : attStateInfos) {
                // Files without a storage-to date stay out of the map, so their bills get no
                // update parameters. If two state rows share a file boid, the later one wins.
                if (info.getStorageTo() != null) {
                    attFileStorageMap.put(info.getFileBoid(), info.getStorageTo());
                }
            }
            // 批量更新的参数列表
            List<Object[]> params = WTCCollections.modifiableListWithCap(vaBills.length);
            for (DynamicObject vaBill : vaBills) {
                long billId = vaBill.getLong("id");
                long attFileBoid = vaBill.getLong("attfile.id");
                Date storageTo = attFileStorageMap.get(attFileBoid);
                // 考勤档案没有封存至时，不需要升级
                if (storageTo != null) {
                    // For example, bill 100 whose file maps to date D adds the pair (D, 100),
                    // which fills the SQL's two placeholders in order.
                    params.add(new Object[]{storageTo, billId});
                }
            }
            // 批量更新封存至字段
            HRDBUtil.executeBatch(dbRoute, UPDATESQL, params);
            long nanoTimes = System.nanoTime() - startNanoTime;
            // Dividing nanoseconds by 1,000,000 gives milliseconds, so 2,500,000 ns is logged as
            // 2.5 ms.
            float value = (float) nanoTimes / 1000000;
            LOG.info("【升级哺乳假封存至】结束，耗时：{}ms", value);
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("【升级哺乳假封存至】 process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally
        {
            txHandle.close();
        }
        return true;
    }
}
