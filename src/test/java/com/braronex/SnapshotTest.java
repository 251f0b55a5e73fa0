/*
 * Tests inventory snapshots: clearing an inventory records one, staff restore it from the snapshot
 * list, and a restore aimed at an offline player waits for their next join. A raw-SQL helper reads
 * and writes the snapshot and log tables directly, both to confirm what was stored and to plant
 * old rows for the start-up pruning check.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: inventory snapshots, restored online or on the next join, pruned at start. */
class SnapshotTest {

    @TempDir
    Path dir;

    /**
     * Lines that open Bob's inspector; callers split them on newlines.
     */
    private static final String INSPECT = "cmd Alice braronex\nclick Alice 10\nclick Alice 11";

    private static String sql(Harness h, String query) throws Exception {
        try (Connection c = h.plugin.databaseManager().database().connection(); Statement s = c.createStatement()) {
            // Non-SELECT statements return their update count as text; SELECTs return the first
            // column of every row, each followed by ';'.
            if (!query.startsWith("SELECT")) return String.valueOf(s.executeUpdate(query));
            ResultSet rs = s.executeQuery(query);
            StringBuilder out = new StringBuilder();
            while (rs.next()) out.append(rs.getString(1)).append(';');
            return out.toString();
        }
    }

    @Test
    void clearSnapshotsThenRestoresOnlineAndOnNextJoin() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Alice", "op Alice", "join Bob", "give Bob DIAMOND 5");
        PlayerInventory bob = h.player("Bob").getInventory();
        // Slot 39 is the helmet slot of a player inventory, which is index 3 of the armour
        // contents.
        bob.setItem(39, new ItemStack(Material.IRON_HELMET));
        // Slot 22 clears the inventory, taking a snapshot first.
        String out = h.run((INSPECT + "\nclick Alice 22").split("\n"));
        assertTrue(out.contains("Cleared the inventory of Bob."), out);
        assertTrue(bob.isEmpty());

        // Slot 42 lists Bob's snapshots; a plain click on one does not restore it.
        out = h.run("click Alice 42", "view Alice", "click Alice 10");
        assertTrue(out.contains("10 CHEST x1 \"clear-inventory\" | Captured by: Alice | When: 0s ago"), out);
        assertTrue(bob.isEmpty() && !out.contains("restored"), out);
        out = h.run("click Alice 10 shift_left", "view Alice");
        // Shift-left restores it; the entry then reads "Already restored", and a second restore is
        // refused.
        assertTrue(out.contains("Inventory of Bob restored.") && out.contains("Already restored"), out);
        assertEquals(5, bob.getItem(0).getAmount());
        assertEquals(Material.IRON_HELMET, bob.getArmorContents()[3].getType());
        assertTrue(h.run("click Alice 10 shift_left").contains("That snapshot was already restored."));
        // Log entries are flushed before the table is queried.
        h.plugin.logService().flush();
        assertTrue(sql(h, "SELECT message FROM braronex_logs WHERE category = 'ROLLBACK'")
            .contains("Alice restored inventory snapshot #1 to Bob"));

        h.run("close Alice", "give Bob GOLD_INGOT 3");
        h.run((INSPECT + "\nclick Alice 22\nclick Alice 42\nquit Bob").split("\n"));
        out = h.run("click Alice 10 shift_left");
        // For an offline target the restore is queued for the next join instead of applied now.
        assertTrue(out.contains("Bob is offline; snapshot #2 will be restored automatically on their next join."), out);
        assertTrue(out.contains("The snapshot was not restored just now.") && !out.contains("could not"), out);
        out = h.run("join Bob");
        assertTrue(out.contains("[Bob] Your inventory was restored by staff."), out);
        bob = h.player("Bob").getInventory();
        assertEquals(Material.GOLD_INGOT, bob.getItem(1).getType());
        assertEquals(Material.IRON_HELMET, bob.getArmorContents()[3].getType());
        // A queued restore is applied once; a later rejoin does not repeat it.
        assertFalse(h.run("quit Bob", "join Bob").contains("restored by staff"));
        // Both snapshots end flagged as restored.
        assertEquals("1;1;", sql(h, "SELECT restored FROM braronex_snapshots"));
        h.close();
    }

    @Test
    void snapshotsPastRetentionArePrunedAtStart() throws Exception {
        Harness h = new Harness(dir);
        h.config("rollback.retention-days", 3);
        // Rows are 4 and 2 days old against a 3-day retention, so only the older is pruned when
        // the plugin restarts.
        long day = 86_400_000L, now = System.currentTimeMillis();
        for (long age : new long[] {4, 2}) {
            sql(h, "INSERT INTO braronex_snapshots (target, target_name, staff_id, staff_name, reason, contents, "
                + "armor, created_at) VALUES ('t', 'T', 's', 'S', 'age" + age + "', '', '', " + (now - age * day) + ")");
        }
        h.restart();
        assertEquals("age2;", sql(h, "SELECT reason FROM braronex_snapshots"));
        h.close();
    }
}
