/*
 * Stand-in for the maker's kit library, which no registry serves: only the members that the data
 * hub calls.
 */
package com.ixdeto.kit.prop;

import com.ixdeto.kit.prop.annotation.DynamicPropValue;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.EnvironmentAware;
import org.springframework.core.env.Environment;
import org.springframework.util.ReflectionUtils;

/**
 * Sets each field marked with DynamicPropValue to the named environment property, converted to
 * the field's type; a property that is not set leaves the field as it is. Registered in this
 * library's META-INF/spring.factories.
 */
public class DynamicPropValueProcessor implements BeanPostProcessor, EnvironmentAware {

    private Environment environment;

    @Override
    public void setEnvironment(Environment environment) {
        this.environment = environment;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        ReflectionUtils.doWithFields(bean.getClass(), field -> {
            DynamicPropValue annotation = field.getAnnotation(DynamicPropValue.class);
            Object value = environment.getProperty(annotation.value(), field.getType());
            if (value != null) {
                ReflectionUtils.makeAccessible(field);
                ReflectionUtils.setField(field, bean, value);
            }
        }, field -> field.isAnnotationPresent(DynamicPropValue.class));
        return bean;
    }
}
