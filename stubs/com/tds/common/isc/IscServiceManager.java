/*
 * Stand-in for the common module's ISC registry: sibling modules register classes marked
 * @IscService and call their @IscMethod static methods by name, through reflection.
 */
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IscServiceManager {
    private static final Map<String, Class<?>> services = new ConcurrentHashMap<>();

    private IscServiceManager() {}

    public static void register(Class<?> serviceClass) {
        IscService service = serviceClass.getAnnotation(IscService.class);
        if (service == null) {
            throw new IllegalArgumentException(serviceClass.getName() + " is not an @IscService");
        }
        services.put(service.value(), serviceClass);
    }

    /**
     * Known by service name or by the registered class's name.
     */
    public static boolean hasService(String name) {
        if (services.containsKey(name)) {
            return true;
        }
        for (Class<?> serviceClass : services.values()) {
            if (serviceClass.getName().equals(name)) {
                return true;
            }
        }
        return false;
    }

    public static Service service(String name) {
        return new Service(name);
    }

    public static final class Service {
        private final String name;

        private Service(String name) {
            this.name = name;
        }

        public Call method(String methodName) {
            return new Call(name, methodName);
        }
    }

    public static final class Call {
        private final String serviceName;
        private final String methodName;

        private Call(String serviceName, String methodName) {
            this.serviceName = serviceName;
            this.methodName = methodName;
        }

        public Object call(Object... args) throws IscException {
            Class<?> serviceClass = services.get(serviceName);
            if (serviceClass == null) {
                throw new IscException("no service " + serviceName, null);
            }
            for (Method method : serviceClass.getDeclaredMethods()) {
                IscMethod iscMethod = method.getAnnotation(IscMethod.class);
                if (iscMethod != null && iscMethod.value().equals(methodName)
                        && Modifier.isStatic(method.getModifiers())
                        && method.getParameterTypes().length == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(null, args);
                    } catch (InvocationTargetException e) {
                        throw new IscException(serviceName + "." + methodName + " failed", e.getCause());
                    } catch (Exception e) {
                        throw new IscException(serviceName + "." + methodName + " failed", e);
                    }
                }
            }
            throw new IscException("no method " + methodName + " in service " + serviceName, null);
        }
    }
}
