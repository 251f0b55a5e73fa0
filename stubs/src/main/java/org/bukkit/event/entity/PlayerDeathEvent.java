// Stand-in for the Paper API (org.bukkit.event.entity.PlayerDeathEvent): only the members BraroNex calls.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A player died. */
public class PlayerDeathEvent extends Event {
    private final Player player;
    private Component deathMessage;

    public PlayerDeathEvent(@NotNull Player player, @Nullable Component deathMessage) {
        this.player = player;
        this.deathMessage = deathMessage;
    }

    public @NotNull Player getEntity() {
        return player;
    }

    public @Nullable Component deathMessage() {
        return deathMessage;
    }

    public void deathMessage(@Nullable Component deathMessage) {
        this.deathMessage = deathMessage;
    }

    /** The death message as legacy text. */
    @Deprecated
    public @Nullable String getDeathMessage() {
        return deathMessage == null ? null : LegacyComponentSerializer.legacySection().serialize(deathMessage);
    }
}
