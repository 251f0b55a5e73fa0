/*
 * Tests start-up and shutdown: a working SQLite setup creates every table, enables every module
 * and writes the messages file, and closing the harness disconnects the database. With an
 * unreachable MariaDB the plugin still enables, but leaves database-backed services off and tells
 * players the database is unavailable.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: start and stop; the unreachable-datastore path; job 24: metrics. */
class StartStopTest {

    @TempDir
    Path dir;

    @Test
    void enablesWithEveryTableAndModuleAndClosesOnStop() throws Exception {
        Harness h = new Harness(dir);
        assertTrue(h.plugin.isDatabaseReady());
        List<String> tables = new ArrayList<>();
        // In a JDBC table pattern '_' matches any single character and '%' any run, so this lists
        // every table whose name starts with "braronex" plus one character.
        try (Connection c = h.plugin.databaseManager().database().connection();
             ResultSet rs = c.getMetaData().getTables(null, null, "braronex_%", null)) {
            while (rs.next()) tables.add(rs.getString("TABLE_NAME"));
        }
        assertEquals(9, tables.size(), tables.toString());
        // Eight modules are expected to be enabled once start-up finishes.
        assertEquals(8, h.plugin.moduleManager().all().stream().filter(m -> m.isEnabled()).count());
        assertTrue(Files.exists(dir.resolve("plugins/BraroNex/messages.yml")));
        assertTrue(h.server.output().contains("[BraroNex] INFO Connected to SQLITE datastore."));

        String out = h.run("join Alice", "op Alice", "cmd Alice braronex", "view Alice");
        assertTrue(out.contains("(view) BraroNex Dashboard") && out.contains("49 BARRIER x1 \"Close\""), out);

        h.close();
        // The datastore is checked again after close, and must be disconnected.
        assertFalse(h.plugin.databaseManager().database().isConnected());
    }

    @Test
    void unreachableMariaDbLeavesPersistenceOff() throws Exception {
        // Port 1 on the local host is not expected to accept a connection, so the connection
        // attempt fails.
        Harness.write(dir, "database.yml", "type: mariadb\nmysql:\n  host: 127.0.0.1\n  port: 1\n");
        Harness.write(dir, "config.yml", "metrics:\n  enabled: false\n");
        Harness h = new Harness(dir);
        assertFalse(h.plugin.isDatabaseReady());
        // Without a database the punishment service is never created, yet the plugin stays
        // enabled.
        assertNull(h.plugin.punishmentService());
        assertTrue(h.plugin.isEnabled());
        String log = String.join("\n", h.server.output());
        assertTrue(log.contains("Failed to initialise the database"), log);
        assertTrue(log.contains("bStats metrics disabled by config; skipping."), log);
        // A player command that needs storage answers with the unavailable message rather than
        // failing.
        assertTrue(h.run("join Bob", "cmd Bob report Bob spam").contains("The database is unavailable."));
        h.close();
    }
}
