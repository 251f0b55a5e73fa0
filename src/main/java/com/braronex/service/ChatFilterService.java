/*
 * Decides whether a chat message may pass and reacts to those that may not. evaluate() checks in
 * order: the regex blocklist, a repeat of the player's last message, then a sliding-window message
 * count, keeping per-player state in history. A non-ALLOW result can be passed to onViolation(),
 * which counts strikes, notifies the player and may hand off to the escalation service. reload()
 * rebuilds every setting from the main config and also runs from the constructor, while clear()
 * drops one player's state.
 */
package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.util.Text;

import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Chat controls: configurable regex blocklist, per-player rate limiting, duplicate suppression and
 * violation tracking with optional escalation. Blocklist patterns are matched against the raw message.
 */
public final class ChatFilterService {
    public enum Result { ALLOW, RATE_LIMITED, DUPLICATE, BLOCKED }

    /**
     * Per-player state: send times still inside the rate window, plus the normalised text and time
     * of the last message seen, whether it was allowed or rate-limited.
     */
    private record Recent(Deque<Long> timestamps, String lastMessage, long lastMessageAt) { }

    private final BraroNexPlugin plugin;
    private final Map<UUID, Recent> history = new ConcurrentHashMap<>();
    private final Map<UUID, Integer> violations = new ConcurrentHashMap<>();

    private final List<Pattern> blockedPatterns = new CopyOnWriteArrayList<>();
    // volatile so values set by reload() are visible to threads calling evaluate().
    private volatile boolean enabled;
    private volatile int maxPerWindow;
    private volatile long windowMillis;
    private volatile long duplicateWindowMillis;

    public ChatFilterService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        FileConfiguration config = plugin.configManager().main();
        this.enabled = config.getBoolean("chat-filter.enabled", false);
        // Values are clamped: max-messages below 1 becomes 1, a window under one second becomes
        // 1000 ms, and a negative duplicate window becomes 0, which turns duplicate checks off.
        this.maxPerWindow = Math.max(1, config.getInt("chat-filter.rate.max-messages", 5));
        this.windowMillis = Math.max(1000L, config.getLong("chat-filter.rate.window-seconds", 5L) * 1000L);
        this.duplicateWindowMillis = Math.max(0L, config.getLong("chat-filter.duplicate-window-seconds", 10L) * 1000L);
        // Cleared before recompiling so a reload replaces the list. An invalid pattern is logged
        // and skipped without stopping the others.
        blockedPatterns.clear();
        for (String raw : config.getStringList("chat-filter.blocked-patterns")) {
            try {
                blockedPatterns.add(Pattern.compile(raw, Pattern.CASE_INSENSITIVE));
            } catch (PatternSyntaxException ex) {
                plugin.getLogger().warning("Invalid chat-filter pattern '" + raw + "': " + ex.getMessage());
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public @NotNull Result evaluate(@NotNull Player player, @NotNull String message) {
        if (!enabled || player.hasPermission("braronex.chat.bypass")) return Result.ALLOW;

        long now = System.currentTimeMillis();
        // Trimmed and lower-cased so duplicate checks ignore case and surrounding spaces, while
        // the blocklist below still sees the raw text.
        String normalised = message.trim().toLowerCase(Locale.ROOT);

        for (Pattern pattern : blockedPatterns) {
            if (pattern.matcher(message).find()) return Result.BLOCKED;
        }

        Recent recent = history.get(player.getUniqueId());
        if (recent != null && duplicateWindowMillis > 0
                && normalised.equals(recent.lastMessage()) && now - recent.lastMessageAt() <= duplicateWindowMillis) {
            return Result.DUPLICATE;
        }

        // Sliding window: stamps older than windowMillis are dropped, and the message is rejected
        // if maxPerWindow remain. With 5 per 5000 ms and sends at 0, 1000, 2000, 3000 and 4000, a
        // send at 4500 is RATE_LIMITED and not stamped. At 5500 the stamp at 0 is dropped, four
        // remain, and the send is allowed.
        Deque<Long> stamps = recent == null ? new ConcurrentLinkedDeque<>() : recent.timestamps();
        while (!stamps.isEmpty() && now - stamps.peekFirst() > windowMillis) {
            stamps.pollFirst();
        }
        if (stamps.size() >= maxPerWindow) {
            // A rejected message still becomes lastMessage, so sending it again within the
            // duplicate window is reported as DUPLICATE.
            history.put(player.getUniqueId(), new Recent(stamps, normalised, now));
            return Result.RATE_LIMITED;
        }
        stamps.addLast(now);
        history.put(player.getUniqueId(), new Recent(stamps, normalised, now));
        return Result.ALLOW;
    }

    /**
     * Notifies the sender of a filtered message and, when configured, escalates repeat offenders into a
     * punishment via the escalation ladder.
     */
    public void onViolation(@NotNull Player player, @NotNull Result result) {
        String key = switch (result) {
            case BLOCKED -> "chat-filter.blocked";
            case RATE_LIMITED -> "chat-filter.rate-limited";
            case DUPLICATE -> "chat-filter.duplicate";
            default -> null;
        };
        // ALLOW has no message key, so it neither notifies the player nor adds a strike.
        if (key == null) return;

        UUID uuid = player.getUniqueId();
        int strikes = violations.merge(uuid, 1, Integer::sum);

        plugin.tasks().sync(() -> {
            if (player.isOnline()) {
                player.sendMessage(Text.mm(plugin.messageService().prefix() + plugin.messageService().raw(key)));
                plugin.messageService().sound(player, "ENTITY_VILLAGER_NO", 0.8f, 1.0f);
            }
        });

        // An escalate-after of 0 or less turns escalation off. With 3, the third strike escalates
        // and the count restarts at 0.
        int threshold = Math.max(0, plugin.configManager().main().getInt("chat-filter.escalate-after", 0));
        if (threshold > 0 && strikes >= threshold && plugin.escalationService() != null) {
            violations.put(uuid, 0);
            plugin.escalationService().escalate(uuid, player.getName(), plugin.getServer().getConsoleSender(),
                    "Automated: chat filter violations");
        }
    }

    public void clear(@NotNull UUID uuid) {
        history.remove(uuid);
        violations.remove(uuid);
    }
}
