// Stand-in for the Paper API (org.bukkit.OfflinePlayer): only the members BraroNex calls.
package org.bukkit;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player who may or may not be online. */
public interface OfflinePlayer {
    @Nullable String getName();

    @NotNull UUID getUniqueId();

    boolean isOnline();

    @Nullable Player getPlayer();

    boolean hasPlayedBefore();

    boolean isOp();
}
