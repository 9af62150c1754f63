// Stand-in for the platform's original-id upgrade: each stored bill of the entity without an original id
// (originalid) gets its own id as original id.
package kd.wtc.wtbs.business.upgrade.originalid;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class BillOriginalIdUpgradeService {

    public void upgrade(String entity) {
        for (DynamicObject bill : DataStore.query(entity, new QFilter[]{new QFilter("originalid", "in", new Object[]{null, 0L})})) {
            bill.set("originalid", bill.getLong("id"));
            DataStore.save(bill);
        }
    }
}
