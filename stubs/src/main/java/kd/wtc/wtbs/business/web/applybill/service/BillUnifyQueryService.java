// Stand-in for the platform's unified bill query: the default query of a bill kind loads the bills of the given
// persons or attendance files whose header period overlaps the query period, in the given bill statuses.
package kd.wtc.wtbs.business.web.applybill.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bill.BillQueryEnum;
import kd.wtc.wtbs.common.bill.VaBillQueryParam;
import kd.wtc.wtbs.common.util.WTCDateUtils;

public class BillUnifyQueryService {

    protected DynamicObject[] result = new DynamicObject[0];

    private final BillQueryEnum queryEnum;

    public BillUnifyQueryService(BillQueryEnum queryEnum, VaBillQueryParam param) {
        this.queryEnum = queryEnum;
    }

    protected void defaultQuery(VaBillQueryParam param, HRBaseServiceHelper service) {
        List<QFilter> filters = new ArrayList<>(5);
        if (param.getAttPersonIds() != null && !param.getAttPersonIds().isEmpty()) {
            filters.add(new QFilter(queryEnum.personKey, "in", param.getAttPersonIds()));
        }
        if (param.getAttFileBoIds() != null && !param.getAttFileBoIds().isEmpty()) {
            filters.add(new QFilter(queryEnum.attFileKey, "in", param.getAttFileBoIds()));
        }
        if (param.getStartDate() != null) {
            filters.add(new QFilter(queryEnum.endDateKey, ">=", WTCDateUtils.getDayStart(param.getStartDate())));
        }
        if (param.getEndDate() != null) {
            filters.add(new QFilter(queryEnum.startDateKey, "<", WTCDateUtils.addDays(WTCDateUtils.getDayStart(param.getEndDate()), 1)));
        }
        if (param.getBillStatus() != null && !param.getBillStatus().isEmpty()) {
            filters.add(new QFilter(queryEnum.billStatusKey, "in", param.getBillStatus()));
        }
        result = service.loadDynamicObjectArray(filters.toArray(new QFilter[0]));
    }
}
