/*
 * Applies per-player state to gameplay events. God mode cancels all damage to a player. A muted
 * player's chat is cancelled with a message, and other chat is cancelled when the filter returns
 * anything other than ALLOW. Deaths are written to the audit log. Damage and chat handlers skip
 * events already cancelled by other listeners.
 */
package com.braronex.listener;

import com.braronex.BraroNexPlugin;
import com.braronex.model.LogCategory;
import com.braronex.service.ChatFilterService;
import com.braronex.util.Text;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.jetbrains.annotations.NotNull;

/** Handles god mode, mute enforcement, chat filtering and death logging. */
public final class PlayerStateListener implements Listener {
    private final BraroNexPlugin plugin;

    public PlayerStateListener(@NotNull BraroNexPlugin plugin) { this.plugin = plugin; }

    /**
     * HIGHEST priority lets this cancellation come after most other handlers have seen the event.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDamage(@NotNull EntityDamageEvent event) {
        if (event.getEntity() instanceof Player player && plugin.stateService().isGod(player.getUniqueId())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(@NotNull AsyncChatEvent event) {
        Player player = event.getPlayer();
        // The mute check comes first and returns, so a muted player's message never reaches the
        // filter and records no violation.
        if (plugin.punishmentService() != null && plugin.punishmentService().isMuted(player.getUniqueId())) {
            event.setCancelled(true);
            plugin.messageService().send(player, "punishment.muted");
            return;
        }
        ChatFilterService filter = plugin.chatFilterService();
        if (filter != null && filter.isEnabled()) {
            // The filter sees the message as plain text, with component formatting stripped.
            String message = Text.plain(event.message());
            ChatFilterService.Result result = filter.evaluate(player, message);
            if (result != ChatFilterService.Result.ALLOW) {
                event.setCancelled(true);
                filter.onViolation(player, result);
            }
        }
    }

    @EventHandler
    public void onDeath(@NotNull PlayerDeathEvent event) {
        if (plugin.logService() == null) return;
        Player player = event.getEntity();
        // When the death message is null, the log falls back to the player's name followed by
        // "died", for example "Steve died".
        String cause = event.getDeathMessage() == null ? player.getName() + " died" : event.getDeathMessage();
        plugin.logService().log(LogCategory.DEATH, player, player.getUniqueId(), cause);
    }
}
