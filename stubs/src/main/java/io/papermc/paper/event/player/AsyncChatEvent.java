// Stand-in for the Paper API (io.papermc.paper.event.player.AsyncChatEvent): only the members BraroNex calls.
package io.papermc.paper.event.player;

import java.util.Set;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

/** A player chats (fired off the main thread); unless cancelled, each viewer gets {@code <name> message}. */
public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Set<Audience> viewers;
    private Component message;
    private boolean cancelled;

    /**
     * Always asynchronous and without a renderer, unlike Paper's constructor, which takes both as
     * arguments.
     */
    public AsyncChatEvent(@NotNull Player player, @NotNull Set<Audience> viewers, @NotNull Component message) {
        super(player, true);
        this.viewers = viewers;
        this.message = message;
    }

    public @NotNull Component message() {
        return message;
    }

    public void message(@NotNull Component message) {
        this.message = message;
    }

    public @NotNull Set<Audience> viewers() {
        return viewers;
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
