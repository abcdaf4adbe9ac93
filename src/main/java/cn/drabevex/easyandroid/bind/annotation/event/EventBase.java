/*
 * Meta-annotation kept at runtime and placed on other annotations, never on fields or methods
 * directly. Its three members tell a reflective binder which listener interface to create, which
 * setter on the view installs it, and which interface method should trigger the annotated method.
 */
package cn.drabevex.easyandroid.bind.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a listener annotation. The listener annotation itself has an int[] value() of view ids
 * and optionally an int[] parentId(); a method carrying it is called when methodName of the
 * listener set with listenerSetter runs, e.g. listenerType View.OnClickListener,
 * listenerSetter "setOnClickListener", methodName "onClick".
 */
@Target(ElementType.ANNOTATION_TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EventBase {
    Class<?> listenerType();

    String listenerSetter();

    String methodName();
}
