package com.e2e.stingray.common.cdi;

import javax.enterprise.inject.Any;
import javax.enterprise.inject.spi.AnnotatedType;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;

import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;

/**
 * Runs an application in a Weld SE container: start() boots the container, creates the
 * {@link Initializer} beans, injects this object and calls startApp(); stop(), also run on SIGTERM,
 * calls stopApp() and shuts the container down.
 */
public abstract class CdiApplication
{
    private WeldContainer container;

    public abstract void startApp();

    public abstract void stopApp();

    @SuppressWarnings("unchecked")
    public void start()
    {
        container = new Weld().property(Weld.SHUTDOWN_HOOK_SYSTEM_PROPERTY, false).initialize();
        BeanManager beanManager = container.getBeanManager();
        for (Bean<?> bean : beanManager.getBeans(Object.class, Any.Literal.INSTANCE))
        {
            if (bean.getBeanClass().isAnnotationPresent(Initializer.class))
                beanManager.getReference(bean, Object.class, beanManager.createCreationalContext(bean)).toString();
        }
        AnnotatedType<CdiApplication> type = (AnnotatedType<CdiApplication>) beanManager.createAnnotatedType(getClass());
        beanManager.getInjectionTargetFactory(type).createInjectionTarget(null)
            .inject(this, beanManager.createCreationalContext(null));
        startApp();
        Runtime.getRuntime().addShutdownHook(new Thread(this::stop, "cdi-application-shutdown"));
    }

    public synchronized void stop()
    {
        if (container == null)
            return;
        try
        {
            stopApp();
        }
        finally
        {
            container.shutdown();
            container = null;
        }
    }
}
