/*
 * Starts the plugin in a test harness and checks the main dashboard, the modules and settings
 * menus and the backup action, all through scripted join, permission, command and click steps
 * whose printed output is searched. Several checks also read the plugin's data folder directly, so
 * they see exactly what the menus saved to config.yml or wrote into the backup directory.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braronex.api.DashboardButton;
import com.braronex.gui.Button;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.bukkit.Material;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 3, 16, 17, 18: dashboard, modules, settings, backup. */
class DashboardTest {

    @TempDir
    Path dir;

    /**
     * Resolves a file inside the plugin's data folder under the temporary server directory.
     */
    private Path data(String file) {
        return dir.resolve("plugins/BraroNex/" + file);
    }

    /**
     * Rereads config.yml from disk on every call, so assertions see what was saved rather than
     * in-memory state.
     */
    private YamlConfiguration config() {
        return YamlConfiguration.loadConfiguration(data("config.yml").toFile());
    }

    @Test
    void dashboardShowsPermittedCardsConfiguredAndAddOnButtonsAndOpensMenus() throws Exception {
        // Overrides the reports card's slot, material, name and lore, and gives the logs card an
        // invalid material and a new name.
        Harness.write(dir, "gui.yml", "dashboard:\n  items:\n    reports: {slot: 22, material: PAPER, "
            + "name: '<gold>Tickets', lore: ['<gray>Queue']}\n    logs: {material: nope, name: Audit}\n");
        Harness h = new Harness(dir);
        // Add-on button at slot 34, shown only to viewers with addon.use; clicking it messages the
        // clicker.
        h.plugin.api().registerDashboardButton(new DashboardButton() {
            public int slot() { return 34; }
            public String permission() { return "addon.use"; }
            public Button build(Player viewer) {
                return Button.of(ItemBuilder.of(Material.EMERALD).name("Addon").build(),
                    ctx -> ctx.player().sendMessage(Text.mm("addon clicked")));
            }
        });
        String out = h.run("join Alice", "op Alice", "cmd Alice braronex", "view Alice");
        // Each entry is a slot and material and, where checked, the name and lore as the view
        // prints them; the logs card shows WRITABLE_BOOK despite its bad material but takes the
        // configured name.
        for (String card : List.of("10 PLAYER_HEAD x1 \"Players\" | Click to open", "12 IRON_AXE", "13 GOLD_INGOT",
                "14 BEACON", "15 WRITABLE_BOOK x1 \"Audit\"", "16 CLOCK", "22 PAPER x1 \"Tickets\" | Queue",
                "28 COMMAND_BLOCK", "29 REDSTONE_TORCH", "30 COMPARATOR", "34 EMERALD x1 \"Addon\"",
                "49 BARRIER x1 \"Close\"")) {
            assertTrue(out.contains("  " + card), card + "\n" + out);
        }
        assertFalse(out.contains("  11 BOOK"), out);
        assertTrue(h.run("click Alice 34").contains("[Alice] addon clicked"));

        // Bob may only view reports, so apart from the glass-pane filler just two items show, one
        // of them the Tickets card.
        out = h.run("join Bob", "perm Bob braronex.reports.view true", "cmd Bob braronex", "view Bob");
        assertTrue(out.contains("22 PAPER x1 \"Tickets\""), out);
        assertEquals(2, out.lines().filter(l -> l.matches("  \\d+ .*") && !l.contains("GLASS_PANE")).count(), out);
        // Granting addon.use is enough for the add-on button to appear when the dashboard is
        // opened again.
        assertTrue(h.run("perm Bob addon.use true", "cmd Bob braronex", "view Bob").contains("34 EMERALD"));

        // Pairs of a dashboard slot and the start of the title of the menu that clicking it must
        // open.
        String[] titles = {"10", "Players (", "22", "Reports", "12", "Punishments", "13", "Economy Monitor",
            "14", "Server Dashboard", "15", "Logs", "16", "Scheduler", "28", "Developer Tools", "29", "Modules",
            "30", "Settings"};
        for (int i = 0; i < titles.length; i += 2) {
            out = h.run("cmd Alice braronex", "click Alice " + titles[i], "view Alice");
            assertTrue(out.contains("(view) " + titles[i + 1]), out);
        }
        // Slot 49 closes the menu, leaving the player's own crafting view.
        assertTrue(h.run("cmd Alice braronex", "click Alice 49", "view Alice").contains("(view) Crafting"));
        h.close();
    }

    @Test
    void modulesToggleAndPersistAcrossRestartOnlyWithPermission() {
        Harness h = new Harness(dir);
        String out = h.run("join Alice", "op Alice", "cmd Alice braronex", "click Alice 29", "view Alice");
        // Eight modules start enabled, each drawn as lime dye, with economy at slot 13.
        assertEquals(8, out.lines().filter(l -> l.contains("LIME_DYE") && l.contains("State: enabled")).count(), out);
        assertTrue(out.contains("13 LIME_DYE x1 \"Economy\""), out);
        // A click toggles the module, turns its icon gray and saves modules.economy as false.
        out = h.run("click Alice 13", "view Alice");
        assertTrue(out.contains("[Alice] Disabled module 'economy'."), out);
        assertTrue(out.contains("13 GRAY_DYE x1 \"Economy\"") && out.contains("State: disabled"), out);
        assertFalse(config().getBoolean("modules.economy"));

        // Bob opens the menu while allowed and loses the permission before clicking, so the click
        // itself must be checked.
        h.run("join Bob", "perm Bob braronex.modules.manage true", "cmd Bob braronex", "click Bob 29",
            "perm Bob braronex.modules.manage false");
        out = h.run("click Bob 10", "view Bob");
        assertFalse(out.contains("abled module"), out);
        assertTrue(h.plugin.moduleManager().get("players").orElseThrow().isEnabled());
        assertTrue(config().getBoolean("modules.players"));

        // The saved state survives a restart: economy stays off, leaving seven of the eight
        // modules on.
        h.restart();
        assertFalse(h.plugin.moduleManager().get("economy").orElseThrow().isEnabled());
        assertEquals(7, h.plugin.moduleManager().all().stream().filter(m -> m.isEnabled()).count());
        out = h.run("join Alice", "op Alice", "cmd Alice braronex", "click Alice 29", "click Alice 13", "view Alice");
        assertTrue(out.contains("Enabled module 'economy'.") && out.contains("13 LIME_DYE"), out);
        assertTrue(config().getBoolean("modules.economy"));
        h.close();
    }

