/*
 * Pages through recent economy transactions, optionally only those flagged suspicious. open()
 * shows the menu first and then asks the economy service for transactions. The service's callback
 * replaces the cache and calls refresh, so items() serves only the most recently loaded batch.
 * When the service is missing or disabled, redraw shows a notice and a back button instead of the
 * page.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.model.EconomyTransaction;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Recent economy transactions with suspicious-activity filtering. */
public final class EconomyMenu extends PaginatedMenu<EconomyTransaction> {

    /**
     * Flipped by the filter button and passed to each load, so a toggle followed by a reload swaps
     * the cache contents.
     */
    private boolean onlySuspicious;
    /**
     * Filled only by the load callback. It starts empty, so the first draw after open shows no
     * entries until the service answers.
     */
    private final List<EconomyTransaction> cache = new ArrayList<>();

    public EconomyMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Economy Monitor");
    }

    @Override
    public void open(@NotNull Player player) {
        super.open(player);
        load();
    }

    private void load() {
        // A missing or disabled service means no request is made. The cache stays empty, and
        // redraw shows the unavailable notice.
        if (plugin.economyService() == null || !plugin.economyService().isEnabled()) return;
        plugin.economyService().recent(onlySuspicious, 200, list -> {
            cache.clear();
            cache.addAll(list);
            refresh();
        });
    }

    @Override
    protected @NotNull List<EconomyTransaction> items() {
        // A copy is returned so paging works on a fixed list even if a later load clears and
        // refills the cache.
        return List.copyOf(cache);
    }

    @Override
    protected @NotNull Button renderItem(@NotNull EconomyTransaction tx) {
        Material material = switch (tx.type()) {
            case DEPOSIT -> Material.EMERALD;
            case WITHDRAW -> Material.REDSTONE;
            case TRANSFER -> Material.GOLD_INGOT;
        };
        // Uses Vault's formatter when Vault is available; otherwise formats to two decimals, so
        // 12.5 becomes "12.50".
        String amount = plugin.hookManager().vault().isAvailable()
            ? plugin.hookManager().vault().format(tx.amount())
            : String.format("%.2f", tx.amount());
        ItemStack icon = ItemBuilder.of(material)
            .name((tx.suspicious() ? "<red>⚠ " : "<white>") + tx.playerName())
            .lore("<gray>Type: <white>" + tx.type(),
                "<gray>Amount: <yellow>" + amount,
                "<gray>Balance: <white>" + String.format("%.2f", tx.balance()),
                "<gray>Source: <white>" + (tx.source() == null ? "unknown" : tx.source()),
                "<gray>When: <white>" + TimeUtil.formatSince(tx.timestamp()))
            .glow(tx.suspicious())
            .build();
        return Button.display(icon);
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        if (plugin.economyService() == null || !plugin.economyService().isEnabled()) {
            border(Material.GRAY_STAINED_GLASS_PANE);
            set(22, Button.display(ItemBuilder.of(Material.BARRIER)
                .name("<red>Economy unavailable")
                .lore("<gray>Vault is not installed.", "<gray>Economy monitoring is disabled.")
                .build()));
            set(49, Button.of(ItemBuilder.of(Material.ARROW).name("<red>Back").build(),
                ctx -> new DashboardMenu(plugin).open(ctx.player())));
            // Returning here skips super.redraw, so no page entries, paging controls or filter
            // button are drawn.
            return;
        }
        super.redraw(viewer);

        set(52, Button.of(ItemBuilder.of(Material.REDSTONE_TORCH)
            .name("<aqua>Filter: " + (onlySuspicious ? "<red>Suspicious only" : "<white>All"))
            .lore("<dark_gray>Click to toggle").build(), ctx -> {
            // The flag flips first and the reload uses the new value. The button label changes
            // only when the callback's refresh redraws.
            onlySuspicious = !onlySuspicious;
            load();
        }));
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DashboardMenu(plugin).open(viewer);
    }
}
