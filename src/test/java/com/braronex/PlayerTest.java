/*
 * Covers the player list and inspector, staff actions, freeze, god mode and vanish, alt detection
 * and stored player data. Each test gets a new harness on its own temporary folder and closes it
 * afterwards. inspectBob first runs any setup lines, then has three players join and opens Alice's
 * view of the list and of Bob's inspector. Most checks look for the expected slot, item and text
 * in the printed view output, and a few read player state or the database directly.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braronex.storage.PlayerDataDao;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 4, 5, 22, 23: player list and inspector, freeze/god/vanish, alt detection, player data. */
class PlayerTest {

    @TempDir
    Path dir;
    /**
     * A new harness is built before each test and closed after it, so no test sees another's
     * players or data.
     */
    Harness h;

    @BeforeEach
    void start() {
        h = new Harness(dir);
    }

    @AfterEach
    void stop() {
        h.close();
    }

    /** Alice (op) opens the list and Bob's inspector (he is slot 11: Alice, Bob, Carl). */
    private String inspectBob(String... before) {
        // The setup lines run before anyone joins, so a permission granted here is already in
        // place when that player joins.
        h.run(before);
        h.run("join Alice", "op Alice", "join Carl", "join Bob");
        return h.run("cmd Alice braronex", "click Alice 10", "view Alice", "click Alice 11", "view Alice");
    }

    private static void has(String out, String... parts) {
        for (String p : parts) assertTrue(out.contains(p), p + " missing in:\n" + out);
    }

    @Test
    void listAndInspectorActions() throws Exception {
        String out = inspectBob();
        // Carl joined before Bob but is listed after him, so the list is sorted by name, not by
        // join order.
        has(out, "(view) Players (3)", "10 PLAYER_HEAD x1 \"Alice\"", "11 PLAYER_HEAD x1 \"Bob\" | Health: 20 / 20 | "
                + "Gamemode: Survival | World: world | Ping: 0ms", "12 PLAYER_HEAD x1 \"Carl\"", "(view) Inspector: Bob",
                "UUID: " + h.player("Bob").getUniqueId(), "Health: 20/20", "Hunger: 20 (sat 5)", "XP: 0 (0%)",
                "Location: 0, 64, 0", "Facing: 0 / 0", "Balance: $0.00");
        // IP addresses stay hidden until player.show-ip is turned on, as the next test shows.
        assertFalse(out.contains("IP:"), out);

        Player bob = h.player("Bob");
        Player alice = h.player("Alice");
        bob.teleport(new Location(bob.getWorld(), 7, 70, -3));
        bob.setFireTicks(100);
        bob.setFoodLevel(4);
        // Seven damage brings 20 health down to 13. The wait lets the open inspector show the new
        // health, hunger and position.
        out = h.run("damage Bob 7", "wait 1.6", "view Alice", "click Alice 19", "click Alice 20", "click Alice 21");
        has(out, "Health: 13/20", "Location: 7, 70, -3", "Hunger: 4", "Teleported to Bob", "Healed Bob", "Fed Bob");
        assertEquals(7, alice.getLocation().getBlockX());
        assertEquals(-3, alice.getLocation().getBlockZ());
        // After the heal and feed clicks, Bob's health and food are full again, his fire is
        // cleared and his saturation is raised to 20.
        assertEquals(20, bob.getHealth());
        assertEquals(0, bob.getFireTicks());
        assertEquals(20, bob.getFoodLevel());
        assertEquals(20f, bob.getSaturation());

        has(h.run("click Alice 43"), "[Alice] UUID: " + bob.getUniqueId());
        // After the message button is clicked, Alice's next chat line goes to Bob as a staff
        // message and is not sent to public chat.
        has(h.run("click Alice 31", "chat Alice hello Bob"), "Message to Bob", "[Bob] [Staff] hello Bob",
                "Message sent to Bob");
        // Typing cancel stops the pending message, so Bob gets nothing and Alice is back in his
        // inspector.
        out = h.run("cmd Alice braronex", "click Alice 10", "click Alice 11", "click Alice 31", "chat Alice cancel",
                "view Alice");
        has(out, "(view) Inspector: Bob");
        assertFalse(out.contains("[Bob] [Staff]"), out);

        has(h.run("give Bob DIAMOND 3", "click Alice 23", "view Alice"), "(view) Inventory: Bob", "0 DIAMOND x3");
        // The wait lets the open inventory view catch up with items given after it was opened.
        has(h.run("give Bob STONE 5", "wait 2.1", "view Alice"), "1 STONE x5");
        bob.getEnderChest().addItem(new ItemStack(Material.EMERALD, 2));
        has(h.run("click Alice 53", "click Alice 24", "view Alice"), "(view) Ender Chest: Bob", "0 EMERALD x2");
        bob.getEnderChest().addItem(new ItemStack(Material.GOLD_INGOT, 1));
        has(h.run("wait 2.1", "view Alice"), "1 GOLD_INGOT x1");

        // The open list gains Dave after the wait, at the next position after the three existing
        // players.
        has(h.run("click Alice 53", "click Alice 49", "join Dave", "wait 2.1", "view Alice"),
                "(view) Players", "13 PLAYER_HEAD x1 \"Dave\"");
        // The flush writes the buffered staff actions so the query can count exactly four of them.
        h.plugin.logService().flush();
        try (Connection c = h.plugin.databaseManager().database().connection();
             ResultSet rs = c.createStatement().executeQuery(
                     "SELECT COUNT(*) FROM braronex_logs WHERE category = 'STAFF' AND message IN ('Alice teleported"
                             + " to Bob', 'Alice healed Bob', 'Alice fed Bob', 'Alice messaged Bob')")) {
            assertEquals(4, rs.getInt(1));
        }
    }