    @Test
    void settingsTogglesWriteConfigAndReloadRereadsFiles() throws Exception {
        Harness h = new Harness(dir);
        String out = h.run("join Alice", "op Alice", "cmd Alice braronex", "click Alice 30", "view Alice");
        // Slot 33 of the settings menu shows the database type and connection state.
        assertTrue(out.contains("33 PAPER x1 \"Database\" | Type: sqlite | Status: connected"), out);
        // As with modules, the permission is removed after opening, so slots 29 and 31 must
        // neither reload nor back up.
        out = h.run("join Bob", "perm Bob braronex.settings.edit", "cmd Bob braronex", "click Bob 30",
            "perm Bob braronex.settings.edit false", "click Bob 29", "click Bob 31");
        assertFalse(out.contains("reloaded") || out.contains("Backup"), out);
        // Five toggle clicks turn notifications, logging and economy off and show-ip and debug on.
        out = h.run("click Alice 10", "click Alice 11", "click Alice 12", "click Alice 13", "click Alice 14",
            "view Alice");
        assertTrue(out.contains("\"Notifications [OFF]\"") && out.contains("\"Show Player IPs [ON]\"")
            && out.contains("\"Debug Mode [ON]\""), out);
        YamlConfiguration c = config();
        assertFalse(c.getBoolean("notifications.enabled") || c.getBoolean("logging.enabled")
            || c.getBoolean("economy.enabled"));
        assertTrue(c.getBoolean("player.show-ip") && c.getBoolean("debug"));

        // Edits the data files on disk so the reload through slot 29 can be seen re-reading
        // messages, config, gui and database settings.
        Files.writeString(data("messages.yml"),
            Files.readString(data("messages.yml")).replace("Configuration reloaded.", "Reread it all."));
        c.set("chat-filter.enabled", true);
        c.set("escalation.ladder", List.of("WARN"));
        c.save(data("config.yml").toFile());
        Files.writeString(data("gui.yml"), "dashboard:\n  items:\n    settings: {slot: 31}\n");
        Files.writeString(data("database.yml"), "type: mariadb\n");
        out = h.run("click Alice 29", "view Alice");
        assertTrue(out.contains("[Alice] [BraroNex] Reread it all."), out);
        assertTrue(out.contains("Type: mariadb"), out);
        assertTrue(h.plugin.chatFilterService().isEnabled());
        assertEquals(1, h.plugin.escalationService().ladderSize());
        // Slot 49 here leads back to the dashboard, now built from the reloaded gui.yml with the
        // settings card at slot 31.
        assertTrue(h.run("click Alice 49", "view Alice").contains("31 COMPARATOR"));
        h.close();
    }

    @Test
    void backupZipsDataFolderWithoutBackupsAndNotifiesStaff() throws Exception {
        Harness h = new Harness(dir);
        // Backups go to an arch folder inside the data folder, which the archive must leave out of
        // itself.
        h.config("backup.directory", "arch");
        String out = h.run("join Alice", "op Alice", "join Bob", "perm Bob braronex.notify.receive true",
            "join Carl", "cmd Alice braronex", "click Alice 30", "click Alice 31");
        assertTrue(out.contains("[Alice] Backup started."), out);
        // A journal file exists before the second backup so the test can check that such files are
        // skipped.
        Files.writeString(data("braronex.db-journal"), "");
        out = h.run("click Alice 31");
        // Completion reaches the clicker and Bob, who holds the notify permission, but not Carl.
        assertTrue(out.contains("[Bob] [BraroNex] Backup complete") && out.contains("[Alice] [BraroNex] Backup"), out);
        assertFalse(out.contains("[Carl] [BraroNex]"), out);
        File[] zips = data("arch").toFile().listFiles((d, n) -> n.matches("braronex-backup-.*\\.zip"));
        assertTrue(zips != null && zips.length >= 1);
        List<String> names = new ArrayList<>();
        try (ZipFile zip = new ZipFile(zips[zips.length - 1])) {
            zip.stream().forEach(e -> names.add(e.getName()));
        }
        // Entry names are relative to the data folder, so the config files sit at the archive
        // root.
        assertTrue(names.containsAll(List.of("config.yml", "messages.yml", "braronex.db")), names.toString());
        assertTrue(names.stream().noneMatch(n -> n.startsWith("arch") || n.endsWith("-journal")), names.toString());

        // Pointing the directory at an existing file makes the backup fail, which is logged and
        // announced to staff.
        h.config("backup.directory", "gui.yml");
        out = h.run("click Alice 31");
        assertTrue(out.contains("WARNING Backup failed") && out.contains("[Bob] [BraroNex] Backup failed"), out);
        h.close();
    }
}
