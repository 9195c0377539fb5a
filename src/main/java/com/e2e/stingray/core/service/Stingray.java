/*
 * Owns one JDBC connection shared by every caller; start must run before query or update, which
 * both reuse it. query and update are synchronized on the instance, so statements never interleave
 * on that connection, and both turn failures into ServiceException carrying the SQL. Each call
 * binds its parameters by position and closes its statement. MAPPER reads and writes fields
 * directly, and toJson is its write path for JSONB values.
 */
package com.e2e.stingray.core.service;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.Resources;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PreDestroy;
import javax.enterprise.context.ApplicationScoped;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The platform's database: start() connects to it and applies schema.sql; documents are JSONB,
 * read and written with {@link #MAPPER}.
 */
@ApplicationScoped
public class Stingray
{
    private static final Logger logger = LoggerFactory.getLogger(Stingray.class);

    /**
     * Visibility ANY lets Jackson fill private fields that have no setters, as the configuration
     * classes need; ignoring unknown properties keeps reads working when stored JSON has extra
     * keys.
     */
    public static final ObjectMapper MAPPER = new ObjectMapper()
        .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY)
        .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private Connection connection;

    /**
     * Turns the current row of a ResultSet into one value; it may throw anything, and query wraps
     * what it throws.
     */
    public interface RowMapper<T>
    {
        T map(ResultSet resultSet) throws Exception;
    }

    public void start()
    {
        String url = System.getProperty("stingray.db.url", "jdbc:postgresql://localhost:5432/stingray?user=postgres");
        try
        {
            connection = DriverManager.getConnection(url);
            try (Statement statement = connection.createStatement())
            {
                // Runs the whole schema.sql resource in one execute call, before any query can
                // need its tables.
                statement.execute(Resources.toString(Resources.getResource("schema.sql"), StandardCharsets.UTF_8));
            }
            logger.info("connected to database {}", connection.getMetaData().getURL());
        }
        catch (Exception ex)
        {
            throw new ServiceException("Could not connect to the database", ex);
        }
    }

    public synchronized <T> List<T> query(String sql, RowMapper<T> mapper, Object... params)
    {
        // Statement and result set close in reverse order once the rows are read, so a mapper must
        // not keep the ResultSet.
        try (PreparedStatement statement = prepare(sql, params); ResultSet resultSet = statement.executeQuery())
        {
            List<T> rows = new ArrayList<>();
            while (resultSet.next())
                rows.add(mapper.map(resultSet));
            return rows;
        }
        catch (Exception ex)
        {
            throw new ServiceException("Query failed: " + sql, ex);
        }
    }

    public synchronized int update(String sql, Object... params)
    {
        try (PreparedStatement statement = prepare(sql, params))
        {
            return statement.executeUpdate();
        }
        catch (SQLException ex)
        {
            throw new ServiceException("Update failed: " + sql, ex);
        }
    }

    public static String toJson(Object value)
    {
        try
        {
            return MAPPER.writeValueAsString(value);
        }
        catch (JsonProcessingException ex)
        {
            throw new ServiceException("Could not write JSON", ex);
        }
    }

    private PreparedStatement prepare(String sql, Object... params) throws SQLException
    {
        PreparedStatement statement = connection.prepareStatement(sql);
        // JDBC parameters count from 1, so params[0] binds to the first ?.
        for (int i = 0; i < params.length; i++)
            statement.setObject(i + 1, params[i]);
        return statement;
    }

    @PreDestroy
    void close()
    {
        try
        {
            connection.close();
        }
        catch (SQLException ex)
        {
            logger.warn("could not close the database connection: {}", ex.toString());
        }
    }
}
