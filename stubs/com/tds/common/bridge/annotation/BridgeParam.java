/*
 * Stand-in for the common module's engine-bridge marker: a parameter's name, and for an array the
 * class of its elements.
 */
package com.tds.common.bridge.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface BridgeParam {
    String value();

    Class<?> arrayClz() default Object.class;
}
