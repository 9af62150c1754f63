// Stand-in for the platform's repackaged bean copier: copies same-named readable/writable properties.
package kd.wtc.wtbs.common.util.third.util;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.invoke.MethodType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class BeanUtils {

    /**
     * Copies each readable property of orig into the same-named setter of dest (fluent setters
     * count too). A value whose type does not fit the setter is left out.
     */
    public static void copyProperties(Object dest, Object orig)
            throws IllegalAccessException, InvocationTargetException, IntrospectionException {
        for (PropertyDescriptor source : Introspector.getBeanInfo(orig.getClass()).getPropertyDescriptors()) {
            Method read = source.getReadMethod();
            if (read == null) {
                continue;
            }
            Method write = null;
            Object value = read.invoke(orig);
            for (Method method : dest.getClass().getMethods()) {
                if (isSetterOf(method, source.getName()) && accepts(method.getParameterTypes()[0], value)) {
                    write = method;
                    break;
                }
            }
            if (write != null) {
                write.invoke(dest, value);
            }
        }
    }

    private static boolean isSetterOf(Method method, String property) {
        String name = method.getName();
        return !Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1
                && name.length() > 3 && name.startsWith("set")
                && Introspector.decapitalize(name.substring(3)).equals(property);
    }

    private static boolean accepts(Class<?> type, Object value) {
        if (value == null) {
            return !type.isPrimitive();
        }
        return MethodType.methodType(type).wrap().returnType().isInstance(value);
    }
}
