package com.braronex.config;

import com.braronex.BraroNexPlugin;
import com.braronex.util.Text;

import org.bukkit.Sound;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Sends the MiniMessage texts of {@code messages.yml} and plays feedback sounds.
 */
public final class MessageService {

    private final BraroNexPlugin plugin;

    public MessageService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Sends a prefixed message, replacing each {@code <key>} with its value.
     *
     * @param sender the receiver.
     * @param key    the messages.yml key.
     * @param pairs  placeholder names and values, alternating.
     */
    public void send(@NotNull CommandSender sender, @NotNull String key, @NotNull String... pairs) {
        String message = raw(key);
        // Names and values alternate, and a trailing unpaired name is ignored. For example,
        // ("target", "Steve") turns <target> into Steve.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            // Values are substituted as plain text before parsing, so any MiniMessage tags inside
            // a value are parsed too.
            message = message.replace("<" + pairs[i] + ">", pairs[i + 1]);
        }
        // The prefix is joined before parsing, so it and the message are parsed as one MiniMessage
        // string.
        sender.sendMessage(Text.mm(prefix() + message));
    }

    /** Sends a MiniMessage string as it is. */
    public void raw(@NotNull CommandSender sender, @NotNull String miniMessage) {
        sender.sendMessage(Text.mm(miniMessage));
    }

    /** @return the unparsed message for a key, or the key itself when missing. */
    public @NotNull String raw(@NotNull String key) {
        // A missing key returns the key itself, so a typo shows the key text in chat.
        return plugin.configManager().messages().getString(key, key);
    }

    public @NotNull String prefix() {
        return plugin.configManager().messages().getString("prefix", "");
    }

    /** Plays a sound by its Bukkit name; unknown names are ignored. */
    public void sound(@NotNull Player player, @NotNull String name, float volume, float pitch) {
        try {
            // The name must match a Sound constant exactly, e.g. ENTITY_EXPERIENCE_ORB_PICKUP. Any
            // other name throws IllegalArgumentException.
            player.playSound(player.getLocation(), Sound.valueOf(name), volume, pitch);
        } catch (IllegalArgumentException ex) {
            plugin.debug("Unknown sound '" + name + "'.");
        }
    }
}
