/*
 * Kept at runtime so a binder can read it from fields by reflection; parentId 0, the default,
 * means no parent narrows the lookup.
 */
package cn.drabevex.easyandroid.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a View field to the view with id value; with parentId the view is looked up inside that
 * parent only.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Bind {
    int value();

    int parentId() default 0;
}