    @Test
    void inspectorButtonsFollowPermissionsAndShowIp() {
        // Carl gets only the inspect and heal permissions, while Alice is an op and sees every
        // action button.
        String out = inspectBob("perm Carl braronex.player.inspect", "perm Carl braronex.player.heal");
        for (String b : new String[] {"19 ENDER_PEARL", "20 GOLDEN_APPLE", "21 COOKED_BEEF", "23 CHEST",
                "24 ENDER_CHEST", "28 PACKED_ICE", "29 TOTEM", "30 GRAY_DYE", "31 PAPER", "43 NAME_TAG"}) {
            has(out, b);
        }
        out = h.run("cmd Carl braronex", "click Carl 10", "click Carl 11", "view Carl");
        has(out, "(view) Inspector: Bob", "20 GOLDEN_APPLE x1 \"Heal\"", "43 NAME_TAG x1 \"Copy UUID\"");
        // Spaces around each number keep, for example, " 19 " from matching digits inside other
        // text.
        for (String b : new String[] {" 19 ", " 21 ", " 23 ", " 24 ", " 28 ", " 29 ", " 30 ", " 31 "}) {
            assertFalse(out.contains(b), b + " shown to Carl:\n" + out);
        }
        h.config("player.show-ip", true);
        // Once show-ip is on, the view shows Bob's address after the wait.
        has(h.run("wait 1.6", "view Carl"), "IP: 127.0.0.1");
    }

