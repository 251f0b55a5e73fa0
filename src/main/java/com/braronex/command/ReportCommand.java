/*
 * Handles /report by checking the argument count, resolving the target by exact name among online
 * players, making sure the report service exists, then submitting the joined reason and confirming
 * to the sender. Every path returns true, so each failure is explained through a messages.yml key
 * rather than Bukkit's usage line.
 */
package com.braronex.command;

import com.braronex.BraroNexPlugin;

import java.util.Arrays;
import java.util.UUID;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** {@code /report <player> <reason...>}: files a report against an online player. */
public final class ReportCommand implements CommandExecutor {

    private final BraroNexPlugin plugin;

    public ReportCommand(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                             @NotNull String[] args) {
        if (args.length < 2) {
            plugin.messageService().send(sender, "reports.usage");
            return true;
        }
        // getPlayerExact only matches the full name of an online player, so offline players cannot
        // be reported.
        Player target = plugin.getServer().getPlayerExact(args[0]);
        if (target == null) {
            plugin.messageService().send(sender, "reports.unknown-player", "target", args[0]);
            return true;
        }
        // Null when the database did not initialise at startup.
        if (plugin.reportService() == null) {
            plugin.messageService().send(sender, "general.database-unavailable");
            return true;
        }
        // Non-player senders get a fixed id built from two zero longs instead of a player UUID;
        // their name is still passed as the reporter name.
        UUID reporter = sender instanceof Player player ? player.getUniqueId() : new UUID(0, 0);
        // Example: /report Steve spamming in chat gives args [Steve, spamming, in, chat] and the
        // reason "spamming in chat".
        String reason = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
        plugin.reportService().submit(reporter, sender.getName(), target.getUniqueId(), target.getName(), reason);
        plugin.messageService().send(sender, "reports.submitted", "target", target.getName());
        return true;
    }
}
