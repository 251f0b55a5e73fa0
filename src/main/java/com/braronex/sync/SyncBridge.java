/*
 * Turns inbound cross-server sync events into local actions and builds the outbound punishment
 * payloads. registerHandlers binds four handlers to the SyncService by type id, and the service
 * calls each one with new events it reads from the shared store. Punishment payloads have the form
 * "TYPE\tUUID": publishPunishment and publishRevocation write them and the inbound handlers split
 * them apart again. Notification payloads carry severity, title and body separated by tabs. Work
 * that looks up players, kicks them or dispatches notifications is moved onto the main thread with
 * tasks().sync, while mute refreshes run through tasks().async.
 */
package com.braronex.sync;

import com.braronex.BraroNexPlugin;
import com.braronex.api.NotificationProvider;
import com.braronex.model.PunishmentType;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/** Glues sync events to local actions (punishment cache + kick, cross-server notifications). */
public final class SyncBridge {

    private final BraroNexPlugin plugin;
    private final SyncService sync;

    public SyncBridge(@NotNull BraroNexPlugin plugin, @NotNull SyncService sync) {
        this.plugin = plugin;
        this.sync = sync;
    }

    /**
     * Call this before polling begins. An event with no registered handler is still marked seen by
     * SyncService and then dropped, so it is never delivered again.
     */
    public void registerHandlers() {
        sync.register(SyncType.PUNISHMENT_ISSUED, this::onPunishmentIssued);
        sync.register(SyncType.PUNISHMENT_REVOKED, this::onPunishmentRevoked);
        sync.register(SyncType.NOTIFICATION, this::onNotification);
        sync.register(SyncType.STAFF_BROADCAST, this::onStaffBroadcast);
    }

    // ----- inbound --------------------------------------------------------

    private void onPunishmentIssued(@NotNull SyncEvent event) {
        // The limit of 2 means only the first tab splits, so "MUTE\t<uuid>" becomes ["MUTE",
        // "<uuid>"]. A payload with no tab gives one part and is ignored.
        String[] parts = event.payload().split("\t", 2);
        if (parts.length < 2 || plugin.punishmentService() == null) {
            return;
        }
        // An unknown type name or a malformed UUID becomes null here, and the event is then
        // dropped without any effect.
        PunishmentType type = parseType(parts[0]);
        UUID target = parseUuid(parts[1]);
        if (type == null || target == null) {
            return;
        }
        // Only mutes trigger refreshMute, and it runs off the main thread. Other types are handled
        // by the online-player check below.
        if (type == PunishmentType.MUTE) {
            plugin.tasks().async(() -> plugin.punishmentService().refreshMute(target));
        }
        // If the target is connected on this server, reflect the new state locally.
        plugin.tasks().sync(() -> {
            // The lookup and the kick run inside tasks().sync, so they touch the server on its
            // main thread. A target who is not connected here is skipped.
            Player online = plugin.getServer().getPlayer(target);
            if (online == null) {
                return;
            }
            // A kick happens only for types whose preventsLogin() is true, and only when activeBan
            // hands back a non-null ban.
            if (type.preventsLogin()) {
                plugin.punishmentService().activeBan(target, ban -> {
                    if (ban != null) {
                        // A non-permanent ban shows the remaining time. For example, expiresAt
                        // 90,000 ms ahead of now gives formatDuration(90000).
                        String duration = ban.isPermanent() ? "Permanent"
                            : TimeUtil.formatDuration(ban.expiresAt() - System.currentTimeMillis());
                        String screen = plugin.messageService().raw("punishment.ban-screen")
                            .replace("<reason>", ban.reason())
                            .replace("<duration>", duration)
                            .replace("<staff>", ban.staffName());
                        online.kick(Text.mm(screen));
                    }
                });
            }
        });
    }

    /**
     * A revocation acts only on mutes by refreshing them. No other local state is changed here.
     */
    private void onPunishmentRevoked(@NotNull SyncEvent event) {
        String[] parts = event.payload().split("\t", 2);
        if (parts.length < 2 || plugin.punishmentService() == null) {
            return;
        }
        PunishmentType type = parseType(parts[0]);
        UUID target = parseUuid(parts[1]);
        if (type == null || target == null) {
            return;
        }
        if (type == PunishmentType.MUTE) {
            plugin.tasks().async(() -> plugin.punishmentService().refreshMute(target));
        }
    }

    private void onNotification(@NotNull SyncEvent event) {
        // The limit of 3 lets the body contain further tabs. "<severity>\t<title>\t<body>" splits
        // into exactly three parts, and fewer parts drop the event.
        String[] parts = event.payload().split("\t", 3);
        if (parts.length < 3) {
            return;
        }
        // An unknown severity name falls back to INFO, so the notification is still shown.
        NotificationProvider.Notification.Severity severity = parseSeverity(parts[0]);
        String title = parts[1];
        // The origin server id is appended in dark gray, so readers can tell which server sent it.
        String body = parts[2] + " <dark_gray>(" + event.origin() + ")";
        // The notification is dispatched on the main thread, with "sync" as its source.
        plugin.tasks().sync(() -> plugin.notificationService().dispatch("sync", title, body, severity));
    }

    private void onStaffBroadcast(@NotNull SyncEvent event) {
        // The whole payload is used as MiniMessage text. It is parsed again for each recipient who
        // holds the permission.
        String message = event.payload();
        plugin.tasks().sync(() -> {
            for (Player staff : plugin.getServer().getOnlinePlayers()) {
                if (staff.hasPermission("braronex.notify.receive")) {
                    staff.sendMessage(Text.mm(message));
                }
            }
        });
    }

    // ----- outbound helpers ----------------------------------------------

    public void publishPunishment(@NotNull PunishmentType type, @NotNull UUID target) {
        // The enum name is used so that parseType's valueOf on the receiving side maps it back to
        // the same constant.
        sync.publish(SyncType.PUNISHMENT_ISSUED, type.name() + "\t" + target);
    }

    public void publishRevocation(@NotNull PunishmentType type, @NotNull UUID target) {
        sync.publish(SyncType.PUNISHMENT_REVOKED, type.name() + "\t" + target);
    }

    // ----- parsing helpers ------------------------------------------------

    private static PunishmentType parseType(@NotNull String value) {
        try {
            // valueOf matches constant names exactly. Any other text throws
            // IllegalArgumentException, which is turned into null so the caller drops the event.
            return PunishmentType.valueOf(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static UUID parseUuid(@NotNull String value) {
        try {
            // A string that is not in UUID form throws IllegalArgumentException here. It is mapped
            // to null for the caller to reject.
            return UUID.fromString(value);
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    private static NotificationProvider.Notification.Severity parseSeverity(@NotNull String value) {
        try {
            return NotificationProvider.Notification.Severity.valueOf(value);
        } catch (IllegalArgumentException ex) {
            return NotificationProvider.Notification.Severity.INFO;
        }
    }
}
