/*
 * Class-level annotation kept at runtime, so the layout id in value() can be read from the class
 * by reflection.
 */
package cn.drabevex.easyandroid.bind.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The layout that BindUtils passes to the class's setContentView(int).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface BindContentView {
    int value();
}
