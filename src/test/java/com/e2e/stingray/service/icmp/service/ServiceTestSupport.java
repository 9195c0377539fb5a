package com.e2e.stingray.service.icmp.service;

import com.e2e.stingray.client.RequestClient;
import com.google.common.io.Resources;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.concurrent.Callable;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Reaches the service as a user does: requests through the client, state through the tables.
 */
final class ServiceTestSupport
{
    private ServiceTestSupport()
    {
    }

    /**
     * Drops the tables and applies the schema afresh, with its seeded settings.
     */
    static void resetDatabase() throws Exception
    {
        sql("DROP TABLE IF EXISTS configuration, devices, discovery_results, collection_schedules, services");
        sql(Resources.toString(Resources.getResource("schema.sql"), StandardCharsets.UTF_8));
    }

    static void addDevice(String ip, String service) throws SQLException
    {
        sql("INSERT INTO devices (id, managed_service, data) VALUES (?, ?, jsonb_build_object('ipAddress', ?::text, 'site', 'lab'))", ip, service, ip);
    }

    /**
     * Runs the statement; returns the first column of its first row as text, or null when it gives no row.
     */
    static String sql(String sql, Object... params) throws SQLException
    {
        try (Connection connection = DriverManager.getConnection(System.getProperty("stingray.db.url"));
             PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                statement.setObject(i + 1, params[i]);
            if (!statement.execute())
                return null;
            try (ResultSet resultSet = statement.getResultSet())
            {
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        }
    }

    static void send(String... args) throws Exception
    {
        RequestClient.main(args);
    }

    static void await(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(100);
        }
    }
}
