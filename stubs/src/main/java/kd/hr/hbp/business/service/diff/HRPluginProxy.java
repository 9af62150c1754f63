// Stand-in for the platform's proxy of extension plug-ins: calls each registered plug-in and collects the answers.
package kd.hr.hbp.business.service.diff;

import java.util.List;
import java.util.function.Function;
import java.util.stream.Collectors;

public class HRPluginProxy<T> {

    private final List<T> plugins;

    public HRPluginProxy(List<T> plugins) {
        this.plugins = plugins;
    }

    public boolean hasPlugin() {
        return !plugins.isEmpty();
    }

    public <R> List<R> callReplace(Function<T, R> call) {
        return plugins.stream().map(call).collect(Collectors.toList());
    }
}
