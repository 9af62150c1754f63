// Stand-in for the platform's quota type service: reads quota types (entity wtp_qttype: id, number, name).
package kd.wtc.wtp.business.cumulate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class QTService {

    public static List<DynamicObject> queryQtType(List<Long> qtTypeIds) {
        DynamicObject[] types = new HRBaseServiceHelper("wtp_qttype").query("id,number,name", new QFilter[]{new QFilter("id", "in", qtTypeIds)});
        return new ArrayList<>(Arrays.asList(types));
    }
}
