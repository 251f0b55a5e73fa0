/*
 * Opens a new DashboardMenu for a player who runs /braronex, while console and other non-player
 * senders get the general.players-only message. Arguments are ignored, and returning true keeps
 * Bukkit from printing the command's usage line.
 */
package com.braronex.command;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.menu.DashboardMenu;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** {@code /braronex}: opens the staff dashboard. */
public final class BraroNexCommand implements CommandExecutor {

    private final BraroNexPlugin plugin;

    public BraroNexCommand(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                             @NotNull String[] args) {
        if (sender instanceof Player player) {
            // A fresh menu object is built on each invocation, so no menu state is shared between
            // runs or viewers.
            new DashboardMenu(plugin).open(player);
        } else {
            plugin.messageService().send(sender, "general.players-only");
        }
        return true;
    }
}
