/*
 * Binds annotated handler methods to view events through dynamic proxies. addEventMethod reads the
 * listener type, setter name and callback name from the EventBase meta-annotation. It then gets or
 * makes a proxy for the bind info and that type, records the method under the callback name, and
 * sets the proxy on the view by reflection. ListenerHandler.invoke later routes each callback to
 * the method recorded for its name.
 */
package cn.drabevex.easyandroid.bind;

import android.view.View;

import cn.drabevex.easyandroid.bind.annotation.event.EventBase;
import cn.drabevex.easyandroid.util.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

/**
 * Sets listeners that call annotated methods. One listener proxy is made per view and listener
 * type, so several methods of one object can take different callbacks of the same listener
 * (e.g. onItemSelected and onNothingSelected).
 */
public class EventListenerManager {
    /**
     * Keyed by bind info and listener type. The values are weak references, so the cache alone
     * does not keep a proxy alive once the view drops it, and a collected entry is simply rebuilt.
     */
    private static final DoubleKeyValueMap<ViewBindInfo, Class<?>, Object> listenerCache = new DoubleKeyValueMap<>();

    private EventListenerManager() {
    }

    /**
     * Any failure, such as a missing setter or an info.value that is not an Integer, is logged and
     * the binding is skipped. A view that is not found is skipped silently.
     */
    public static void addEventMethod(BindFinder finder, ViewBindInfo info, Annotation annotation, Object handler, Method method) {
        try {
            View view = finder.findViewById((Integer) info.value, info.parentId);
            if (view == null) {
                return;
            }
            EventBase eventBase = annotation.annotationType().getAnnotation(EventBase.class);
            Class<?> listenerType = eventBase.listenerType();
            Object cached = listenerCache.get(info, listenerType);
            Object listener = cached instanceof WeakReference ? ((WeakReference<?>) cached).get() : null;
            ListenerHandler listenerHandler = null;
            if (listener != null) {
                listenerHandler = (ListenerHandler) Proxy.getInvocationHandler(listener);
                // A cached proxy is reused only for the same handler object. Another object bound
                // to the same info gets a fresh proxy, which replaces the cache entry.
                if (listenerHandler.handler != handler) {
                    listenerHandler = null;
                }
            }
            if (listenerHandler == null) {
                listenerHandler = new ListenerHandler(handler);
                listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, listenerHandler);
                listenerCache.put(info, listenerType, new WeakReference<>(listener));
            }
            // A second method for the same callback name overwrites the first. The setter runs
            // every time, setting the same proxy again when it was reused.
            listenerHandler.methods.put(eventBase.methodName(), method);
            view.getClass().getMethod(eventBase.listenerSetter(), listenerType).invoke(view, listener);
        } catch (Throwable e) {
            LogUtils.e(e, e.getMessage());
        }
    }

    private static class ListenerHandler implements InvocationHandler {
        private final Object handler;
        private final Map<String, Method> methods = new HashMap<>();

        ListenerHandler(Object handler) {
            this.handler = handler;
        }

        /**
         * Calls the annotated method with the callback's arguments, or with none when it takes
         * none. A callback without a method (or whose method returns nothing) answers false, 0 or
         * null.
         */
        @Override
        public Object invoke(Object proxy, Method listenerMethod, Object[] args) throws Throwable {
            Method method = methods.get(listenerMethod.getName());
            if (method != null) {
                Object result = method.getParameterTypes().length == 0 ? method.invoke(handler) : method.invoke(handler, args);
                if (result != null) {
                    return result;
                }
            } else if (listenerMethod.getDeclaringClass() == Object.class) {
                switch (listenerMethod.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return "Listener" + methods.keySet();
                }
            }
            Class<?> type = listenerMethod.getReturnType();
            // An array element's default gives the primitive's zero: false for a boolean callback
            // such as onLongClick with no bound method, and 0 for int. Object and void return
            // types get null.
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        }
    }
}
