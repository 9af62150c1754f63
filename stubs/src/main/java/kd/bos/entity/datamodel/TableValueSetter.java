// Stand-in for the platform's batch of entry row values: field values by row index.
package kd.bos.entity.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class TableValueSetter {

    private final TreeMap<Integer, Map<String, Object>> rows = new TreeMap<>();

    public void set(String field, Object value, int row) {
        rows.computeIfAbsent(row, key -> new LinkedHashMap<>()).put(field, value);
    }

    TreeMap<Integer, Map<String, Object>> rows() {
        return rows;
    }
}
