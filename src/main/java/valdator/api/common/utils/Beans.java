package valdator.api.common.utils;

import valdator.api.common.beans.common.Property;
import valdator.roi.ejb.client.beans.GlobalObjectClientBean;
import valdator.roi.ejb.common.SessionController;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.Map;

/**
 * Reads and writes simple bean properties through their getters and setters. A property name
 * matches its accessor ignoring case ("ordinaryfolder" reads isOrdinaryFolder()); a Map is read by
 * key. Values written are converted to the setter's parameter type; a client bean parameter is
 * looked up by its id (see Objects.find). A null value for a primitive parameter throws
 * NullPointerException, a value that cannot be converted IllegalArgumentException. A null bean reads as null.
 */
public final class Beans {

    private Beans() {
    }

    public static Object getValue(Object object, String property) throws Exception {
        if (object == null) {
            return null;
        }
        if (object instanceof Map<?, ?>) {
            return ((Map<?, ?>) object).get(property);
        }
        Method getter = findMethod(object.getClass(), property, 0, "get", "is");
        if (getter == null) {
            throw new NoSuchMethodException("No getter for property " + property + " in " + object.getClass().getName());
        }
        return invoke(getter, object);
    }

    public static void setValue(SessionController sessionController, Object object, String property, Object value) throws Exception {
        Method setter = findMethod(object.getClass(), property, 1, "set");
        if (setter == null) {
            throw new NoSuchMethodException("No setter for property " + property + " in " + object.getClass().getName());
        }
        invoke(setter, object, convert(sessionController, setter.getParameterTypes()[0], Property.unwrap(value)));
    }

    private static Method findMethod(Class<?> clazz, String property, int parameterCount, String... prefixes) {
        for (String prefix : prefixes) {
            for (Method method : clazz.getMethods()) {
                if (method.getParameterTypes().length == parameterCount && method.getName().equalsIgnoreCase(prefix + property)) {
                    return method;
                }
            }
        }
        return null;
    }

    private static Object invoke(Method method, Object object, Object... args) throws Exception {
        try {
            return method.invoke(object, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }

    private static Object convert(SessionController sessionController, Class<?> type, Object value) {
        if (value == null) {
            if (type.isPrimitive()) {
                throw new NullPointerException();
            }
            return null;
        }
        if (type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return DataTypes.convert(DataTypes.Type.STRING, value);
        }
        if (type == int.class || type == Integer.class) {
            return DataTypes.convert(DataTypes.Type.INT, value);
        }
        if (type == long.class || type == Long.class) {
            return DataTypes.convert(DataTypes.Type.LONG, value);
        }
        if (type == double.class || type == Double.class) {
            return DataTypes.convert(DataTypes.Type.DOUBLE, value);
        }
        if (type == float.class || type == Float.class) {
            return DataTypes.convert(DataTypes.Type.FLOAT, value);
        }
        if (type == boolean.class || type == Boolean.class) {
            return DataTypes.convert(DataTypes.Type.BOOLEAN, value);
        }
        if (type == Date.class) {
            return DataTypes.convert(DataTypes.Type.DATE, value);
        }
        if (GlobalObjectClientBean.class.isAssignableFrom(type)) {
            Object found = Objects.find(sessionController, value.toString());
            if (!type.isInstance(found)) {
                throw new IllegalArgumentException("Wrong object type: " + value);
            }
            return found;
        }
        throw new IllegalArgumentException("Cannot convert " + value + " to " + type.getName());
    }
}
