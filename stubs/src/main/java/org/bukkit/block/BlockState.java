// Stand-in for the Paper API (org.bukkit.block.BlockState): only the members BraroNex calls.
package org.bukkit.block;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

/** The state of a block, e.g. a chest's. */
public interface BlockState {
    @NotNull Material getType();
}
