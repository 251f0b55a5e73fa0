/*
 * Drives the plugin through scripted player, chat and click lines on the harness and checks the
 * text the server prints. The tests cover warn, kick, mute and ban from a player's inspector,
 * revoking from the Punishments list, duration parsing and expiry, and whether one sender may
 * punish another. Rank checks are tested two ways: by permission nodes, and by LuckPerms group
 * weights mocked with deep stubs. Each test builds its server in the JUnit temporary folder and
 * closes or stops it at the end.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.RETURNS_DEEP_STUBS;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.braronex.service.RankGuardService;
import com.braronex.util.TimeUtil;

import java.nio.file.Path;
import java.util.OptionalInt;
import java.util.stream.Stream;

import net.luckperms.api.LuckPerms;

import org.bukkit.entity.Player;
import org.bukkit.plugin.ServicePriority;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import paper.standin.StandInServer;

/** Job 6: punishments from the inspector, the Punishments menu, the rank guard. */
class PunishmentTest {

    /**
     * JUnit injects a fresh empty folder for each test, so plugin data and the database never
     * carry over between tests.
     */
    @TempDir
    Path dir;

    /** Alice opens Bob's inspector (slot 11 of the list), clicks an action and answers its prompts. */
    private static String punish(Harness h, int action, String... answers) {
        // Every call reopens the menu from the command, so it works whatever screen Alice was left
        // on; each answer becomes its own chat line, in the order the prompts ask.
        return h.run(Stream.concat(Stream.of("cmd Alice braronex", "click Alice 10", "click Alice 11",
                "click Alice " + action), Stream.of(answers).map(a -> "chat Alice " + a)).toArray(String[]::new));
    }

    @Test
    void inspectorPunishesAndMenuRevokes() {
        Harness h = new Harness(dir);
        h.run("join Alice", "op Alice", "join Bob");
        // Slot 38 issues a warning after one prompt, for the reason.
        assertTrue(punish(h, 38, "language").contains("[Bob] [BraroNex] You have been warned: language"));
        String out = punish(h, 37, "rude");
        // Slot 37 kicks; the kick screen lists the reason and the staff member on separate lines.
        assertTrue(out.contains("[Bob] (kicked) You were kicked.\nReason: rude\nBy: Alice"), out);
        h.run("join Bob");
        // Bob rejoins after the kick; slot 39 mutes him and asks two prompts, duration first, then
        // reason.
        punish(h, 39, "10m", "spam");
        out = h.run("chat Bob hi", "quit Bob", "join Bob", "chat Bob hi");
        assertFalse(out.contains("<Bob> hi"), out);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one is
        // exactly the number of matches, even when the last one ends the string; two matches mean
        // the mute survived the rejoin.
        assertEquals(2, out.split("\\[Bob] \\[BraroNex] You are muted\\.", -1).length - 1, out);
        out = punish(h, 40, "2h", "cheating") + h.run("join Bob");
        // A 2h ban is expected to read 1h 59m, not 2h: the shown duration is the time left after
        // the ban has started.
        assertTrue(out.contains("[Bob] (kicked) You are banned.\nReason: cheating\nDuration: 1h 59m"), out);
        assertTrue(out.contains("[Bob] (refused) You are banned."), out);

        // Slot 12 of the main menu opens the Punishments list; none of these clicks revokes
        // anything.
        out = h.run("cmd Alice braronex", "click Alice 12", "click Alice 10", "click Alice 12 shift_left",
                "click Alice 13 shift_right", "view Alice");
        assertFalse(out.contains("revoked"), out);
        assertTrue(out.contains("10 BARRIER x1 \"BAN — Bob\" | Reason: cheating | Staff: Alice"), out);
        // Four entries are active here: the warning, kick, mute and ban.
        assertEquals(4, out.split("Status: ACTIVE").length - 1, out);
        // The same shift-left on slot 10 (the ban), sent straight to the console and read from the
        // output after settling, revokes it.
        h.server.console("click Alice 10 shift_left");
        h.server.console("view Alice");
        h.server.settle();
        out = String.join("\n", h.server.output()) + h.run("join Bob", "chat Bob still");
        assertTrue(out.contains("Punishment of Bob revoked.") && out.contains("Status: REVOKED"), out);
        // Lifting the ban lets Bob join, but the separate mute still holds.
        assertTrue(out.contains("[broadcast] Bob joined") && out.contains("You are muted."), out);
        // Shift-left on the entry now in slot 11 lifts the mute, which the next check confirms:
        // Bob's chat reaches the console again.
        out = h.run("cmd Alice braronex", "click Alice 12", "click Alice 11 shift_left", "chat Bob free");
        assertTrue(out.contains("[console] <Bob> free"), out);
        h.close();
    }

