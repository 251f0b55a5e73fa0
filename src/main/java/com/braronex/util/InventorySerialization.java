/*
 * Converts item arrays to Base64 text and back, using the ItemStack byte serialization API and
 * java.util.Base64.
 */
package com.braronex.util;

import java.util.Base64;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/** Helpers for converting {@link ItemStack} arrays to and from Base64 strings. */
public final class InventorySerialization {

    private InventorySerialization() {
    }

    public static @NotNull String toBase64(@NotNull ItemStack[] items) {
        byte[] bytes = ItemStack.serializeItemsAsBytes(items);
        return Base64.getEncoder().encodeToString(bytes);
    }

    public static @NotNull ItemStack[] fromBase64(@NotNull String base64) {
        // Blank input, whether empty or whitespace only, returns an empty array without decoding.
        // Other text that is not valid Base64 makes decode throw IllegalArgumentException.
        if (base64.isBlank()) {
            return new ItemStack[0];
        }
        byte[] bytes = Base64.getDecoder().decode(base64);
        return ItemStack.deserializeItemsFromBytes(bytes);
    }
}
