// Stand-in for the Paper API (org.bukkit.potion.PotionEffectType): only the members BraroNex calls.
package org.bukkit.potion;

import org.jetbrains.annotations.NotNull;

/** A kind of potion effect. */
public final class PotionEffectType {
    public static final PotionEffectType INVISIBILITY = new PotionEffectType("invisibility");

    private final String key;

    private PotionEffectType(@NotNull String key) {
        this.key = key;
    }

    @Override
    public String toString() {
        return "minecraft:" + key;
    }
}
