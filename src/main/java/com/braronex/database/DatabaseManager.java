package com.braronex.database;

import com.braronex.BraroNexPlugin;

import java.io.File;
import java.sql.SQLException;
import java.util.logging.Level;

import org.bukkit.configuration.file.FileConfiguration;
import org.jetbrains.annotations.NotNull;

/**
 * Owns the {@link Database} instance and initialises the schema on startup.
 */
public final class DatabaseManager {

    private final BraroNexPlugin plugin;
    private Database database;

    public DatabaseManager(@NotNull final BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Connects to the configured datastore and builds the schema.
     *
     * @return {@code true} on success, {@code false} if the datastore is unavailable.
     */
    public boolean initialise() {
        FileConfiguration config = plugin.configManager().database();
        // Matching ignores case, and any type other than mysql or mariadb, including a misspelt
        // one, falls through to SQLite.
        String type = config.getString("type", "sqlite").toLowerCase();
        try {
            if (type.equals("mysql") || type.equals("mariadb")) {
                this.database = HikariDatabase.mysql(
                        config.getString("mysql.host", "localhost"),
                        config.getInt("mysql.port", 3306),
                        config.getString("mysql.database", "braronex"),
                        config.getString("mysql.username", "root"),
                        config.getString("mysql.password", ""),
                        config.getInt("mysql.pool-size", 10),
                        config.getBoolean("mysql.use-ssl", false));
            } else {
                File file = new File(plugin.getDataFolder(), config.getString("sqlite.file", "braronex.db"));
                this.database = HikariDatabase.sqlite(file);
            }
            // The pool must be open before the schema is built, because the initializer borrows
            // connections from it.
            database.connect();
            new SchemaInitializer(database).initialise();
            plugin.getLogger().info("Connected to " + database.dialect() + " datastore.");
            return true;
        } catch (SQLException ex) {
            // Closes a pool that may already be open when the schema step fails. The field is
            // cleared afterwards, so database() throws and isReady() returns false.
            shutdown();
            this.database = null;
            plugin.getLogger().log(Level.SEVERE, "Failed to initialise the database. Persistence-backed features will be unavailable.", ex);
            return false;
        }
    }

    /**
     * @return the active database.
     * @throws IllegalStateException if {@link #initialise()} has not been called or failed.
     */
    public @NotNull Database database() {
        if (this.database == null) {
            throw new IllegalStateException("Database not initialised.");
        }
        return this.database;
    }

    /**
     * @return {@code true} if the database is connected and ready.
     */
    public boolean isReady() {
        return this.database != null && this.database.isConnected();
    }

    /**
     * Closes the database connection pool.
     */
    public void shutdown() {
        // Does nothing when initialise() never ran or failed, since the field is null in both
        // cases.
        if (this.database != null) {
            this.database.close();
        }
    }
}
