// Stand-in for the platform's extension plug-in registry: interface name -> plug-in instances, filled by
// the host; with none registered, the proxy has no plug-in.
package kd.wtc.wtbs.business.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WTCPluginProxyFactory {

    private static final Map<String, List<Object>> PLUGINS = new ConcurrentHashMap<>();

    public static void register(String interfaceName, Object plugin) {
        PLUGINS.computeIfAbsent(interfaceName, key -> new ArrayList<>()).add(plugin);
    }

    public static void clear() {
        PLUGINS.clear();
    }

    public static <T> List<T> plugins(Class<T> type, String interfaceName) {
        List<T> result = new ArrayList<>();
        PLUGINS.getOrDefault(interfaceName, List.of()).forEach(plugin -> result.add(type.cast(plugin)));
        return result;
    }

    public static <T> WTCPluginProxy<T> create(Class<T> type, String interfaceName) {
        return new WTCPluginProxy<>(plugins(type, interfaceName));
    }
}
