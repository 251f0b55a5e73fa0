/*
 * Wraps a HikariCP pool behind the Database interface. The factories build the HikariConfig and
 * pick the dialect, connect() creates the data source, connection() borrows from it and close()
 * shuts it down. The pool exists only after connect(), so connection() throws SQLException before
 * a successful connect or after close. dataSource is volatile and each method reads it once into a
 * local, so a single call sees one consistent pool even if connect or close runs at the same time
 * on another thread.
 */
package com.braronex.database;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import org.jetbrains.annotations.NotNull;

/** A {@link Database} backed by a HikariCP pool, for MySQL/MariaDB or SQLite. */
public final class HikariDatabase implements Database {

    private final HikariConfig config;
    private final SqlDialect dialect;
    private volatile HikariDataSource dataSource;

    private HikariDatabase(@NotNull String driver, @NotNull String url, int poolSize, @NotNull SqlDialect dialect) {
        this.config = new HikariConfig();
        config.setPoolName("BraroNex");
        config.setDriverClassName(driver);
        config.setJdbcUrl(url);
        // A pool size of zero or below is raised to 1; for example, 0 gives 1 and 10 stays 10.
        config.setMaximumPoolSize(Math.max(1, poolSize));
        // Callers wait at most 5000 ms for a free connection before getConnection fails.
        config.setConnectionTimeout(5000L);
        // A positive initialisation timeout makes HikariCP try an initial connection while the
        // pool is built, so an unreachable datastore fails inside connect() rather than on first
        // use.
        config.setInitializationFailTimeout(1L);
        this.dialect = dialect;
    }

    /** A MySQL/MariaDB pool through MariaDB Connector/J. */
    public static @NotNull HikariDatabase mysql(@NotNull String host, int port, @NotNull String database,
                                                @NotNull String user, @NotNull String password,
                                                int poolSize, boolean useSsl) {
        final HikariDatabase db = new HikariDatabase("org.mariadb.jdbc.Driver",
                "jdbc:mariadb://" + host + ":" + port + "/" + database + "?useSsl=" + useSsl,
                poolSize, SqlDialect.MYSQL);
        db.config.setUsername(user);
        db.config.setPassword(password);
        return db;
    }

    /** A single-connection SQLite pool on {@code file}, creating its parent directories. */
    public static @NotNull HikariDatabase sqlite(@NotNull File file) {
        // The absolute form has a parent even for a bare file name, so the directories can be
        // created before SQLite opens the file.
        final File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        // Pool size 1 means every SQLite caller shares a single connection.
        return new HikariDatabase("org.sqlite.JDBC", "jdbc:sqlite:" + file.getAbsolutePath(), 1, SqlDialect.SQLITE);
    }

    @Override
    public void connect() throws SQLException {
        try {
            dataSource = new HikariDataSource(config);
        } catch (RuntimeException ex) {
            throw new SQLException("Cannot reach the " + dialect + " datastore: " + ex.getMessage(), ex);
        }
    }

    @Override
    public @NotNull Connection connection() throws SQLException {
        final HikariDataSource source = dataSource;
        if (source == null || source.isClosed()) {
            throw new SQLException("Database is not connected.");
        }
        return source.getConnection();
    }

    @Override
    public @NotNull SqlDialect dialect() {
        return dialect;
    }

    @Override
    public boolean isConnected() {
        final HikariDataSource source = dataSource;
        return source != null && !source.isClosed();
    }

    @Override
    public void close() {
        // The field is left set after closing; isConnected() and connection() then see isClosed()
        // and treat the pool as gone.
        final HikariDataSource source = dataSource;
        if (source != null) {
            source.close();
        }
    }
}
