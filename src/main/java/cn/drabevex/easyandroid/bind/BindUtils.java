/*
 * Binds views, resources, preferences and event handlers into an object by reflection. Each public
 * overload wraps the view, activity, preference activity or preference group in a BindFinder and
 * passes it with the target object to bindObject. bindObject makes three passes over the object's
 * runtime class. A class-level BindContentView calls setContentView. Declared fields marked Bind,
 * BindRes or BindPreference receive the found view, loaded resource or preference. Declared
 * methods whose annotations are themselves marked EventBase are registered with
 * EventListenerManager once per id in the annotation's value array. Each failure is logged and
 * skipped, so one bad member does not stop the rest.
 */
package cn.drabevex.easyandroid.bind;

import android.app.Activity;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;

import cn.drabevex.easyandroid.bind.annotation.Bind;
import cn.drabevex.easyandroid.bind.annotation.BindContentView;
import cn.drabevex.easyandroid.bind.annotation.BindPreference;
import cn.drabevex.easyandroid.bind.annotation.BindRes;
import cn.drabevex.easyandroid.bind.annotation.event.EventBase;
import cn.drabevex.easyandroid.util.LogUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 根据注解和配置完成Android相关资源的引用，相关规则请看{@link Bind}说明.
 */
public class BindUtils {
    /**
     * Private constructor, because the class only offers static entry points.
     */
    private BindUtils() {
    }

    /**
     * 给任意view内相关对象实现相关注解
     *
     * @param view
     */
    public static void bind(View view) {
        // Here the same view is both the object whose fields get filled and the source the finder
        // searches.
        bindObject(view, new BindFinder(view));
    }

    /**
     * 给Activity内相关对象实现相关注解
     *
     * @param activity
     */
    public static void bind(Activity activity) {
        bindObject(activity, new BindFinder(activity));
    }

    /**
     * 给PreferenceActivity内相关对象实现相关注解
     *
     * @param preferenceActivity
     */
    public static void bind(PreferenceActivity preferenceActivity) {
        bindObject(preferenceActivity, new BindFinder(preferenceActivity));
    }

    /**
     * 给任意class内view或Res对象实现相关注解
     *
     * @param object
     * @param view
     */
    public static void bind(Object object, View view) {
        bindObject(object, new BindFinder(view));
    }

    /**
     * 给任意class内view或Res对象实现相关注解
     *
     * @param object
     * @param activity
     */
    public static void bind(Object object, Activity activity) {
        bindObject(object, new BindFinder(activity));
    }

    /**
     * 给任意class内View或Res对象实现相关注解
     *
     * @param object
     * @param group
     */
    public static void bind(Object object, PreferenceGroup group) {
        bindObject(object, new BindFinder(group));
    }

    /**
     * 给任意class内View或Res对象实现相关注解
     *
     * @param object
     * @param preferenceActivity
     */
    public static void bind(Object object, PreferenceActivity preferenceActivity) {
        bindObject(object, new BindFinder(preferenceActivity));
    }

