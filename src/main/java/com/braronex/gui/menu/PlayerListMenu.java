/*
 * Lists online players as clickable heads sorted by name for the paginated base to page through,
 * and back leads to the dashboard. items feeds both the pages and the count in the title, so the
 * vanish filter applies to both. Clicking a head plays a sound and opens the inspector for that
 * player's UUID.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.util.Comparator;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Paginated list of every online player. Clicking a head opens the
 * {@link PlayerInspectorMenu}; the list refreshes itself so it never goes stale.
 */
public final class PlayerListMenu extends PaginatedMenu<Player> {

    public PlayerListMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Players <gray>(" + items().size() + ")");
    }

    @Override
    protected int refreshIntervalTicks() {
        // 40 ticks is two seconds at the normal tick rate.
        return 40;
    }

    @Override
    protected @NotNull List<Player> items() {
        // Vanished players are kept only when there is no viewer yet or the viewer holds the
        // vanish permission; the cast turns the wildcard element type of getOnlinePlayers into
        // Player so toList yields List<Player>.
        return plugin.getServer().getOnlinePlayers().stream()
                .filter(p -> !plugin.stateService().isVanished(p.getUniqueId())
                        || viewer() == null || viewer().hasPermission("braronex.player.vanish"))
                .sorted(Comparator.comparing(Player::getName, String.CASE_INSENSITIVE_ORDER))
                .map(p -> (Player) p)
                .toList();
    }

    @Override
    protected @NotNull Button renderItem(@NotNull Player target) {
        boolean frozen = plugin.freezeService().isFrozen(target.getUniqueId());
        boolean vanished = plugin.stateService().isVanished(target.getUniqueId());
        // Health is cast to int, which truncates, so 19.6 shows as 19; the maximum is shown as a
        // fixed 20.
        ItemStack icon = ItemBuilder.of(Material.PLAYER_HEAD)
                .skullOwner(target.getUniqueId(), target.getName())
                .name("<white>" + target.getName() + (frozen ? " <aqua>❄" : "")
                        + (vanished ? " <gray>(vanished)" : ""))
                .lore(
                        "<gray>Health: <red>" + (int) target.getHealth() + " <dark_gray>/ 20",
                        "<gray>Gamemode: <white>" + capitalise(target.getGameMode().name()),
                        "<gray>World: <white>" + target.getWorld().getName(),
                        "<gray>Ping: <white>" + target.getPing() + "ms",
                        "",
                        "<yellow>Click to inspect"
                ).build();
        return Button.of(icon, ctx -> {
            plugin.messageService().sound(ctx.player(), "UI_BUTTON_CLICK", 0.5f, 1.2f);
            // Only the UUID is passed, so the inspector looks the player up again on its own.
            new PlayerInspectorMenu(plugin, target.getUniqueId()).open(ctx.player());
        });
    }

    private static String capitalise(@NotNull String input) {
        return input.charAt(0) + input.substring(1).toLowerCase();
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DashboardMenu(plugin).open(viewer);
    }
}
