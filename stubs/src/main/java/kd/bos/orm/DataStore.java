// Stand-in for the platform's data storage: one in-memory store, entity name -> objects, shared by the
// query and save helpers. Reads give copies; saves give new ids to objects and rows that have none.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.id.ID;
import kd.bos.orm.query.QFilter;

public class DataStore {

    private static final Map<String, Map<Long, DynamicObject>> ENTITIES = new LinkedHashMap<>();
    private static final Map<String, MainEntityType> TYPES = new LinkedHashMap<>();

    public static synchronized MainEntityType type(String entity) {
        return TYPES.computeIfAbsent(entity, MainEntityType::new);
    }

    public static synchronized List<DynamicObject> query(String entity, QFilter[] filters) {
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject stored : ENTITIES.getOrDefault(entity, Map.of()).values()) {
            if (QFilter.matchAll(stored, filters)) {
                DynamicObject copy = stored.copy();
                copy.getDataEntityState().setFromDatabase(true);
                result.add(copy);
            }
        }
        return result;
    }

    public static synchronized DynamicObject save(DynamicObject dy) {
        assignIds(dy);
        ENTITIES.computeIfAbsent(dy.getDataEntityType().getName(), key -> new LinkedHashMap<>())
                .put(dy.getLong("id"), dy.copy());
        dy.getDataEntityState().setFromDatabase(true);
        return dy;
    }

    /** Removes the stored objects that hold the filters and gives how many there were. */
    public static synchronized int delete(String entity, QFilter[] filters) {
        Map<Long, DynamicObject> stored = ENTITIES.getOrDefault(entity, new LinkedHashMap<>());
        int count = stored.size();
        stored.values().removeIf(dy -> QFilter.matchAll(dy, filters));
        return count - stored.size();
    }

    public static synchronized void clear() {
        ENTITIES.clear();
    }

    /** Takes the store as it is; running the result puts it back so (the rollback of a transaction). */
    public static synchronized Runnable snapshot() {
        Map<String, Map<Long, DynamicObject>> copy = new LinkedHashMap<>();
        ENTITIES.forEach((entity, stored) -> copy.put(entity, new LinkedHashMap<>(stored)));
        return () -> {
            synchronized (DataStore.class) {
                ENTITIES.clear();
                ENTITIES.putAll(copy);
            }
        };
    }

    private static void assignIds(DynamicObject dy) {
        if (dy.getLong("id") == 0L) {
            dy.set("id", ID.genLongId());
        }
        for (Object value : dy.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(DataStore::assignIds);
            }
        }
    }
}
