// Stand-in for the platform's bean context: one shared instance for @SingletonBean classes and named
// beans, a new instance otherwise; and the system parameters, read from the store (entity wtc_sysparam:
// number, value).
package kd.wtc.wtbs.common.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.bean.annotations.SingletonBean;

public class WTCAppContextHelper {

    private static final Map<String, Object> SINGLETONS = new ConcurrentHashMap<>();

    public static <T> T getBean(Class<T> type) {
        if (type.isAnnotationPresent(SingletonBean.class)) {
            return getBean(type.getName(), type);
        }
        return newInstance(type);
    }

    public static <T> T getBean(String name, Class<T> type) {
        Object bean = SINGLETONS.get(name);
        if (bean == null) {
            bean = newInstance(type);
            Object existing = SINGLETONS.putIfAbsent(name, bean);
            bean = existing == null ? bean : existing;
        }
        return type.cast(bean);
    }

    public static SysParams getSysParams() {
        return new SysParams();
    }

    private static <T> T newInstance(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No bean of " + type.getName(), e);
        }
    }

    /** The system parameters: rows of entity wtc_sysparam, number -> value. */
    public static class SysParams {

        public String getString(String key, String defaultValue) {
            DynamicObject param = new HRBaseServiceHelper("wtc_sysparam").queryOne("value", new QFilter("number", "=", key));
            return param == null || param.getString("value") == null ? defaultValue : param.getString("value");
        }

        public int getInt(String key, int defaultValue) {
            return Integer.parseInt(getString(key, String.valueOf(defaultValue)));
        }
    }
}
