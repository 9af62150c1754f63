// Stand-in for the platform's plug-in proxy factory: reads the same registry as WTCPluginProxyFactory.
package kd.hr.hbp.business.service.diff;

import kd.wtc.wtbs.business.extplugin.WTCPluginProxyFactory;

public class HRPlugInProxyFactory {

    public static <T> HRPluginProxy<T> create(Object context, Class<T> type, String interfaceName, Object filter) {
        return new HRPluginProxy<>(WTCPluginProxyFactory.plugins(type, interfaceName));
    }
}
