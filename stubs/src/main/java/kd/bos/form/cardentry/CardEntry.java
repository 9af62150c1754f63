// Stand-in for the platform's card entry (a mobile entry grid): also keeps the visibility of the children of
// each card ("child[row]").
package kd.bos.form.cardentry;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.EntryGrid;

public class CardEntry extends EntryGrid {

    private final Map<String, Boolean> childVisibility = new LinkedHashMap<>();

    public void setChildVisible(boolean visible, int row, String... keys) {
        for (String key : keys) {
            childVisibility.put(key + "[" + row + "]", visible);
        }
    }

    public Map<String, Boolean> getChildVisibility() {
        return childVisibility;
    }
}
