// Stand-in for the Paper API (org.bukkit.event.player.AsyncPlayerPreLoginEvent): only the members BraroNex calls.
package org.bukkit.event.player;

import java.net.InetAddress;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

/** A player is logging in (fired off the main thread); a listener may refuse the login. */
public class AsyncPlayerPreLoginEvent extends Event {
    private final String name;
    private final InetAddress address;
    private final UUID uniqueId;
    private Result result = Result.ALLOWED;
    private Component kickMessage = Component.empty();

    public AsyncPlayerPreLoginEvent(@NotNull String name, @NotNull InetAddress ipAddress, @NotNull UUID uniqueId) {
        super(true);
        this.name = name;
        this.address = ipAddress;
        this.uniqueId = uniqueId;
    }

    public @NotNull String getName() {
        return name;
    }

    public @NotNull InetAddress getAddress() {
        return address;
    }

    public @NotNull UUID getUniqueId() {
        return uniqueId;
    }

    public @NotNull Result getLoginResult() {
        return result;
    }

    public @NotNull Component kickMessage() {
        return kickMessage;
    }

    public void disallow(@NotNull Result result, @NotNull Component message) {
        this.result = result;
        this.kickMessage = message;
    }

    /** The outcome of a login. */
    public enum Result {
        ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER
    }
}
