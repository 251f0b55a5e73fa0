// Stand-in for the Paper API (org.bukkit.entity.LivingEntity): only the members BraroNex calls.
package org.bukkit.entity;

import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.potion.PotionEffectType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** An entity with health, attributes and potion effects. */
public interface LivingEntity extends Entity {
    double getHealth();

    void setHealth(double health);

    @Nullable AttributeInstance getAttribute(@NotNull Attribute attribute);

    void removePotionEffect(@NotNull PotionEffectType type);
}
