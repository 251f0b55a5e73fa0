// Stand-in for the Paper API (org.bukkit.command.PluginCommand): only the members BraroNex calls.
package org.bukkit.command;

import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A command declared in a plug-in's plugin.yml. */
public final class PluginCommand extends Command {
    private final Plugin owner;
    private CommandExecutor executor;
    private TabCompleter completer;

    public PluginCommand(@NotNull String name, @NotNull Plugin owner) {
        super(name);
        this.owner = owner;
    }

    /** Checks the permission, runs the executor, and sends the usage when it returns false. */
    @Override
    public boolean execute(@NotNull CommandSender sender, @NotNull String label, @NotNull String @NotNull [] args) {
        // A disabled owner gives false here, where Paper throws CommandException; and
        // setExecutor(null) leaves no executor, where Paper falls back to the owning plug-in.
        if (!owner.isEnabled() || executor == null) {
            return false;
        }
        if (getPermission() != null && !sender.hasPermission(getPermission())) {
            sender.sendMessage("You do not have permission.");
            return true;
        }
        boolean handled;
        try {
            handled = executor.onCommand(sender, this, label, args);
        } catch (Throwable t) {
            owner.getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + label + "'", t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return true;
        }
        if (!handled && !getUsage().isEmpty()) {
            for (String line : getUsage().replace("<command>", label).split("\n")) {
                sender.sendMessage(line);
            }
        }
        return handled;
    }

    public void setExecutor(@Nullable CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(@Nullable TabCompleter completer) {
        this.completer = completer;
    }

    public @Nullable TabCompleter getTabCompleter() {
        return completer;
    }
}
