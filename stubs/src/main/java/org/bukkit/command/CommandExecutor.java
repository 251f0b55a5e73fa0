// Stand-in for the Paper API (org.bukkit.command.CommandExecutor): only the members BraroNex calls.
package org.bukkit.command;

import org.jetbrains.annotations.NotNull;

/** Runs a command. */
public interface CommandExecutor {
    boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                      @NotNull String @NotNull [] args);
}
