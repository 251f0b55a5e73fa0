/*
 * Builds the top-level staff dashboard in a six-row menu. Each redraw fills the background, then
 * places one card per feature area the viewer has permission for, then any buttons registered
 * through the plugin API, and finally a close button in slot 49. Card slots and icons come from
 * the GUI config, with the defaults given here. Clicking a card plays a click sound and opens a
 * fresh instance of the target menu for the clicking player.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.api.DashboardButton;
import com.braronex.gui.Button;
import com.braronex.gui.GuiConfig;
import com.braronex.gui.Menu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.util.List;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Main dashboard: cards for every feature, gated by permissions. */
public final class DashboardMenu extends Menu {

    public DashboardMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin, 6);
    }

    @Override
    protected @NotNull Component title() {
        // Read from the gui config key "dashboard.title" on every call, with the built-in
        // MiniMessage string used when the key is missing.
        return Text.mm(plugin.configManager().gui().getString(
            "dashboard.title", "<dark_gray>BraroNex <gray>Dashboard"));
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        fill(Material.BLACK_STAINED_GLASS_PANE);
        // One GuiConfig is created per redraw and shared by every category call below.
        GuiConfig gui = new GuiConfig(plugin);

        // Default slots 10 to 16 form one row of seven cards, and slots 28 to 30 start a lower
        // row. A viewer without a card's permission just sees the background pane in that slot.
        category(viewer, gui, "players", 10, Material.PLAYER_HEAD,
            "<aqua>Players", "braronex.player.inspect",
            p -> new PlayerListMenu(plugin).open(p));
        category(viewer, gui, "reports", 11, Material.BOOK,
            "<gold>Reports", "braronex.reports.view",
            p -> new ReportsMenu(plugin).open(p));
        category(viewer, gui, "punishments", 12, Material.IRON_AXE,
            "<red>Punishments", "braronex.punishments.view",
            p -> new PunishmentsMenu(plugin).open(p));
        category(viewer, gui, "economy", 13, Material.GOLD_INGOT,
            "<yellow>Economy", "braronex.economy.view",
            p -> new EconomyMenu(plugin).open(p));
        category(viewer, gui, "server", 14, Material.BEACON,
            "<green>Server", "braronex.server.view",
            p -> new ServerMenu(plugin).open(p));
        category(viewer, gui, "logs", 15, Material.WRITABLE_BOOK,
            "<white>Logs", "braronex.logs.view",
            p -> new LogsMenu(plugin).open(p));
        category(viewer, gui, "scheduler", 16, Material.CLOCK,
            "<light_purple>Scheduler", "braronex.scheduler.manage",
            p -> new SchedulerMenu(plugin).open(p));

        category(viewer, gui, "developer", 28, Material.COMMAND_BLOCK,
            "<dark_aqua>Developer Tools", "braronex.developer.view",
            p -> new DeveloperMenu(plugin).open(p));
        category(viewer, gui, "modules", 29, Material.REDSTONE_TORCH,
            "<blue>Modules", "braronex.modules.manage",
            p -> new ModulesMenu(plugin).open(p));
        category(viewer, gui, "settings", 30, Material.COMPARATOR,
            "<gray>Settings", "braronex.settings.edit",
            p -> new SettingsMenu(plugin).open(p));

        // Additional dashboard buttons registered through the API.
        for (DashboardButton button : plugin.api().dashboardButtons()) {
            // An empty permission string shows the button to everyone; otherwise the viewer must
            // hold that permission. These buttons are set after the built-in cards, so one whose
            // slot matches a card is placed last.
            if (!button.permission().isEmpty() && !viewer.hasPermission(button.permission())) continue;
            set(button.slot(), button.build(viewer));
        }

        set(49, Button.of(ItemBuilder.of(Material.BARRIER).name("<red>Close").build(),
            ctx -> ctx.player().closeInventory()));
    }

    /**
     * Places one permission-gated card. The config section "dashboard.items.<id>" may override the
     * slot and icon. For example, id "logs" reads "dashboard.items.logs" and falls back to slot 15
     * and WRITABLE_BOOK.
     */
    private void category(@NotNull Player viewer, @NotNull GuiConfig gui, @NotNull String id,
                          int defaultSlot, @NotNull Material defaultMaterial, @NotNull String defaultName,
                          @NotNull String permission, @NotNull Consumer<Player> action) {
        if (!viewer.hasPermission(permission)) return;
        int slot = gui.slot("dashboard.items." + id, defaultSlot);
        ItemStack icon = gui.icon("dashboard.items." + id, defaultMaterial, defaultName,
            List.of("<dark_gray>Click to open"));
        set(slot, Button.of(icon, ctx -> {
            plugin.messageService().sound(ctx.player(), "UI_BUTTON_CLICK", 0.5f, 1.4f);
            // The action receives the player from the click context, not the viewer captured at
            // redraw time.
            action.accept(ctx.player());
        }));
    }
}
