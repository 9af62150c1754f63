// Stand-in for the platform's entry grid: shows the entry of the same key in the page's model (the focus row
// is the model's current row) and keeps the operation items hidden per column and row ("column[row]").
package kd.bos.form.control;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;

public class EntryGrid extends Control {

    private final Map<String, Set<String>> hiddenOperateItems = new LinkedHashMap<>();

    public EntryData getEntryData() {
        return new EntryData(getView().getModel().getEntryEntity(getKey()).toArray(new DynamicObject[0]));
    }

    public EntryState getEntryState() {
        return new EntryState(getView().getModel().getEntryCurrentRowIndex(getKey()));
    }

    public void hideOperateItems(String operateColumn, int row, List<String> items) {
        hiddenOperateItems.computeIfAbsent(operateColumn + "[" + row + "]", key -> new LinkedHashSet<>()).addAll(items);
    }

    public Map<String, Set<String>> getHiddenOperateItems() {
        return hiddenOperateItems;
    }
}
