// Stand-in for the Paper API (org.bukkit.entity.Entity): only the members BraroNex calls.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.persistence.PersistentDataContainer;
import org.jetbrains.annotations.NotNull;

/** An entity in a world. */
public interface Entity {
    @NotNull UUID getUniqueId();

    @NotNull String getName();

    @NotNull Location getLocation();

    @NotNull World getWorld();

    boolean teleport(@NotNull Location location);

    boolean teleport(@NotNull Entity destination);

    int getFireTicks();

    void setFireTicks(int ticks);

    @NotNull PersistentDataContainer getPersistentDataContainer();
}
