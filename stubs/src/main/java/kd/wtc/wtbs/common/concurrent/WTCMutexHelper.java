// Stand-in for the platform's data locks: the current user's locks are rows of "bos_datalock"
// (objectid, operationkey, entitykey, user); releasing one deletes it.
package kd.wtc.wtbs.common.concurrent;

import kd.bos.context.RequestContext;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class WTCMutexHelper {

    /** Whether the current user held the lock on the object for the operation (it is then released). */
    public static boolean release(String entityKey, String operationKey, String objectId) {
        QFilter[] filters = {new QFilter("entitykey", "=", entityKey), new QFilter("operationkey", "=", operationKey),
                new QFilter("objectid", "=", objectId), new QFilter("user", "=", RequestContext.get().getCurrUserId())};
        return DataStore.delete("bos_datalock", filters) > 0;
    }
}
