/*
 * Runs against the MariaDB that database.yml points at, and checks the schema, local and remote
 * punishments, and cross-server sync in both directions. The sql helper runs statements on the
 * plug-in's own connection. Tables are emptied at the start because the database outlives each
 * run. Rows are inserted as if they came from another server, and ticking the server lets the poll
 * pick them up. A last test confirms that sync is switched off on SQLite.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braronex.model.PunishmentType;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 2: MariaDB datastore; job 21: cross-server sync. */
class MariaDbSyncTest {

    @TempDir
    Path dir;

    /**
     * The statements run in order and updates are skipped. Each query resets the result, so the
     * method returns the first column of the last query's rows, each followed by ";", or an empty
     * string if no query ran.
     */
    private static String sql(Harness h, String... statements) throws Exception {
        String last = "";
        try (Connection c = h.plugin.databaseManager().database().connection(); Statement st = c.createStatement()) {
            for (String s : statements) {
                if (!st.execute(s)) continue;
                try (ResultSet rs = st.getResultSet()) {
                    for (last = ""; rs.next(); ) last += rs.getString(1) + ";";
                }
            }
        }
        return last;
    }

    @Test
    void mariaDbSchemaRoundTripAndSyncBothWays() throws Exception {
        Harness.mariaDb(dir, "t1");
        Harness h = new Harness(dir);
        String log = String.join("\n", h.server.output());
        assertTrue(log.contains("Connected to MYSQL datastore.")
                && log.contains("Cross-server sync enabled (server-id: t1)."), log);
        // The backslash escapes the underscore, which LIKE would otherwise treat as a
        // single-character wildcard. The database must hold nine braronex tables.
        assertEquals("9;", sql(h, "SELECT COUNT(*) FROM information_schema.tables WHERE table_schema = DATABASE()"
                + " AND table_name LIKE 'braronex\\_%'"));
        // Rows left by earlier runs on the shared database would throw off the row counts below.
        sql(h, "DELETE FROM braronex_punishments", "DELETE FROM braronex_sync", "DELETE FROM braronex_reports");

        h.run("join Alice", "op Alice", "join Bob", "join Carl", "cmd Bob report Carl griefing");
        UUID bob = h.player("Bob").getUniqueId();
        UUID carl = h.player("Carl").getUniqueId();
        h.plugin.punishmentService().punish(PunishmentType.MUTE, bob, "Bob", carl, "Carl", "spam", 60_000);
        h.server.settle();
        // The local mute writes one sync row: origin t1, type punishment_issued, and a payload of
        // the type and a tab followed by Bob's UUID.
        assertEquals("t1 punishment_issued MUTE\t" + bob + ";", sql(h, "SELECT CONCAT_WS(' ', origin, type, payload)"
                + " FROM braronex_sync"));

        long now = System.currentTimeMillis();
        // Rows from t2 must be applied. The t1 echo has this server's own origin, and the Old row
        // is 90,000,000 ms (25 hours) in the past, so neither may be shown.
        sql(h, "INSERT INTO braronex_punishments (type, target, target_name, staff_id, staff_name, reason,"
                + " created_at, expires_at, active, revoked_at) VALUES ('MUTE', '" + carl + "', 'Carl', '" + bob
                + "', 'Bob', 'x', " + now + ", -1, 1, 0)",
                "INSERT INTO braronex_sync (origin, type, payload, created_at) VALUES ('t2', 'punishment_issued',"
                + " 'MUTE\t" + carl + "', " + now + "), ('t2', 'staff_broadcast', '<gold>Hello staff', " + now
                + "), ('t1', 'staff_broadcast', 'Echo', " + now + "), ('t2', 'notification',"
                + " 'CRITICAL\tDisk\tlow', " + now + "), ('t2', 'staff_broadcast', 'Old', " + (now - 90_000_000) + ")");
        // Before any tick runs the poll, Carl's chat still goes through, so the remote mute has
        // not been applied yet.
        assertTrue(h.run("chat Carl before").contains("[Alice] <Carl> before"));
        h.server.tick(40);
        h.server.settle();
        String out = String.join("\n", h.server.output());
        assertTrue(out.contains("[Alice] Hello staff") && !out.contains("Echo") && !out.contains("Old"), out);
        // The notification payload is split on tabs into severity, title and body, and the message
        // ends with the origin server.
        assertTrue(out.contains("[Alice] [BraroNex] Disk — low (t2)"), out);
        out = h.run("chat Carl after");
        assertTrue(out.contains("[Carl] [BraroNex] You are muted.") && !out.contains("<Carl> after"), out);

        h.server.tick(1200);
        h.server.settle();
        // Six sync rows existed before these 1200 ticks: the local mute plus five inserted rows.
        // Five remain afterwards.
        assertEquals("5;", sql(h, "SELECT COUNT(*) FROM braronex_sync"));
        h.config("sync.max-batch", 4);
        String burst = "";
        for (int i = 1; i <= 5; i++) burst += ", ('t2', 'staff_broadcast', 'b" + i + "', " + (now + i) + ")";
        sql(h, "INSERT INTO braronex_sync (origin, type, payload, created_at) VALUES" + burst.substring(1));
        // Five rows with a batch limit of 4 need more than one poll, so it takes several short
        // waits before both b1 and b5 appear.
        out = h.run("wait 2", "wait 2", "wait 2", "wait 2", "wait 2");
        assertTrue(out.contains("[Alice] b1") && out.contains("[Alice] b5"), out);
        h.restart();
        // The report from before the restart is read back from MariaDB.
        out = h.run("join Alice", "op Alice", "cmd Alice braronex", "click Alice 11", "view Alice");
        assertTrue(out.contains("Reason: griefing"), out);
        h.close();
    }

    @Test
    void sqliteDisablesSync() throws Exception {
        Harness.write(dir, "config.yml", "sync:\n  enabled: true\n");
        Harness h = new Harness(dir);
        // Only config.yml is written, so the default SQLite datastore is used and the sync request
        // is turned off with a warning.
        assertTrue(String.join("\n", h.server.output()).contains("Cross-server sync requires a shared MySQL/MariaDB"
                + " datastore; it has no effect on SQLite and has been disabled."));
        assertFalse(h.plugin.syncService().isEnabled());
        h.close();
    }
}
