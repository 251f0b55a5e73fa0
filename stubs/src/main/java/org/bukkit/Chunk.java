// Stand-in for the Paper API (org.bukkit.Chunk): only the members BraroNex calls.
package org.bukkit;

import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;
import org.jetbrains.annotations.NotNull;

/** A loaded chunk of a world. */
public interface Chunk {
    @NotNull World getWorld();

    @NotNull Entity @NotNull [] getEntities();

    @NotNull BlockState @NotNull [] getTileEntities();
}
