package com.braronex.database;

import java.sql.Connection;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/**
 * Abstraction over the persistence layer.
 */
public interface Database extends AutoCloseable {

    /**
     * Acquires a pooled connection.
     *
     * @return the connection.
     * @throws SQLException if none is available.
     */
    @NotNull Connection connection() throws SQLException;

    /**
     * @return the SQL dialect in use.
     */
    @NotNull SqlDialect dialect();

    /**
     * @return {@code true} if the pool is open.
     */
    boolean isConnected();

    /**
     * Opens the connection pool.
     *
     * @throws SQLException if the datastore cannot be reached.
     */
    void connect() throws SQLException;

    /**
     * Closes the connection pool.
     */
    @Override
    void close();
}
