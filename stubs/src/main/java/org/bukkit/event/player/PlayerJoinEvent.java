// Stand-in for the Paper API (org.bukkit.event.player.PlayerJoinEvent): only the members BraroNex calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player joined; the join message is broadcast afterwards unless null. */
public class PlayerJoinEvent extends PlayerEvent {
    private Component joinMessage;

    public PlayerJoinEvent(@NotNull Player playerJoined, @Nullable Component joinMessage) {
        super(playerJoined, false);
        this.joinMessage = joinMessage;
    }

    public @Nullable Component joinMessage() {
        return joinMessage;
    }

    public void joinMessage(@Nullable Component joinMessage) {
        this.joinMessage = joinMessage;
    }
}
