/*
 * Drives the audit log, staff notifications, metrics and the add-on API through the harness. Log
 * entries are buffered, so they only show up in the menu after a wait or after a server stop.
 * Notifications go only to ops and to holders of the receive permission, and the sound follows the
 * severity. Registered add-on buttons, inspector tabs, notification providers and sync handlers
 * are checked against the permissions of each viewer. Two small reflection helpers read private
 * fields so the metrics test can list the registered chart ids.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braronex.api.DashboardButton;
import com.braronex.api.InspectorTab;
import com.braronex.gui.Button;
import com.braronex.storage.SyncDao;
import com.braronex.util.ItemBuilder;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;

import org.bstats.charts.CustomChart;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 13, 19, 24, 25: audit logs and export, notifications, metrics, add-on API. */
class LogsAndApiTest {

    @TempDir
    Path dir;

    @Test
    void auditLogsFlushedListedFilteredAndExported() throws Exception {
        // The config is written before the server starts, so the quit category is already off when
        // the plug-in loads.
        Harness.write(dir, "config.yml", "logging:\n  categories:\n    quit: false\n");
        Harness h = new Harness(dir);
        String logs = "cmd Alice braronex\nclick Alice 15\nview Alice";
        String out = h.run(("join Alice\nop Alice\njoin Bob\nkill Bob\nquit Bob\n" + logs).split("\n"));
        // Nothing has been flushed yet, so the menu shows zero entries even though joins and a
        // death have happened.
        assertTrue(out.contains("0 total entries"), out);
        out = h.run(("wait 6\n" + logs).split("\n"));
        // The death has to come before Bob's join, because the death happened later and the list
        // shows the newest entry first.
        int death = out.indexOf("DEATH · Bob\" | Bob died");
        assertTrue(death > 0 && death < out.indexOf("JOIN · Bob"), out);
        assertTrue(out.contains("JOIN · Alice") && !out.contains("QUIT"), out);

        // From All, two clicks of the filter button select JOIN, which drops the death entry.
        out = h.run("click Alice 52", "click Alice 52", "view Alice");
        assertTrue(out.contains("Filter: JOIN") && out.contains("JOIN · Bob") && !out.contains("DEATH"), out);
        out = h.run("click Alice 46");
        // Only the JOIN entries for Alice and Bob are in the filtered view, so the export file
        // contains exactly two entries and no death.
        assertTrue(out.contains("[Alice] Exported 2 entries to logs-export-"), out);
        try (var files = Files.list(dir.resolve("plugins/BraroNex/exports"))) {
            String text = Files.readString(files.findFirst().orElseThrow());
            assertTrue(text.contains("[JOIN] Bob: Bob joined.") && !text.contains("DEATH"), text);
        }
        // There were two earlier clicks plus these nine, which makes eleven, and that brings the
        // filter back to All. The filter therefore cycles through eleven states.
        for (int i = 0; i < 9; i++) h.run("click Alice 52");
        assertTrue(h.run("view Alice").contains("Filter: All"));

        // Carl has only the view permission, so his view opens on All, shows no Export button, and
        // clicking that position does not export.
        out = h.run("join Carl", "perm Carl braronex.logs.view", "cmd Carl braronex", "click Carl 15",
            "view Carl", "click Carl 46");
        assertTrue(out.contains("Filter: All") && !out.contains("Export"), out);

        // Dave joins while logging is off, so his join must never appear, even after the restarts.
        h.config("logging.enabled", false);
        h.run("join Dave", "wait 6");
        h.config("logging.enabled", true);
        h.config("logging.max-batch", 1);
        h.restart();
        // With max-batch at 1, these events land between two restarts without any wait. They must
        // still be listed afterwards, so they reach storage before shutdown.
        h.run("join Alice", "kill Alice", "join Eve");
        h.restart();
        out = h.run(("join Alice\nop Alice\n" + logs).split("\n"));
        assertTrue(out.contains("DEATH · Alice") && out.contains("JOIN · Eve") && !out.contains("Dave"), out);
        h.close();
    }

    @Test
    void notificationsReachStaffOnlyWithSeveritySound() {
        Harness h = new Harness(dir);
        // Alice is an op and Dave has the receive permission, so both should be alerted. Bob, who
        // files the report, should not be.
        String out = h.run("join Alice", "op Alice", "join Bob", "join Dave", "perm Dave braronex.notify.receive",
            "cmd Bob report Dave griefing");
        assertTrue(out.contains("[Alice] [BraroNex] New report — Bob reported Dave"), out);
        assertTrue(out.contains("[Dave] (sound) ENTITY_EXPERIENCE_ORB_PICKUP"), out);
        assertFalse(out.contains("[Bob] [BraroNex] New report"), out);

        // The backup-complete alert now uses the reconfigured info sound.
        h.config("notifications.sounds.info", "BLOCK_NOTE_BLOCK_CHIME");
        out = h.run("cmd Alice braronex", "click Alice 30", "click Alice 31");
        assertTrue(out.contains("[Dave] [BraroNex] Backup complete")
            && out.contains("[Dave] (sound) BLOCK_NOTE_BLOCK_CHIME"), out);
        // The backup directory now points at an existing file, so the backup fails and the alert
        // plays the anvil sound.
        h.config("backup.directory", "config.yml");
        out = h.run("click Alice 31");
        assertTrue(out.contains("[Dave] [BraroNex] Backup failed")
            && out.contains("[Dave] (sound) BLOCK_ANVIL_LAND"), out);

        h.config("notifications.enabled", false);
        out = h.run("cmd Bob report Dave again");
        // With notifications off, the reporter still gets a confirmation, but staff get no report
        // alert.
        assertTrue(out.contains("sent to staff") && !out.contains("New report"), out);
        h.close();
    }

