// Stand-in for the platform's bill system parameters: the first object of entity wtc_billsysparam
// (systemdes, maxcapacity, maxuploadnums).
package kd.wtc.wtbs.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.model.bill.BillSystemParam;

public class SystemParamQueryUtil {

    public static BillSystemParam getBillSystemParam() {
        DynamicObject[] params = new HRBaseServiceHelper("wtc_billsysparam").query(null);
        BillSystemParam result = new BillSystemParam();
        if (params.length > 0) {
            result.setSystemdes(params[0].getString("systemdes"));
            result.setMaxcapacity(params[0].getInt("maxcapacity"));
            result.setMaxuploadnums(params[0].getInt("maxuploadnums"));
        }
        return result;
    }
}
