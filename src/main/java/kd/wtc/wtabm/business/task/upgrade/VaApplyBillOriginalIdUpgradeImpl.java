/*
 * Upgrade task that runs the shared original-id upgrade for the vacation apply bill entity inside
 * one required transaction and reports success. Any exception marks the transaction for rollback,
 * is logged and is rethrown as a business exception. The handle is closed in every case.
 */
package kd.wtc.wtabm.business.task.upgrade;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.wtc.wtbs.business.task.upgrade.AbstractWtcTaskUpgrade;
import kd.wtc.wtbs.business.upgrade.originalid.BillOriginalIdUpgradeService;

public class VaApplyBillOriginalIdUpgradeImpl extends AbstractWtcTaskUpgrade {

    private static final Log LOG = LogFactory.getLog(VaApplyBillOriginalIdUpgradeImpl.class);
    @Override
    protected String getJobId() {
        return "3Q7+A63U6=KY";
    }

    @Override
    protected String getScheduleId() {
        return "3Q7+FWKPLW99";
    }
    /**
     * One service instance is created with each task object and is used by process.
     */
    private BillOriginalIdUpgradeService billOriginalIdUpgradeService = new BillOriginalIdUpgradeService();

    @Override
    public boolean process() {
        TXHandle txHandle = TX.required();
        try {
            LOG.info("VaApplyBillOriginalIdUpgradeImpl process begin ...");
            billOriginalIdUpgradeService.upgrade("wtabm_vaapply");
            LOG.info("VaApplyBillOriginalIdUpgradeImpl process end ...");
        } catch (Exception ex) {
            // Marking rollback before the finally block closes the handle makes that close discard
            // the upgrade work done so far.
            txHandle.markRollback();
            LOG.warn("VaApplyBillOriginalIdUpgradeImpl process fail ...", ex);
            throw new KDBizException(ex, new ErrorCode("", ex.getMessage()));
        } finally {
            txHandle.close();
        }
        return true;
    }
}
