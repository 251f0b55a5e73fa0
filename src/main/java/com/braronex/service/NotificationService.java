package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.api.NotificationProvider;
import com.braronex.util.Text;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Dispatches internal staff notifications and registers an in-game provider that renders them to online
 * staff. Other registered providers receive the same notifications through {@code dispatch}.
 */
public final class NotificationService {
    private final BraroNexPlugin plugin;

    public NotificationService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    public void registerDefaultProvider() {
        // The in-game renderer is just one registered provider, receiving the same notifications
        // as any other.
        plugin.api().registerNotificationProvider(this::showInGame);
    }

    /** Publishes a notification to all registered providers. */
    public void dispatch(@NotNull String type, @NotNull String title, @NotNull String body,
                         @NotNull NotificationProvider.Notification.Severity severity) {
        // notifications.enabled is not checked here, so other providers still receive
        // notifications when the in-game display is off.
        plugin.api().dispatchNotification(
                new NotificationProvider.Notification(type, title, body, severity));
    }

    /** Default provider: chat message + sound to staff with the notify permission. */
    private void showInGame(@NotNull NotificationProvider.Notification notification) {
        // Checked for every notification, so config changes take effect without re-registering.
        if (!plugin.configManager().main().getBoolean("notifications.enabled", true)) return;

        // Title and body are parsed as MiniMessage, which is how callers' colour tags are
        // rendered.
        Component line = Text.mm("<gray>[<aqua>BraroNex</aqua>]</gray> " +
                notification.title() + " <dark_gray>\u2014</dark_gray> " + notification.body());

        // Each severity has its own configurable sound. The switch has no default, so a new
        // Severity constant needs a case here.
        String sound = switch (notification.severity()) {
            case WARNING -> plugin.configManager().main()
                    .getString("notifications.sounds.warning", "ENTITY_EXPERIENCE_ORB_PICKUP");
            case INFO -> plugin.configManager().main()
                    .getString("notifications.sounds.info", "UI_BUTTON_CLICK");
            case CRITICAL -> plugin.configManager().main()
                    .getString("notifications.sounds.critical", "BLOCK_ANVIL_LAND");
        };

        // The services shown dispatch through tasks().sync, which keeps this player loop on the
        // server thread.
        for (Player staff : plugin.getServer().getOnlinePlayers()) {
            if (staff.hasPermission("braronex.notify.receive")) {
                staff.sendMessage(line);
                plugin.messageService().sound(staff, sound, 0.7f, 1.1f);
            }
        }
    }
}
