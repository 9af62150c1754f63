// Stand-in for the platform's proxy of extension plug-ins: runs each registered plug-in.
package kd.wtc.wtbs.business.extplugin;

import java.util.List;
import java.util.function.Consumer;

public class WTCPluginProxy<T> {

    private final List<T> plugins;

    public WTCPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    public void invokeReplace(Consumer<T> action) {
        plugins.forEach(action);
    }
}
