/*
 * Serializable, immutable notice of one document change: the collection, the document id, the kind
 * of operation and a service name.
 */
package com.e2e.stingray.core.data.model.db;

import java.io.Serializable;

/**
 * Announces a change to a document of a collection; service names the owning service of an inserted
 * device.
 */
public class DbEvent implements Serializable
{
    private final String collection;
    private final String id;
    private final DbOperation operation;
    private final String service;

    public DbEvent(String collection, String id, DbOperation operation, String service)
    {
        this.collection = collection;
        this.id = id;
        this.operation = operation;
        this.service = service;
    }

    public String getCollection()
    {
        return collection;
    }

    public String getId()
    {
        return id;
    }

    public DbOperation getOperation()
    {
        return operation;
    }

    public String getService()
    {
        return service;
    }

    @Override
    public String toString()
    {
        // String concatenation prints a null field as "null", so the log text holds even for
        // events without a service.
        return "DbEvent(" + collection + ", " + id + ", " + operation + ", " + service + ")";
    }
}
