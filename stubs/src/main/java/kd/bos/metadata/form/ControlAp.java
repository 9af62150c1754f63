// Stand-in for the platform's control metadata: a key, caption and look, turned into the description of a
// control added to a page at run time.
package kd.bos.metadata.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class ControlAp {

    private String key;
    private LocaleString name;
    private boolean clickable;
    private String foreColor;

    public void setKey(String key) {
        this.key = key;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public Map<String, Object> createControl() {
        Map<String, Object> control = new LinkedHashMap<>();
        control.put("type", getClass().getSimpleName());
        control.put("key", key);
        if (name != null) {
            control.put("name", name.getLocaleValue());
        }
        control.put("clickable", clickable);
        if (foreColor != null) {
            control.put("foreColor", foreColor);
        }
        return control;
    }
}
