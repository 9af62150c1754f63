// Stand-in for the platform's entity metadata cache.
package kd.bos.entity;

import kd.bos.orm.DataStore;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String entity) {
        return DataStore.type(entity);
    }
}
