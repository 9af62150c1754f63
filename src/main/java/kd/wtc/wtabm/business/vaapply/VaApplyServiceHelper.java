/*
 * Base-service helper fixed to the wtabm_vaapply entity, shared through one static INSTANCE.
 */
package kd.wtc.wtabm.business.vaapply;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class VaApplyServiceHelper extends HRBaseServiceHelper {
    public static VaApplyServiceHelper INSTANCE = new VaApplyServiceHelper();

    public VaApplyServiceHelper() {
        super("wtabm_vaapply");
    }
}
