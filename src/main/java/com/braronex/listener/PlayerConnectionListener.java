/*
 * Enforces bans at login and runs per-player setup and teardown on join and quit. Pre-login runs
 * off the main thread and looks up blacklist and ban records in the database. A match rejects the
 * connection with a filled-in ban screen, while any failure only writes a debug line and admits
 * the player. Join hands the player to the data, mute, vanish, snapshot and log services. Quit
 * raises a critical alert for a frozen player, then logs and clears that player's state across the
 * services.
 */
package com.braronex.listener;

import com.braronex.BraroNexPlugin;
import com.braronex.api.NotificationProvider;
import com.braronex.model.LogCategory;
import com.braronex.model.Punishment;
import com.braronex.model.PunishmentType;
import com.braronex.storage.PunishmentDao;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/** Ban enforcement and join/quit lifecycle handling. */
public final class PlayerConnectionListener implements Listener {
    private final BraroNexPlugin plugin;

    public PlayerConnectionListener(@NotNull BraroNexPlugin plugin) { this.plugin = plugin; }

    @EventHandler(priority = EventPriority.HIGH)
    public void onPreLogin(@NotNull AsyncPlayerPreLoginEvent event) {
        // When the database or punishment service is unavailable, the check is skipped and the
        // login goes ahead.
        if (!plugin.isDatabaseReady() || plugin.punishmentService() == null) return;
        try {
            // The database manager's own readiness is checked as well. If it is not ready, the ban
            // stays null and the player is admitted.
            Punishment ban = plugin.databaseManager().isReady() ? findBan(event) : null;
            if (ban != null) {
                String duration = ban.isPermanent() ? "Permanent"
                    : TimeUtil.formatDuration(ban.expiresAt() - System.currentTimeMillis());
                // The placeholders are replaced as plain text before Text.mm turns the screen into
                // a component.
                String screen = plugin.messageService().raw("punishment.ban-screen")
                    .replace("<reason>", ban.reason())
                    .replace("<duration>", duration)
                    .replace("<staff>", ban.staffName());
                event.disallow(AsyncPlayerPreLoginEvent.Result.KICK_BANNED, Text.mm(screen));
            }
        } catch (Exception ex) {
            // Any exception leaves the event allowed, so the login proceeds and only a debug line
            // records the failure.
            plugin.debug("Ban check failed for " + event.getName() + ": " + ex.getMessage());
        }
    }

    /**
     * The blacklist is checked first, so it wins when both records exist. Each record is
     * re-checked with isCurrentlyActive, so an expired one does not block. Returns null when
     * neither applies.
     */
    private Punishment findBan(@NotNull AsyncPlayerPreLoginEvent event) throws Exception {
        PunishmentDao dao = new PunishmentDao(plugin.databaseManager().database());
        Punishment ban = dao.findActive(event.getUniqueId(), PunishmentType.BLACKLIST);
        if (ban != null && ban.isCurrentlyActive()) return ban;
        ban = dao.findActive(event.getUniqueId(), PunishmentType.BAN);
        return (ban != null && ban.isCurrentlyActive()) ? ban : null;
    }

    @EventHandler
    public void onJoin(@NotNull PlayerJoinEvent event) {
        Player player = event.getPlayer();
        if (plugin.playerDataService() != null) plugin.playerDataService().handleLogin(player);
        if (plugin.punishmentService() != null) {
            // The mute refresh is queued as an async task, so the join handler does not wait on
            // the database.
            plugin.tasks().async(() -> plugin.punishmentService().refreshMute(player.getUniqueId()));
        }
        plugin.stateService().applyVanishOnJoin(player);
        if (plugin.snapshotService() != null) plugin.snapshotService().applyPendingRestore(player);
        if (plugin.logService() != null) plugin.logService().log(LogCategory.JOIN, player, player.getUniqueId(),
            player.getName() + " joined.");
    }

    @EventHandler
    public void onQuit(@NotNull PlayerQuitEvent event) {
        Player player = event.getPlayer();
        // This must run before freezeService().clear below, otherwise the frozen state is gone and
        // the alert never fires.
        if (plugin.freezeService().isFrozen(player.getUniqueId())) {
            plugin.notificationService().dispatch("freeze-leave", "<red>Frozen player left",
                "<white>" + player.getName() + " <gray>disconnected while frozen",
                NotificationProvider.Notification.Severity.CRITICAL);
        }
        // Saving player data and logging the quit happen before the per-player state is cleared.
        if (plugin.playerDataService() != null) plugin.playerDataService().handleQuit(player);
        if (plugin.logService() != null) plugin.logService().log(LogCategory.QUIT, player, player.getUniqueId(),
            player.getName() + " left.");
        // The freeze, state, cooldown and chat filter services are cleared without null checks,
        // unlike the optional services around them.
        plugin.freezeService().clear(player.getUniqueId());
        plugin.stateService().clear(player.getUniqueId());
        plugin.cooldowns().clear(player.getUniqueId());
        plugin.chatFilterService().clear(player.getUniqueId());
        if (plugin.punishmentService() != null) plugin.punishmentService().clear(player.getUniqueId());
    }
}
