// Stand-in for the Paper API (org.bukkit.World): only the members BraroNex calls.
package org.bukkit;

import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** A world. */
public interface World {
    @NotNull String getName();

    @NotNull UUID getUID();

    @NotNull Chunk @NotNull [] getLoadedChunks();

    @NotNull List<Entity> getEntities();

    @NotNull List<Player> getPlayers();

    @NotNull Location getSpawnLocation();

    void save();
}
