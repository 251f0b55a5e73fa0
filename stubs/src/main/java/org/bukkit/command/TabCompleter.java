// Stand-in for the Paper API (org.bukkit.command.TabCompleter): only the members BraroNex calls.
package org.bukkit.command;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Completes a command's arguments. */
public interface TabCompleter {
    @Nullable List<String> onTabComplete(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label,
                                         @NotNull String @NotNull [] args);
}
