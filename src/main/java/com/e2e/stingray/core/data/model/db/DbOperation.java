/*
 * The three kinds of document change that a DbEvent can report.
 */
package com.e2e.stingray.core.data.model.db;

public enum DbOperation
{
    INSERT, UPDATE, DELETE
}
