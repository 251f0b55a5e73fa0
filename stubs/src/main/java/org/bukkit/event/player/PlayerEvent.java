// Stand-in for the Paper API (org.bukkit.event.player.PlayerEvent): only the members BraroNex calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/** An event about a player. */
public abstract class PlayerEvent extends Event {
    private final Player player;

    protected PlayerEvent(@NotNull Player who, boolean async) {
        super(async);
        this.player = who;
    }

    public final @NotNull Player getPlayer() {
        return player;
    }
}
