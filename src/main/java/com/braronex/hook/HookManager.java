/*
 * Creates the Vault, LuckPerms and PlaceholderAPI hooks once in its constructor and returns those
 * same instances afterwards. Callers check availability on the hook itself, as the plugin does
 * with placeholderApi().isAvailable() before registering its expansion.
 */
package com.braronex.hook;

import com.braronex.BraroNexPlugin;

import org.jetbrains.annotations.NotNull;

/**
 * Holds the optional integrations, each resolved once at startup.
 */
public final class HookManager {

    private final VaultHook vault;
    private final LuckPermsHook luckPerms;
    private final PlaceholderApiHook placeholderApi;

    public HookManager(@NotNull BraroNexPlugin plugin) {
        this.vault = new VaultHook(plugin);
        this.luckPerms = new LuckPermsHook(plugin);
        this.placeholderApi = new PlaceholderApiHook(plugin);
    }

    public @NotNull VaultHook vault() {
        return vault;
    }

    public @NotNull LuckPermsHook luckPerms() {
        return luckPerms;
    }

    public @NotNull PlaceholderApiHook placeholderApi() {
        return placeholderApi;
    }
}