    @Test
    void metricsStartWithFourChartsAndNoError() throws Exception {
        System.setProperty("bstats.relocatecheck", "false"); // tests run bStats unrelocated
        try {
            Harness.write(dir, "config.yml", "debug: true\n");
            Harness h = new Harness(dir);
            // The lookup goes through the service to its metrics object and then to the base
            // object that holds the set of custom charts.
            Object metrics = field(field(h.plugin, "metricsService"), "metrics");
            Set<String> ids = new TreeSet<>();
            for (Object chart : (Set<?>) field(field(metrics, "metricsBase"), "customCharts")) {
                // The three-argument helper is used because chartId is declared on CustomChart,
                // and each chart is an instance of a subclass.
                ids.add((String) field(CustomChart.class, chart, "chartId"));
            }
            // The TreeSet sorts the ids, so the expected string does not depend on the order in
            // which charts were registered.
            assertEquals("[chat_filter, cross_server_sync, escalation, storage_dialect]", ids.toString());
            String log = String.join("\n", h.server.output());
            assertFalse(log.contains("bStats") || log.contains("WARN") || log.contains("SEVERE"), log);
            assertTrue(Files.readString(dir.resolve("plugins/bStats/config.yml")).contains("enabled: false"));
            h.close();
        } finally {
            System.clearProperty("bstats.relocatecheck");
        }
    }

    @Test
    void addonButtonTabsAndProviderInUse() {
        Harness h = new Harness(dir);
        List<String> got = new CopyOnWriteArrayList<>();
        // The button sits at position 34 and needs a permission that Bob never receives, so his
        // dashboard shows no emerald.
        h.plugin.api().registerDashboardButton(new DashboardButton() {
            public int slot() { return 34; }
            public String permission() { return "addon.button"; }
            public Button build(Player viewer) {
                return Button.of(ItemBuilder.of(Material.EMERALD).name("Addon").build(),
                    ctx -> ctx.player().sendMessage(Component.text("addon clicked")));
            }
        });
        // Six tabs are registered and only Tab 2 needs a permission. The rest have an empty
        // permission, which every inspecting viewer passes.
        for (int i = 1; i <= 6; i++) {
            String name = "Tab " + i;
            h.plugin.api().registerInspectorTab(new InspectorTab() {
                public String permission() { return name.equals("Tab 2") ? "addon.secret" : ""; }
                public Button build(Player viewer, UUID target) {
                    return Button.display(ItemBuilder.of(Material.PAPER).name(name).build());
                }
            });
        }
        // The provider is registered before notifications are turned off, and it still receives
        // the report, as the final assertion shows.
        h.plugin.api().registerNotificationProvider(n -> got.add(n.type() + " " + n.severity()));
        h.config("notifications.enabled", false);

        String out = h.run("join Alice", "op Alice", "join Bob", "perm Bob braronex.player.inspect",
            "cmd Alice braronex", "click Alice 34", "click Alice 10", "click Alice 11", "view Alice");
        assertTrue(out.contains("[Alice] addon clicked"), out);
        // Alice sees Tab 1 at 45 through Tab 4 at 48, so only four tab positions are shown and
        // Tabs 5 and 6 stay hidden.
        assertTrue(out.contains("45 PAPER x1 \"Tab 1\"") && out.contains("48 PAPER x1 \"Tab 4\"")
            && !out.contains("Tab 5") && !out.contains("Tab 6"), out);
        out = h.run("cmd Bob braronex", "view Bob", "click Bob 10", "click Bob 10", "view Bob",
            "cmd Bob report Alice x");
        assertFalse(out.contains("EMERALD") || out.contains("Tab 2") || out.contains("Tab 6"), out);
        // Bob lacks the permission for Tab 2, so the tabs after it move up one place and Tab 5
        // lands at 48. Tab 6 is still past the last position.
        assertTrue(out.contains("48 PAPER x1 \"Tab 5\""), out);
        assertFalse(out.contains("New report"), out);
        // Exactly one notification reached the provider: the report, with WARNING severity.
        assertEquals(List.of("report WARNING"), got);
        h.close();
    }

    @Test
    void syncHandlerGetsEventsOfItsCustomTypeId() throws Exception {
        // Sync only runs on a shared MariaDB, and this test identifies itself as addon-a, so rows
        // from addon-b count as coming from another server.
        Harness.mariaDb(dir, "addon-a");
        Harness h = new Harness(dir);
        List<String> got = new CopyOnWriteArrayList<>();
        h.plugin.syncService().register("addon_ping", e -> got.add(e.origin() + ":" + e.payload()));
        SyncDao dao = new SyncDao(h.plugin.databaseManager().database());
        String id = UUID.randomUUID().toString();
        // Both rows share a payload but have different types. Only the row with the registered
        // type id may reach the handler.
        dao.append("addon-b", "addon_ping", id);
        dao.append("addon-b", "addon_other", id);
        h.run("wait 3");
        assertEquals(List.of("addon-b:" + id), got);
        h.close();
    }

    private static Object field(Object owner, String name) throws Exception {
        return field(owner.getClass(), owner, name);
    }

    /**
     * getDeclaredField searches only the given class, not its superclasses, so callers have to
     * pass the class that declares the field.
     */
    private static Object field(Class<?> type, Object owner, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
