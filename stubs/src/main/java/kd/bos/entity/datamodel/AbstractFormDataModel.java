// Stand-in for the platform's form data model over one data entity. A value set with a row goes to the entry
// whose rows hold that field ("entryentity" when none does). A number set on a reference field becomes the
// referenced object, read from the store (0 clears it). The current row of an entry is set by the host.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;

public class AbstractFormDataModel implements IDataModel {

    /** A reference field: the entity it reads, the field the number matches, and the part of the match taken. */
    private record Reference(String entity, String matchField, String part) {
    }

    private static final Map<String, Reference> REFERENCES = Map.of(
            "entryvacationtype", new Reference("wtbd_vacationtype", "id", null),
            "vacationtype", new Reference("wtbd_vacationtype", "id", null),
            "specialvamethod", new Reference("wtbd_breastdaytype", "id", null),
            "valactattype", new Reference("wtbd_breastdaytype", "id", null),
            "attfilebasef7", new Reference("wtp_attfilebase", "id", null),
            "attfile", new Reference("wtp_attfilebase", "boid", null),
            "personid", new Reference("wtp_attfilebase", "attperson", "attperson"),
            "attpersonid", new Reference("wtp_attfilebase", "attperson", "attperson"));

    private final DynamicObject dataEntity;
    private final Map<String, Integer> currentRows = new LinkedHashMap<>();
    private boolean inInit;

    public AbstractFormDataModel(DynamicObject dataEntity) {
        this.dataEntity = dataEntity;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public Object getValue(String field) {
        return dataEntity.get(field);
    }

    @Override
    public void setValue(String field, Object value) {
        dataEntity.set(field, resolve(field, value));
    }

    @Override
    public void setValue(String field, Object value, int row) {
        entryOf(field).get(row).set(field, resolve(field, value));
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entry) {
        return dataEntity.getDynamicObjectCollection(entry);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entry, int row) {
        return getEntryEntity(entry).get(row);
    }

    /** The row the host made current, else the first row (-1 with no rows). */
    @Override
    public int getEntryCurrentRowIndex(String entry) {
        Integer row = currentRows.get(entry);
        if (row != null) {
            return row;
        }
        return getEntryEntity(entry).isEmpty() ? -1 : 0;
    }

    public void setEntryCurrentRowIndex(String entry, int row) {
        currentRows.put(entry, row);
    }

    @Override
    public int createNewEntryRow(String entry) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        rows.addNew();
        return rows.size() - 1;
    }

    public void batchCreateNewEntryRow(String entry, TableValueSetter values) {
        DynamicObjectCollection rows = getEntryEntity(entry);
        int count = values.rows().isEmpty() ? 0 : values.rows().lastKey() + 1;
        for (int index = 0; index < count; index++) {
            DynamicObject row = rows.addNew();
            values.rows().getOrDefault(index, Map.of()).forEach(row::set);
        }
    }

    @Override
    public void deleteEntryRow(String entry, int row) {
        getEntryEntity(entry).remove(row);
    }

    @Override
    public void deleteEntryData(String entry) {
        getEntryEntity(entry).clear();
    }

    /** No change events run here, so init mode changes nothing but is kept for the host to see (isInInit). */
    @Override
    public void beginInit() {
        inInit = true;
    }

    @Override
    public void endInit() {
        inInit = false;
    }

    /** Whether the model is in init mode: after beginInit and before the next endInit. */
    public boolean isInInit() {
        return inInit;
    }

    /** The data entity is the only copy, so there is no cache to update. */
    @Override
    public void updateCache() {
    }

    private DynamicObjectCollection entryOf(String field) {
        for (Object value : dataEntity.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = (DynamicObjectCollection) value;
                if (rows.stream().anyMatch(row -> row.containsProperty(field))) {
                    return rows;
                }
            }
        }
        return getEntryEntity("entryentity");
    }

    private static Object resolve(String field, Object value) {
        Reference reference = REFERENCES.get(field);
        if (reference == null || !(value instanceof Long || value instanceof Integer)) {
            return value;
        }
        long id = ((Number) value).longValue();
        if (id == 0L) {
            return null;
        }
        List<DynamicObject> found = DataStore.query(reference.entity(),
                new QFilter[]{new QFilter(reference.matchField(), "=", id)});
        DynamicObject match = found.stream().filter(dy -> dy.getBoolean("iscurrentversion")).findFirst()
                .orElse(found.isEmpty() ? null : found.get(0));
        if (match != null && reference.part() != null) {
            DynamicObject part = match.getDynamicObject(reference.part());
            match = part == null ? null : part.copy();
        }
        if (match == null) {
            match = new DynamicObject(new DynamicObjectType(reference.part() == null ? reference.entity() : reference.part()));
        }
        // A reference answers the number it was set with as its id (an attendance file is referenced by its boid).
        match.set("id", id);
        return match;
    }
}
