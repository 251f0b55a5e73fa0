// Stand-in for the Paper API (org.bukkit.event.entity.EntityDamageEvent): only the members BraroNex calls.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/** An entity is about to take damage. */
public class EntityDamageEvent extends Event implements Cancellable {
    private final Entity entity;
    private final double damage;
    private boolean cancelled;

    public EntityDamageEvent(@NotNull Entity damagee, double damage) {
        this.entity = damagee;
        this.damage = damage;
    }

    public @NotNull Entity getEntity() {
        return entity;
    }

    public double getDamage() {
        return damage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
