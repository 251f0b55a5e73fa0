/*
 * Pages through every registered module with one card each showing its state, and toggles a module
 * on click. items() copies the manager's collection on each call, so a toggle followed by
 * refresh() redraws every card from current module state.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Lists modules and toggles them on click. */
public final class ModulesMenu extends PaginatedMenu<com.braronex.module.Module> {

    public ModulesMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Modules");
    }

    @Override
    protected @NotNull List<com.braronex.module.Module> items() {
        return List.copyOf(plugin.moduleManager().all());
    }

    @Override
    protected @NotNull Button renderItem(@NotNull com.braronex.module.Module module) {
        boolean enabled = module.isEnabled();
        ItemStack icon = ItemBuilder.of(enabled ? Material.LIME_DYE : Material.GRAY_DYE)
            .name((enabled ? "<green>" : "<red>") + module.displayName())
            .lore("<gray>" + module.description(),
                "<gray>Id: <dark_gray>" + module.id(),
                "<gray>State: " + (enabled ? "<green>enabled" : "<red>disabled"),
                "",
                "<yellow>Click to toggle")
            .glow(enabled)
            .build();
        return Button.of(icon, ctx -> {
            // The click re-checks braronex.modules.manage. Without that permission the click does
            // nothing and sends no message.
            if (!ctx.player().hasPermission("braronex.modules.manage")) return;
            // toggle returns the module's state after the change, and that value picks the
            // message: true gives "Enabled".
            boolean now = plugin.moduleManager().toggle(module.id());
            plugin.messageService().raw(ctx.player(),
                (now ? "<green>Enabled " : "<yellow>Disabled ") + "module '" + module.id() + "'.");
            // Redraws so the clicked card's dye, name colour and glow match the new state.
            refresh();
        });
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DashboardMenu(plugin).open(viewer);
    }
}
