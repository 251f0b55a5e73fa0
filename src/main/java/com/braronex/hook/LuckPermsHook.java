/*
 * Looks up the LuckPerms API once at construction, through the services manager and only when a
 * plugin named LuckPerms is loaded, and keeps either the API or null. Every query goes through
 * user(), which returns null when LuckPerms is absent or the user is not held in its cache, so
 * prefix, primary group and weight all fall back to null instead of loading data.
 */
package com.braronex.hook;

import com.braronex.BraroNexPlugin;

import java.util.OptionalInt;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

import org.bukkit.plugin.RegisteredServiceProvider;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** LuckPerms bridge for prefixes, primary groups and group weights of loaded users. */
public final class LuckPermsHook {

    private final @Nullable LuckPerms luckPerms;

    LuckPermsHook(@NotNull BraroNexPlugin plugin) {
        LuckPerms found = null;
        // The services manager is asked only when a plugin named LuckPerms is present; without it,
        // or without a registration, the API stays null.
        if (plugin.getServer().getPluginManager().getPlugin("LuckPerms") != null) {
            RegisteredServiceProvider<LuckPerms> provider =
                    plugin.getServer().getServicesManager().getRegistration(LuckPerms.class);
            found = provider == null ? null : provider.getProvider();
        }
        this.luckPerms = found;
    }

    public boolean isAvailable() {
        return luckPerms != null;
    }

    public @Nullable String prefix(@NotNull UUID uuid) {
        User user = user(uuid);
        return user == null ? null : user.getCachedData().getMetaData().getPrefix();
    }

    public @Nullable String primaryGroup(@NotNull UUID uuid) {
        User user = user(uuid);
        return user == null ? null : user.getPrimaryGroup();
    }

    /** @return the weight of the user's primary group, or {@code null} when unknown. */
    public @Nullable Integer primaryGroupWeight(@NotNull UUID uuid) {
        String name = primaryGroup(uuid);
        // luckPerms is non-null here, because a non-null group name can only come from a user
        // found through it.
        Group group = name == null ? null : luckPerms.getGroupManager().getGroup(name);
        OptionalInt weight = group == null ? OptionalInt.empty() : group.getWeight();
        // Example: a primary group with weight 100 returns 100; a group without a weight, or no
        // group at all, returns null.
        return weight.isPresent() ? weight.getAsInt() : null;
    }

    private @Nullable User user(@NotNull UUID uuid) {
        // LuckPerms' getUser returns only users already loaded in memory, so offline players
        // usually give null.
        return luckPerms == null ? null : luckPerms.getUserManager().getUser(uuid);
    }
}
