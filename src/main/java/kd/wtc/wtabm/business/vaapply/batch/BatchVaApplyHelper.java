/*
 * Loads batch leave application records of the wtabm_batchvaapply form by primary key and returns
 * them in a map keyed by id. A blank property list loads whole objects; otherwise only the named
 * properties are queried. A shared instance sits in a public static field, and the constructor
 * binds the base helper to that form.
 */
package kd.wtc.wtabm.business.vaapply.batch;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;
import kd.wtc.wtbs.common.util.WTCCollections;

/**
 * @Description 批量请假申请单业务逻辑帮助类
 */
@SingletonBean
public class BatchVaApplyHelper extends HRBaseServiceHelper {

    /**
     * Shared instance; the constructor also stays public, so other instances can be created.
     */
    public static BatchVaApplyHelper INSTANCE = new BatchVaApplyHelper();

    public BatchVaApplyHelper() {
        super("wtabm_batchvaapply");
    }

    /**
     * 根据主键ids，查询动态对像
     * @param batchBillIds
     * @param queryProp，不传话则查询全量，否则查询queryProp获取的字段
     * @return
     */
    public Map<Long, DynamicObject> queryBatchVaBillByIds(Collection<Long> batchBillIds, String queryProp) {
        // An empty id collection returns an immutable empty map without querying, so callers must
        // not add entries to the result.
        if (WTCCollections.isEmpty(batchBillIds)) {
            return Collections.emptyMap();
        }
        QFilter qFilter = new QFilter("id", "in", batchBillIds);
        DynamicObject[] dynamicObjects;
        if (HRStringUtils.isEmpty(queryProp)) {
            dynamicObjects = loadDynamicObjectArray(qFilter.toArray());
        } else {
            dynamicObjects = queryOriginalArray(queryProp, qFilter.toArray());
        }
        // If the same id occurs twice, the first object is kept instead of throwing.
        return Arrays.stream(dynamicObjects).collect(
            Collectors.toMap(item -> item.getLong("id"), Function.identity(), (o1, o2) -> o1));
    }


}
