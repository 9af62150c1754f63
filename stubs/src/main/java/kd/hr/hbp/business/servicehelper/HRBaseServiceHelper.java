// Stand-in for the platform's data service of one entity: queries and loads from the in-memory store.
// A property list selects no field away: every result is a full copy, except that query(properties, ...) leaves out
// the entry collections (at any depth) whose name the list does not mention.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public static HRBaseServiceHelper create(String entityName) {
        return new HRBaseServiceHelper(entityName);
    }

    public String getEntityName() {
        return entityName;
    }

    public DynamicObject[] query(QFilter[] filters) {
        return DataStore.query(entityName, filters).toArray(new DynamicObject[0]);
    }

    public DynamicObject[] query(String properties, QFilter[] filters) {
        DynamicObject[] result = query(filters);
        if (properties != null && !properties.trim().isEmpty()) {
            Set<String> names = new HashSet<>();
            for (String property : properties.split(",")) {
                names.addAll(Arrays.asList(property.trim().split("\\.")));
            }
            for (DynamicObject dy : result) {
                dropUnnamedEntries(dy, names);
            }
        }
        return result;
    }

    private static void dropUnnamedEntries(DynamicObject dy, Set<String> names) {
        dy.getValues().entrySet().removeIf(field -> field.getValue() instanceof DynamicObjectCollection && !names.contains(field.getKey()));
        for (Object value : dy.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(row -> dropUnnamedEntries(row, names));
            }
        }
    }

    /**
     * The property list is ignored here, so entry collections stay in the result whatever it
     * names, unlike in query(properties, filters).
     */
    public DynamicObject[] queryOriginalArray(String properties, QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject queryOriginalOne(String properties, QFilter filter) {
        return queryOne(properties, filter);
    }

    public DynamicObject queryOne(String properties, QFilter filter) {
        List<DynamicObject> result = DataStore.query(entityName, new QFilter[]{filter});
        return result.isEmpty() ? null : result.get(0);
    }

    public DynamicObject queryOne(String properties, Object pk) {
        return loadSingle(pk);
    }

    public DynamicObject loadSingle(Object pk) {
        return pk == null ? null : queryOne("", new QFilter("id", "=", pk));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query(new QFilter[]{new QFilter("id", "in", Arrays.asList(pks))});
    }

    /**
     * The entity passed in is queried, not the one this helper was created for.
     */
    public int count(String entityName, QFilter[] filters) {
        return DataStore.query(entityName, filters).size();
    }
}
