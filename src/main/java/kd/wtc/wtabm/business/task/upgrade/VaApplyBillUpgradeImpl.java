/*
 * Upgrade task that fills the attendance file base id on vacation apply bills with a single SQL
 * update. The update runs on the wtc database route inside a required transaction. A failure marks
 * the transaction for rollback, is logged and is rethrown as a business exception, and the handle
 * is closed in every case.
 */
package kd.wtc.wtabm.business.task.upgrade;

import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;

/**
 * @program: he-wtc-wtabm
 * @description: 假期升级定时任务
 */
public class VaApplyBillUpgradeImpl extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(VaApplyBillUpgradeImpl.class);

    /**
     * Only bills whose base id is still 0 and whose attendance file has a current-version row are
     * touched. Each takes fsourcevid from that current-version row, so a rerun leaves bills
     * already filled alone.
     */
    private static final String UPDATESQL="" +
        "UPDATE t_wtabm_vaapply AS T SET fattfilebaseid = ( SELECT B.fsourcevid FROM t_wtp_attfilebase B WHERE B.fid=T.fattfileid AND B.fiscurrentversion='1')\n" +
        "WHERE T.fattfileid in (select fid from t_wtp_attfilebase where fiscurrentversion='1') and fattfilebaseid=0;";

    @Override
    protected String getJobId() {
        return "3E/6M6F1OKMF";
    }

    @Override
    protected String getScheduleId() {
        return "3E/7P7H5XQRE";
    }

    @Override
    public boolean process() {
        TXHandle txHandle = TX.required();
        try {
            DBRoute dbRoute = new DBRoute("wtc");
            HRDBUtil.execute(dbRoute, UPDATESQL, null);
            LOG.info("VaApplyBillUpgradeImpl process end ...");
        } catch (Exception ex) {
            txHandle.markRollback();
            LOG.warn("VaApplyBillUpgradeImpl process  error ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally
        {
            txHandle.close();
        }
        return true;
    }
}
