/*
 * Gives every ICMP collector subclass the collection service through a static field. A nested
 * application-scoped initializer bean fills that field from its injected instance in its
 * post-construct hook. The field stays null until that bean has been constructed, so collectors
 * must run only after container startup has created it.
 */
package com.e2e.stingray.service.icmp.collectors;

import com.e2e.stingray.common.cdi.Initializer;
import com.e2e.stingray.core.data.model.collection.Collector;
import com.e2e.stingray.service.icmp.service.IcmpCollectionService;

import javax.annotation.PostConstruct;
import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

public abstract class IcmpCollector extends Collector
{
    protected static IcmpCollectionService collectionService;

    @Initializer
    @ApplicationScoped
    static class IcmpCollectorInitializer
    {
        @Inject
        private IcmpCollectionService collectionService;

        @PostConstruct
        private void init()
        {
            IcmpCollector.collectionService = collectionService;
        }
    }
}
