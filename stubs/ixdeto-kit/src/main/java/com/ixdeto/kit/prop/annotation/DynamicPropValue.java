/*
 * Stand-in for the maker's kit library, which no registry serves: only the members that the data
 * hub calls.
 */
package com.ixdeto.kit.prop.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a Spring bean that receives the named property of the environment.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DynamicPropValue {

    String value();
}
