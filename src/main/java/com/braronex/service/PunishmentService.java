/*
 * Issues, enforces, revokes and looks up punishments, keeping an in-memory map of mute expiry
 * times so chat checks need no database query. punish builds the record on the calling thread and
 * inserts it asynchronously. It then goes back through plugin.tasks().sync to enforce, log and
 * notify, and publishes saved mutes and login-blocking types to the sync bridge when one exists.
 * The mute map is filled by enforce and refreshMute and emptied by revoke, clear and expired
 * lookups in isMuted, while the query methods hand results to callbacks through supplyThenSync.
 */
package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.api.NotificationProvider;
import com.braronex.model.LogCategory;
import com.braronex.model.LogEntry;
import com.braronex.model.Punishment;
import com.braronex.model.PunishmentType;
import com.braronex.storage.PunishmentDao;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public final class PunishmentService {

    private final BraroNexPlugin plugin;
    private final PunishmentDao dao;
    /** Cache aktywnych wyciszeń dla gorących ścieżek (czat) bez zapytań do bazy. */
    private final Map<UUID, Long> muteCache = new ConcurrentHashMap<>();

    public PunishmentService(@NotNull BraroNexPlugin plugin, @NotNull PunishmentDao dao) {
        this.plugin = plugin;
        this.dao = dao;
    }

    /** Tworzy karę, ustawia czas wygaśnięcia, persystuje, egzekwuje i rozgłasza. */
    public void punish(@NotNull PunishmentType type, @NotNull UUID target, @NotNull String targetName,
                         @NotNull UUID staff, @NotNull String staffName, @NotNull String reason, long durationMs) {
        long now = System.currentTimeMillis();
        // An expiry of -1 marks a permanent entry: it is used when the type has no duration or
        // durationMs is negative. For example, a MUTE with durationMs 3600000 issued at now = T
        // expires at T + 3600000.
        long expiresAt = (type.supportsDuration() && durationMs >= 0) ? now + durationMs : -1L;
        Punishment punishment = new Punishment(0L, type, target, targetName, staff, staffName,
                reason, now, expiresAt, true, null, 0L);

        // The insert runs off the calling thread, and enforcement is then scheduled back through
        // sync. A failed insert is only logged, and the punishment is still enforced locally.
        plugin.tasks().async(() -> {
            boolean persisted = false;
            try {
                dao.insert(punishment);
                persisted = true;
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to persist punishment: " + ex.getMessage());
            }
            // Enforcement touches players, messages and the mute map, so it goes through sync
            // rather than running on the async worker.
            plugin.tasks().sync(() -> enforce(punishment));
            // Peery dostają tylko zapisane wyciszenia i kary blokujące logowanie.
            if (persisted && (type == PunishmentType.MUTE || type.preventsLogin())
                    && plugin.syncBridge() != null) {
                plugin.syncBridge().publishPunishment(type, target);
            }
        });
    }

    /**
     * Applies the punishment to this server and then always logs it and dispatches a staff
     * notification, whether or not the target is online.
     */
    private void enforce(@NotNull Punishment punishment) {
        Player online = Bukkit.getPlayer(punishment.target());
        switch (punishment.type()) {
            // The mute map is updated even when the target is offline, so isMuted sees the mute as
            // soon as the player speaks.
            case MUTE -> muteCache.put(punishment.target(), punishment.expiresAt());
            case KICK -> {
                if (online != null) {
                    online.kick(Text.mm(kickMessage("kick", punishment)));
                }
            }
            // BAN and BLACKLIST share the "ban" screen template, and KICK uses "kick".
            case BAN, BLACKLIST -> {
                if (online != null) {
                    online.kick(Text.mm(kickMessage("ban", punishment)));
                }
            }
            case WARN -> {
                if (online != null) {
                    plugin.messageService().send(online, "punishment.warned",
                            "reason", punishment.reason());
                    plugin.messageService().sound(online, "ENTITY_VILLAGER_NO", 1.0f, 1.0f);
                }
            }
            default -> { }
        }

        // The log entry and notification are written for every type, including those that fall
        // into the empty default branch.
        plugin.logService().log(LogEntry.create(LogCategory.PUNISHMENT, punishment.staffId(),
                punishment.staffName(), punishment.target(),
                punishment.type() + " " + punishment.targetName() + ": " + punishment.reason()));
        plugin.notificationService().dispatch("punishment", "<red>Punishment issued",
                "<gray>" + punishment.staffName() + " " + punishment.type()
                        + " <white>" + punishment.targetName(),
                NotificationProvider.Notification.Severity.WARNING);
    }

    /**
     * Loads the raw template "punishment.<key>-screen" and fills the <reason>, <duration> and
     * <staff> placeholders before Text.mm parses it.
     */
    private String kickMessage(@NotNull String key, @NotNull Punishment punishment) {
        // The remaining time is measured from this call, so a ban issued for 1 hour and enforced
        // at once shows about 1 hour.
        String duration = punishment.isPermanent() ? "Permanent"
                : TimeUtil.formatDuration(punishment.expiresAt() - System.currentTimeMillis());
        return plugin.messageService().raw("punishment." + key + "-screen")
                .replace("<reason>", punishment.reason())
                .replace("<duration>", duration)
                .replace("<staff>", punishment.staffName());
    }

    /** Unieważnia aktualnie aktywne wykluczenie w jego kategorii. */
    public void revoke(@NotNull UUID target, @NotNull PunishmentType type, @NotNull UUID staff) {
        // The cache entry is dropped before the database work, so chat is unblocked right away
        // even if the later revoke fails.
        if (type == PunishmentType.MUTE) {
            muteCache.remove(target);
        }
        // The revocation is published even when no active row is found. An exception from the DAO
        // skips the publish and is only logged.
        plugin.tasks().async(() -> {
            try {
                Punishment active = dao.findActive(target, type);
                if (active != null) {
                    dao.revoke(active.id(), staff);
                }
                if (plugin.syncBridge() != null) {
                    plugin.syncBridge().publishRevocation(type, target);
                }
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to revoke punishment: " + ex.getMessage());
            }
        });
    }

    /**
     * Entries with expiry -1 never expire here. A timed entry whose expiry has passed is removed
     * on this read and reported as not muted.
     */
    public boolean isMuted(@NotNull UUID uuid) {
        Long expiry = muteCache.get(uuid);
        if (expiry == null) {
            return false;
        }
        if (expiry >= 0 && expiry <= System.currentTimeMillis()) {
            muteCache.remove(uuid);
            return false;
        }
        return true;
    }

    /**
     * Queries the DAO directly on the calling thread, unlike the other methods, which go through
     * plugin.tasks(). On failure the cache is left as it was.
     */
    public void refreshMute(@NotNull UUID uuid) {
        try {
            Punishment mute = dao.findActive(uuid, PunishmentType.MUTE);
            if (mute != null && mute.isCurrentlyActive()) {
                muteCache.put(uuid, mute.expiresAt());
            } else {
                muteCache.remove(uuid);
            }
        } catch (Exception ex) {
            plugin.debug("Failed to refresh mute for " + uuid + ": " + ex.getMessage());
        }
    }

    /** Asynchronicznie zwraca BAN/BLACKLIST dla UUID, jeśli jakiś jest aktywny. */
    public void activeBan(@NotNull UUID uuid, @NotNull Consumer<Punishment> callback) {
        // BLACKLIST is checked before BAN, so when both are active the blacklist is returned. If
        // neither is active, or the lookup throws, the callback gets null.
        plugin.tasks().supplyThenSync(() -> {
            try {
                Punishment blacklist = dao.findActive(uuid, PunishmentType.BLACKLIST);
                if (blacklist != null && blacklist.isCurrentlyActive()) {
                    return blacklist;
                }
                Punishment ban = dao.findActive(uuid, PunishmentType.BAN);
                return (ban != null && ban.isCurrentlyActive()) ? ban : null;
            } catch (Exception ex) {
                plugin.debug("Ban lookup failed: " + ex.getMessage());
                return null;
            }
        }, callback);
    }

    /**
     * A failed lookup gives the callback an empty list rather than null, and recent does the same.
     */
    public void history(@NotNull UUID target, @NotNull Consumer<List<Punishment>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findByTarget(target);
            } catch (Exception ex) {
                plugin.debug("History lookup failed: " + ex.getMessage());
                return List.of();
            }
        }, callback);
    }

    public void recent(int limit, @NotNull Consumer<List<Punishment>> callback) {
        plugin.tasks().supplyThenSync(() -> {
            try {
                return dao.findRecent(limit);
            } catch (Exception ex) {
                plugin.debug("Recent punishments lookup failed: " + ex.getMessage());
                return List.of();
            }
        }, callback);
    }

    /**
     * Only the local mute map is touched; stored punishments stay as they are.
     */
    public void clear(@NotNull UUID uuid) {
        muteCache.remove(uuid);
    }
}
