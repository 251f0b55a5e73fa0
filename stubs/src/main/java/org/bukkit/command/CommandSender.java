// Stand-in for the Paper API (org.bukkit.command.CommandSender): only the members BraroNex calls.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

import org.bukkit.permissions.Permissible;
import org.jetbrains.annotations.NotNull;

/** Whoever runs a command: a player or the console. */
public interface CommandSender extends Audience, Permissible {
    void sendMessage(@NotNull String message);

    @NotNull String getName();
}
