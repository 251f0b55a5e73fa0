// Stand-in for the Paper API (org.bukkit.event.player.PlayerQuitEvent): only the members BraroNex calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player is leaving; the quit message is broadcast afterwards unless null. */
public class PlayerQuitEvent extends PlayerEvent {
    private Component quitMessage;

    public PlayerQuitEvent(@NotNull Player who, @Nullable Component quitMessage) {
        super(who, false);
        this.quitMessage = quitMessage;
    }

    public @Nullable Component quitMessage() {
        return quitMessage;
    }

    public void quitMessage(@Nullable Component quitMessage) {
        this.quitMessage = quitMessage;
    }
}
