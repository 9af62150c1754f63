// Stand-in for the platform's container control: keeps whether it is collapsed and the controls added to it
// at run time (by their "key").
package kd.bos.form.container;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;

public class Container extends Control {

    private final Map<String, Map<String, Object>> addedControls = new LinkedHashMap<>();
    private boolean collapse;

    public boolean isCollapse() {
        return collapse;
    }

    public void setCollapse(boolean collapse) {
        this.collapse = collapse;
    }

    public void addControls(List<Map<String, Object>> controls) {
        for (Map<String, Object> control : controls) {
            addedControls.put((String) control.get("key"), control);
        }
    }

    public void deleteControls(String... keys) {
        for (String key : keys) {
            addedControls.remove(key);
        }
    }

    public Map<String, Map<String, Object>> getAddedControls() {
        return addedControls;
    }
}
