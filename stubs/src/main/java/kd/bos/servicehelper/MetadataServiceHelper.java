// Stand-in for the platform's metadata service.
package kd.bos.servicehelper;

import kd.bos.entity.MainEntityType;
import kd.bos.orm.DataStore;

public class MetadataServiceHelper {

    public static MainEntityType getDataEntityType(String entity) {
        return DataStore.type(entity);
    }
}
