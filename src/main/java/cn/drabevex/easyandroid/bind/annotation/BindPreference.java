/*
 * Field annotation kept at runtime for reflection; value() holds the preference's string key, not
 * a resource id.
 */
package cn.drabevex.easyandroid.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a Preference field to the preference with the key value.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindPreference {
    String value();
}
