package org.zj2.lite.spring;

import java.lang.reflect.Array;

import org.springframework.context.ApplicationContext;

/**
 * A bean of the running application context, looked up on each get(); for an array type, every
 * bean of the element type, in their order. Null outside a Spring context.
 */
public class SpringBean<T> {

    private final Class<T> type;

    private SpringBean(Class<T> type) {
        this.type = type;
    }

    public static <T> SpringBean<T> of(Class<T> type) {
        return new SpringBean<>(type);
    }

    /**
     * The context is looked up on each call, so a closed or replaced context is never kept.
     */
    public T get() {
        ApplicationContext context = SpringContextHolder.getContext();
        if(context == null) {
            return null;
        }
        // A component type is non-null only for array types.
        Class<?> element = type.getComponentType();
        if(element == null) {
            // Gives null when no such bean exists. Several beans with no primary one make it
            // throw.
            return context.getBeanProvider(type).getIfAvailable();
        }
        // The array follows @Order and Ordered, and is empty when there is no bean of the element
        // type.
        return type.cast(context.getBeanProvider(element).orderedStream().toArray(n -> (Object[])Array.newInstance(element, n)));
    }
}