    /**
     * 将view和Res与prefence绑定在对象的相关变量，并引用自相关事件监听
     *
     * @param object
     * @param finder
     */
    private static void bindObject(Object object, BindFinder finder) {
        // getDeclaredFields and getDeclaredMethods below return only members declared in this
        // exact class, so annotated members inherited from a superclass are not bound.
        Class<?> objCls = object.getClass();

        // setContentView
        {
            BindContentView bindContentView = objCls.getAnnotation(BindContentView.class);
            if (bindContentView != null) {
                try {
                    // getMethod also finds inherited public methods, so an Activity subclass
                    // works. This pass runs first so the layout is set before the field pass looks
                    // up views. An object with no public setContentView(int) only gets a logged
                    // exception.
                    objCls.getMethod("setContentView", int.class).invoke(object, bindContentView.value());
                } catch (Throwable e) {
                    LogUtils.e(e, e.getMessage());
                }
            }
        }

        // init view or preference
        Field[] fields = objCls.getDeclaredFields();
        if (fields != null && fields.length > 0) {
            // Bind, BindRes and BindPreference are checked in that order, so a field carrying more
            // than one gets only the first match.
            for (Field field : fields) {
                Bind bind = field.getAnnotation(Bind.class);
                if (bind != null) {
                    try {
                        View view = finder.findViewById(bind.value(), bind.parentId());
                        // A failed lookup leaves the field at its current value instead of writing
                        // null.
                        if (view != null) {
                            field.setAccessible(true);
                            // If the view's type does not match the field type, set throws; the
                            // exception is logged and the loop moves on to the next field.
                            field.set(object, view);
                        }
                    } catch (Throwable e) {
                        LogUtils.e(e, e.getMessage());
                    }
                } else {
                    BindRes bindRes = field.getAnnotation(BindRes.class);
                    if (bindRes != null) {
                        try {
                            // ResLoader returns null for an id below 1 or a missing context, and
                            // then the field is left untouched.
                            Object res = ResLoader.loadRes(bindRes.type(), finder.getContext(), bindRes.id());
                            if (res != null) {
                                field.setAccessible(true);
                                field.set(object, res);
                            }
                        } catch (Throwable e) {
                            LogUtils.e(e, e.getMessage());
                        }
                    } else {
                        BindPreference bindPreference = field.getAnnotation(BindPreference.class);
                        if (bindPreference != null) {
                            try {
                                Preference preference = finder.findPreference(bindPreference.value());
                                if (preference != null) {
                                    field.setAccessible(true);
                                    field.set(object, preference);
                                }
                            } catch (Throwable e) {
                                LogUtils.e(e, e.getMessage());
                            }
                        }
                    }
                }
            }
        }
        // init listener
        Method[] methods = objCls.getDeclaredMethods();
        if (methods != null && methods.length > 0) {
            for (Method method : methods) {
                Annotation[] annotations = method.getDeclaredAnnotations();
                if (annotations != null && annotations.length > 0) {
                    for (Annotation annotation : annotations) {
                        Class<?> annCls = annotation.annotationType();
                        // Only annotations whose own type carries EventBase count as event
                        // bindings; any other annotation on the method is passed over.
                        if (annCls.getAnnotation(EventBase.class) != null) {
                            // Makes private handler methods callable when the listener fires
                            // later.
                            method.setAccessible(true);
                            try {
                                Method valueMethod = annCls.getDeclaredMethod("value");
                                Method parentIdMethod = null;
                                try {
                                    // parentId is optional on an event annotation; when it is
                                    // absent, every entry is paired with parent id 0.
                                    parentIdMethod = annCls.getDeclaredMethod("parentId");
                                } catch (Throwable e) {
                                    // ignore
                                }

                                Object values = valueMethod.invoke(annotation);
                                Object parentIds = (parentIdMethod != null ? parentIdMethod.invoke(annotation) : null);
                                int parentIdSize = parentIds == null ? 0 : Array.getLength(parentIds);
                                int valueSize = Array.getLength(values);
                                for (int i = 0; i < valueSize; i++) {
                                    ViewBindInfo viewBindInfo = new ViewBindInfo();
                                    viewBindInfo.value = Array.get(values, i);
                                    // The i-th value is paired with the i-th parentId, and missing
                                    // parent entries become 0. For value {a,b,c} and parentId {p},
                                    // the pairs are (a,p), (b,0), (c,0).
                                    viewBindInfo.parentId = parentIdSize <= i ? 0 : (int) Array.get(parentIds, i);
                                    // There is one registration per value. If one throws, the
                                    // earlier ones stay registered and the rest of this annotation
                                    // is skipped by the catch below.
                                    EventListenerManager.addEventMethod(finder, viewBindInfo, annotation, object, method);
                                }
                            } catch (Throwable e) {
                                LogUtils.e(e, e.getMessage());
                            }
                        }
                    }
                }
            }
        }
    }


}
