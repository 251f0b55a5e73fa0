// Stand-in for the Paper API (org.bukkit.Material): only the members BraroNex calls.
package org.bukkit;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Item and block types (only the ones the project names). */
public enum Material {
    AIR, ARROW, BARRIER, BEACON, BEDROCK, BELL, BLACK_STAINED_GLASS_PANE, BOOK, BRICKS, CHEST, CHEST_MINECART,
    CLOCK, COMMAND_BLOCK, COMPARATOR, COOKED_BEEF, DIAMOND, DIRT, EMERALD, ENDER_CHEST, ENDER_EYE, ENDER_PEARL,
    GOLDEN_APPLE, GOLD_INGOT, GOLD_NUGGET, GRASS_BLOCK, GRAY_DYE, GRAY_SHULKER_BOX, GRAY_STAINED_GLASS_PANE, HOPPER,
    IRON_AXE, IRON_DOOR, IRON_HELMET, LAVA_BUCKET, LECTERN, LIME_DYE, NAME_TAG, NETHER_STAR, PACKED_ICE, PAPER,
    PLAYER_HEAD, REDSTONE, REDSTONE_TORCH, REPEATER, SHIELD, SKELETON_SKULL, STONE, TOTEM_OF_UNDYING, WRITABLE_BOOK,
    YELLOW_BANNER, ZOMBIE_HEAD;

    /** Finds a material by name ({@code minecraft:} prefix and case ignored), or null. */
    public static @Nullable Material matchMaterial(@NotNull String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("[\\s-]+", "_");
        try {
            // Any material not listed above gives null here, though Paper would find it.
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
