/*
 * Field annotation kept at runtime and read by reflection; neither member has a default, so every
 * use must give both the type and the id.
 */
package cn.drabevex.easyandroid.bind.annotation;

import cn.drabevex.easyandroid.bind.ResType;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Binds a field to the resource id, loaded as the given type.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindRes {
    ResType type();

    int id();
}
