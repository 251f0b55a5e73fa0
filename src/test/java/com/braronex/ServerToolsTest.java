package com.braronex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.bukkit.NamespacedKey;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 12, 15 and 20: server dashboard, developer tools, placeholders. */
class ServerToolsTest {

    @TempDir
    Path dir;

    @Test
    void serverDashboardShowsServerFiguresAndRedraws() {
        Harness h = new Harness(dir);
        World w = h.server.getWorlds().get(0);
        String out = h.run("join Alice", "op Alice", "cmd Alice braronex", "click Alice 14", "view Alice");
        // The regex requires two decimals on TPS and on average tick time, and a whole-number MB
        // figure for memory.
        assertTrue(out.matches("(?s).*\"TPS\" \\| 1m: \\d+\\.\\d\\d .*Avg tick: \\d+\\.\\d\\dms.*Max: \\d+ MB.*"), out);
        assertTrue(out.contains("\"Players\" | Online: 1 | Max: " + h.server.getMaxPlayers()), out);
        assertTrue(out.contains("\"Chunks\" | Loaded: " + w.getLoadedChunks().length), out);
        assertTrue(out.contains("\"Entities\" | Total: " + w.getEntities().size()), out);
        assertTrue(out.contains("\"Plugins\" | Loaded: 3") && out.contains(h.server.getName() + " 1.21"), out);
        // After Bob joins and two waits the open dashboard has redrawn to two players.
        assertTrue(h.run("join Bob", "wait 2", "view Alice").contains("Online: 2"));
        // With the refresh raised to 1000 ticks, the dashboard reopened through developer tools
        // (slot 11) still shows 2 after Carl joins, because no redraw falls inside the wait.
        h.config("server-dashboard.refresh-ticks", 1000);
        out = h.run("click Alice 49", "click Alice 28", "click Alice 11", "join Carl", "wait 2", "view Alice");
        assertTrue(out.contains("Server Dashboard") && out.contains("Online: 2"), out);
        h.close();
    }

    @Test
    void developerToolsShowPluginsWorldsOwnDataAndPlayers() {
        Harness h = new Harness(dir);
        // The developer view node alone is enough; Alice is not an operator here.
        String out = h.run("join Alice", "perm Alice braronex.developer.view", "cmd Alice braronex",
            "click Alice 28", "click Alice 10", "view Alice");
        assertTrue(out.contains("\"BraroNex\" | Version: 1.0.0 | State: enabled | Authors: BraroNex")
            && out.contains("\"PlaceholderAPI\" | Version: 2.11.6 | State: enabled")
            && out.contains("\"Vault\" | Version: 1.7.3"), out);
        World w = h.server.getWorlds().get(0);
        out = h.run("click Alice 49", "click Alice 12", "view Alice");
        assertTrue(out.contains("\"world\" | Loaded chunks: " + w.getLoadedChunks().length + " | Entities: "
            + w.getEntities().size() + " | Players: 1"), out);
        out = h.run("click Alice 49", "click Alice 15", "view Alice");
        // Slot 15 shows the viewer's own persistent data and permissions; with no keys it reads
        // "(none)".
        assertTrue(out.contains("\"PDC\" | (none)") && out.contains("braronex.developer.view = true"), out);
        // A key in this plugin's namespace appears as namespace:key = value.
        h.player("Alice").getPersistentDataContainer()
            .set(new NamespacedKey(h.plugin, "rank"), PersistentDataType.INTEGER, 7);
        out = h.run("click Alice 49", "click Alice 15", "view Alice");
        assertTrue(out.contains("\"PDC\" | braronex:rank = 7") && !out.contains("(none)"), out);
        out = h.run("click Alice 49", "click Alice 14", "view Alice");
        assertTrue(out.contains("Players (1)"), out);
        h.close();
    }

    @Test
    void placeholderTesterResolvesThroughPlaceholderApiOnly() {
        for (String without : new String[] {"", "PlaceholderAPI"}) {
            // Each run uses its own folder ("x" and "PlaceholderAPIx") so the two servers share no
            // data.
            Harness h = new Harness(dir.resolve(without + "x"), without);
            String out = h.run("join Alice", "op Alice", "cmd Alice braronex", "click Alice 28", "click Alice 13",
                "chat Alice t=%braronex_tps% %braronex_x%", "view Alice");
            // With "PlaceholderAPI" passed as the second argument the tester returns the text
            // unchanged; otherwise the TPS placeholder resolves to two decimals.
            String result = without.isEmpty() ? "t=\\d+\\.\\d\\d" : "t=%braronex_tps%";
            // An unknown placeholder stays literal in both cases, and the tester reopens the
            // developer tools.
            assertTrue(out.matches("(?s).*\\[Alice] Result: " + result + " %braronex_x%\n.*Developer Tools.*"), out);
            // The tested text goes to Alice only, never out as chat.
            assertFalse(out.contains("[broadcast] t="), out);
            h.close();
        }
    }

    @Test
    void expansionFollowsPlayerState() {
        Harness h = new Harness(dir);
        String line = "papi Bob %braronex_frozen% %braronex_vanished% %braronex_god% %braronex_muted% %braronex_x%";
        String out = h.run("join Alice", "op Alice", "join Bob",
            "papi Bob %braronex_tps% %braronex_mspt% %braronex_memory_used% %braronex_memory_max%", line);
        assertTrue(out.matches("(?s).*\\[papi] \\d+\\.\\d\\d \\d+\\.\\d\\d \\d+ \\d+\n.*"
            + "\\[papi] false false false false %braronex_x%.*"), out);
        // In Bob's inspector slot 28 toggles frozen and 30 vanish, then slot 39 mutes him for an
        // hour.
        h.run("cmd Alice braronex", "click Alice 10", "click Alice 11", "click Alice 28", "click Alice 30",
            "click Alice 39", "chat Alice 1h", "chat Alice spam");
        assertTrue(h.run(line).contains("[papi] true true false true"));
        // Slot 28 again unfreezes Bob and slot 29 turns on god mode; vanish and mute are
        // untouched.
        h.run("cmd Alice braronex", "click Alice 10", "click Alice 11", "click Alice 28", "click Alice 29");
        assertTrue(h.run(line).contains("[papi] false true true true"));
        h.close();
    }
}
