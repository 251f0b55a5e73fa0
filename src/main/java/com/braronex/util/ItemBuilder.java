/*
 * Builds a menu ItemStack by creating the stack and its meta up front, letting chained calls
 * change only the meta, and writing the meta back onto the stack in build.
 */
package com.braronex.util;

import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;

/** Fluent builder for menu icons; names and lore are MiniMessage. */
public final class ItemBuilder {

    private final ItemStack item;
    private final ItemMeta meta;

    private ItemBuilder(@NotNull Material material) {
        this.item = new ItemStack(material);
        // Builder changes land on this meta alone, and the stack receives them only in build.
        this.meta = item.getItemMeta();
    }

    public static @NotNull ItemBuilder of(@NotNull Material material) {
        return new ItemBuilder(material);
    }

    public @NotNull ItemBuilder name(@NotNull String name) {
        meta.displayName(Text.item(name));
        return this;
    }

    public @NotNull ItemBuilder lore(@NotNull String... lines) {
        return lore(List.of(lines));
    }

    public @NotNull ItemBuilder lore(@NotNull List<String> lines) {
        meta.lore(Text.itemLore(lines));
        return this;
    }

    public @NotNull ItemBuilder glow(boolean glow) {
        // TRUE forces the glint, while null clears the override rather than hiding a glint.
        meta.setEnchantmentGlintOverride(glow ? Boolean.TRUE : null);
        return this;
    }

    /** Shows the given player's head on a player-head item. */
    public @NotNull ItemBuilder skullOwner(@NotNull UUID owner, @NotNull String name) {
        // Items whose meta is not SkullMeta ignore this call.
        if (meta instanceof SkullMeta skull) {
            skull.setOwningPlayer(Bukkit.getOfflinePlayer(owner));
        }
        return this;
    }

    public @NotNull ItemStack build() {
        // Each call writes the meta again and returns the same stack object.
        item.setItemMeta(meta);
        return item;
    }
}