    @Test
    void freezeGodAndVanish() {
        inspectBob("perm Carl braronex.player.inspect");
        Player bob = h.player("Bob");
        has(h.run("click Alice 28", "click Alice 49", "view Alice"), "Froze Bob",
                "[Bob] [BraroNex] You have been frozen by staff", "11 PLAYER_HEAD x1 \"Bob ❄\"");
        has(h.run("click Alice 11", "click Alice 28", "view Alice"), "Unfroze Bob", "[Bob] [BraroNex] You are no "
                + "longer frozen", "Freeze [OFF]");

        // With god mode on, the damage is cancelled and health stays at 20. With it off, five
        // damage leaves 15.
        has(h.run("click Alice 29", "damage Bob 5"), "God mode on for Bob", "Damage to Bob was cancelled");
        assertEquals(20, bob.getHealth());
        has(h.run("click Alice 29", "damage Bob 5"), "God mode off for Bob", "Bob has 15.0 health");

        has(h.run("click Alice 30", "join Dave", "view Alice"), "Vanished Bob", "[Vanished]");
        Player carl = h.player("Carl");
        Player dave = h.player("Dave");
        // Carl, who can inspect, and Dave, who joined after the vanish, cannot see Bob, while the
        // op Alice still can.
        assertFalse(carl.canSee(bob));
        assertFalse(dave.canSee(bob));
        assertTrue(h.player("Alice").canSee(bob));
        has(h.run("click Alice 49", "view Alice"), "\"Bob (vanished)\"");
        String out = h.run("cmd Carl braronex", "click Carl 10", "view Carl");
        // Carl's list counts three players because it leaves out the vanished Bob.
        has(out, "Players (3)", "\"Alice\"", "\"Carl\"", "\"Dave\"");
        assertFalse(out.contains("Bob"), out);
        has(h.run("click Alice 11", "click Alice 30"), "Bob is visible again");
        assertTrue(carl.canSee(bob) && dave.canSee(bob));

        out = h.run("click Alice 28", "quit Bob");
        // Leaving while frozen alerts Alice with the anvil sound, and Carl, who can only inspect,
        // gets no alert.
        has(out, "[Alice] [BraroNex] Frozen player left — Bob disconnected while frozen",
                "[Alice] (sound) BLOCK_ANVIL_LAND");
        assertFalse(out.contains("[Carl] [BraroNex] Frozen"), out);
    }

    @Test
    void altDetection() {
        String out = inspectBob();
        assertFalse(out.contains("Detect Alt Accounts"), out);
        // Alt detection is off by default, which is why the button was missing in the first
        // inspector view.
        h.config("alt-detection.enabled", true);
        // Bob and Dave rejoin on the same address, and Carl on a different one. Bob's result must
        // list only Dave, and Carl's must list nobody.
        h.run("quit Bob", "quit Carl", "join Bob 127.0.0.5", "join Dave 127.0.0.5", "join Carl 127.0.0.7");
        out = h.run("cmd Alice braronex", "click Alice 10", "click Alice 11", "view Alice", "click Alice 41");
        has(out, "41 PLAYER_HEAD x1 \"Detect Alt Accounts\"", "Accounts sharing Bob's IP:", "• Dave (last seen");
        assertFalse(out.contains("• Alice") || out.contains("• Carl"), out);
        has(h.run("click Alice 49", "click Alice 12", "click Alice 41"), "No alt accounts found sharing Carl's IP.");
    }

    @Test
    void playerDataRecordsLoginsAndPlaytime() throws Exception {
        PlayerDataDao dao = new PlayerDataDao(h.plugin.databaseManager().database());
        h.run("join Bob 127.0.0.5");
        PlayerDataDao.Profile first = dao.find(h.player("Bob").getUniqueId());
        assertNotNull(first);
        assertEquals("Bob", first.name());
        assertEquals("127.0.0.5", first.lastIp());
        assertEquals(first.firstJoin(), first.lastLogin());
        // On the first join, the first-join and last-login times are equal and no playtime has
        // been recorded yet.
        assertEquals(0, first.playtimeMillis());
        Thread.sleep(400);
        h.run("quit Bob");
        Thread.sleep(20);
        h.run("join Bob 127.0.0.9");
        PlayerDataDao.Profile second = dao.find(first.uuid());
        assertEquals("127.0.0.9", second.lastIp());
        assertEquals(first.firstJoin(), second.firstJoin());
        assertTrue(second.lastLogin() > first.lastLogin());
        // The 400 ms session is counted when Bob quits. The upper bound of 5000 catches a session
        // that was never closed or was counted twice.
        assertTrue(second.playtimeMillis() >= 400 && second.playtimeMillis() < 5000, "" + second.playtimeMillis());
        Thread.sleep(200);
        h.run("quit Bob");
        long total = dao.find(first.uuid()).playtimeMillis();
        // Playtime builds up across sessions: the second session of at least 200 ms is added to
        // the stored total.
        assertTrue(total >= second.playtimeMillis() + 200, "" + total);
    }
}