    @Test
    void durationsParseAndExpire() throws Exception {
        // Each part is a number and a unit; parts are summed, so "1H 30m" gives 3,600,000 +
        // 1,800,000 = 5,400,000, and the unit is case-insensitive.
        assertEquals(600_000L, TimeUtil.tryParseMillis("10m"));
        assertEquals(5_400_000L, TimeUtil.tryParseMillis("1H 30m"));
        assertEquals(604_800_000L, TimeUtil.tryParseMillis("1w"));
        // -1 marks a permanent duration; null marks input that is not a duration.
        assertEquals(-1L, TimeUtil.tryParseMillis("perm"));
        assertEquals(-1L, TimeUtil.tryParseMillis("permanent"));
        assertNull(TimeUtil.tryParseMillis(null));
        // Rejected forms: no unit, no number, a sign, trailing letters, a count whose product with
        // the unit exceeds a long (99999999999999999 weeks), and a number too large for a long on
        // its own.
        for (String bad : new String[] {"soon", "10", "m", "-5m", "10mx", "99999999999999999w", "99999999999999999999s"}) {
            assertNull(TimeUtil.tryParseMillis(bad), bad);
        }
        Harness h = new Harness(dir);
        h.run("join Alice", "op Alice", "join Bob");
        // "soon" is refused with "Unknown duration", which ends the prompt, so "forever" arrives
        // as ordinary chat.
        String out = punish(h, 39, "soon", "forever");
        assertTrue(out.contains("[Alice] Unknown duration") && out.contains("[console] <Alice> forever"), out);
        punish(h, 39, "perm", "forever");
        // A one-second ban followed by an 1100 ms sleep ensures it has run out before Bob joins.
        punish(h, 40, "1s", "brief");
        Thread.sleep(1100);
        out = h.run("join Bob", "chat Bob hi", "cmd Alice braronex", "click Alice 12", "view Alice");
        assertTrue(out.contains("[broadcast] Bob joined") && out.contains("[Bob] [BraroNex] You are muted."), out);
        assertTrue(out.contains("Reason: brief | Staff: Alice") && out.contains("Status: EXPIRED"), out);
        assertTrue(out.contains("Reason: forever | Staff: Alice") && out.contains("Expires: Permanent | Status: ACTIVE"), out);
        h.close();
    }

    @Test
    void rankGuardRefusesExemptUnlessOverrideSelfOrDisabled() {
        Harness h = new Harness(dir);
        // Carl gets inspect and kick rights but no override; Dave carries the exempt node.
        h.run("join Alice", "op Alice", "join Carl", "join Dave", "perm Carl braronex.player.inspect",
                "perm Carl braronex.player.kick", "perm Dave braronex.punish.exempt");
        // Slot 12 of the player list is Dave; slot 37 is the kick action, refused before its
        // reason prompt ever opens.
        String out = h.run("cmd Carl braronex", "click Carl 10", "click Carl 12", "click Carl 37");
        assertTrue(out.contains("[Carl] [BraroNex] You cannot punish Dave."), out);
        assertFalse(out.contains("KICK reason"), out);
        RankGuardService guard = h.plugin.rankGuardService();
        Player carl = h.player("Carl");
        Player dave = h.player("Dave");
        // Exemption does not block a player punishing themselves or the console, and a non-exempt
        // target is always punishable.
        assertTrue(guard.canPunish(dave, dave));
        assertTrue(guard.canPunish(h.server.getConsoleSender(), dave));
        assertTrue(guard.canPunish(dave, carl));
        // The override node beats exemption, and setting it false removes that again.
        h.run("perm Carl braronex.punish.override");
        assertTrue(guard.canPunish(carl, dave));
        h.run("perm Carl braronex.punish.override false");
        assertFalse(guard.canPunish(carl, dave));
        // Turning rank-safety off lets every pair through, even without override.
        h.config("rank-safety.enabled", false);
        assertTrue(guard.canPunish(carl, dave));
        h.close();
    }

    @Test
    void luckPermsOnlyHigherWeightMayPunish() {
        StandInServer server = new StandInServer(dir.toFile());
        // Deep stubs let the chained getUserManager().getUser(...).getPrimaryGroup() and
        // getGroupManager().getGroup(...).getWeight() calls be stubbed directly.
        LuckPerms lp = mock(LuckPerms.class, RETURNS_DEEP_STUBS);
        // Registering the mock as the LuckPerms service, before the plugin is enabled, is what
        // makes the hook report itself available.
        server.register(LuckPerms.class, lp, server.addPlugin("LuckPerms"), ServicePriority.Normal);
        BraroNexPlugin plugin = server.enablePlugin(BraroNexPlugin.class);
        Stream.of("Alice", "Bob", "Carl", "Dave").forEach(n -> server.console("join " + n));
        server.settle();
        // Indexed in step with the names below: Carl has no primary group, while Bob and Dave
        // share "mod".
        String[] groups = {"admin", "mod", null, "mod"};
        for (int i = 0; i < 4; i++) {
            Player p = server.player(new String[] {"Alice", "Bob", "Carl", "Dave"}[i]);
            when(lp.getUserManager().getUser(p.getUniqueId()).getPrimaryGroup()).thenReturn(groups[i]);
        }
        when(lp.getGroupManager().getGroup("admin").getWeight()).thenReturn(OptionalInt.of(100));
        when(lp.getGroupManager().getGroup("mod").getWeight()).thenReturn(OptionalInt.of(10));
        RankGuardService guard = plugin.rankGuardService();
        assertTrue(plugin.hookManager().luckPerms().isAvailable());
        // admin (100) may punish mod (10), not the other way round, and equal weights (Bob and
        // Dave, both 10) are refused.
        assertTrue(guard.canPunish(server.player("Alice"), server.player("Bob")));
        assertFalse(guard.canPunish(server.player("Bob"), server.player("Alice")));
        assertFalse(guard.canPunish(server.player("Bob"), server.player("Dave")));
        // Carl, with no group, may punish an admin and may be punished by a mod; no weight
        // comparison blocks him either way.
        assertTrue(guard.canPunish(server.player("Carl"), server.player("Alice")));
        assertTrue(guard.canPunish(server.player("Bob"), server.player("Carl")));
        server.stop();
    }
}
