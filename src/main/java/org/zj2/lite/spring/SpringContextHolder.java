/*
 * A Spring bean that copies the context it is handed into a static field, where SpringBean reads
 * it, and clears the field on destroy so lookups give null after shutdown.
 */
package org.zj2.lite.spring;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Holds the running application context for SpringBean.
 */
public class SpringContextHolder implements ApplicationContextAware, DisposableBean {

    /**
     * Volatile so other threads see the latest context.
     */
    private static volatile ApplicationContext context;

    public static ApplicationContext getContext() {
        return context;
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    @Override
    public void destroy() {
        context = null;
    }
}
