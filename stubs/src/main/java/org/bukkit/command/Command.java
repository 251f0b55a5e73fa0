// Stand-in for the Paper API (org.bukkit.command.Command): only the members BraroNex calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A command with its name, aliases, usage and permission. */
public abstract class Command {
    private final String name;
    private List<String> aliases = new ArrayList<>();
    /**
     * Empty by default here, where Paper starts with "/" plus the name, so PluginCommand sends no
     * usage.
     */
    private String usage = "";
    private String permission;

    protected Command(@NotNull String name) {
        this.name = name;
    }

    /** Runs the command; true when it was handled. */
    public abstract boolean execute(@NotNull CommandSender sender, @NotNull String label,
                                    @NotNull String @NotNull [] args);

    public @NotNull String getName() {
        return name;
    }

    public @NotNull List<String> getAliases() {
        return aliases;
    }

    public @NotNull Command setAliases(@NotNull List<String> aliases) {
        this.aliases = new ArrayList<>(aliases);
        return this;
    }

    public @NotNull String getUsage() {
        return usage;
    }

    public @NotNull Command setUsage(@NotNull String usage) {
        this.usage = usage;
        return this;
    }

    public @Nullable String getPermission() {
        return permission;
    }

    public void setPermission(@Nullable String permission) {
        this.permission = permission;
    }
}
