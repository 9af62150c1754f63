// Stand-in for the platform's flex panel metadata: a panel and the controls in it.
package kd.bos.metadata.form.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.Style;

public class FlexPanelAp extends ControlAp {

    private final List<ControlAp> items = new ArrayList<>();
    private boolean lazyLoad;
    private int grow;
    private Style style;

    public void setLazyLoad(boolean lazyLoad) {
        this.lazyLoad = lazyLoad;
    }

    public void setGrow(int grow) {
        this.grow = grow;
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public List<ControlAp> getItems() {
        return items;
    }

    /**
     * The style set through setStyle is kept but never written into the control map.
     */
    @Override
    public Map<String, Object> createControl() {
        Map<String, Object> control = super.createControl();
        control.put("lazyLoad", lazyLoad);
        control.put("grow", grow);
        control.put("items", items.stream().map(ControlAp::createControl).collect(Collectors.toList()));
        return control;
    }
}
