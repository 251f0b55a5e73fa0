package com.braronex.service;

import com.braronex.BraroNexPlugin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

/**
 * Strażnik hierarchii, z którym konsultują się ścieżki karania.
 *
 * <p>Bez uprawnienia {@code braronex.punish.override} gracz-moderator może ukarać
 * tylko cel o niższej wadze grupy głównej w LuckPerms. Samokara jest dozwolona,
 * a cel online z uprawnieniem {@code braronex.punish.exempt} jest chroniony. Gdy wag
 * nie da się porównać (brak LuckPerms lub brak wagi), kara jest dopuszczana.</p>
 */
public final class RankGuardService {

    private final BraroNexPlugin plugin;

    public RankGuardService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
    }

    public boolean isEnabled() {
        return plugin.configManager().main().getBoolean("rank-safety.enabled", true);
    }

    /**
     * @return {@code true} gdy {@code staff} może ukarać {@code target}; {@code false}
     *     gdy cel jest chroniony lub ma równą albo wyższą wagę grupy.
     */
    public boolean canPunish(@NotNull CommandSender staff, @NotNull OfflinePlayer target) {
        if (!isEnabled()) {
            // Zabezpieczenie wyłączone w konfiguracji: brak ograniczeń.
            return true;
        }
        // Console and other non-player senders always pass.
        if (!(staff instanceof Player staffPlayer)) {
            // Nadawcy niebędący graczami omijają hierarchię.
            return true;
        }
        UUID targetId = target.getUniqueId();
        // The self-check comes before the override and exempt checks, so self-punishment is
        // allowed regardless of permissions.
        if (staffPlayer.getUniqueId().equals(targetId)) {
            // Samokara zostaje dozwolona.
            return true;
        }
        // Override is checked before exempt, so an override holder can punish exempt targets.
        if (staffPlayer.hasPermission("braronex.punish.override")) {
            return true;
        }
        // Cel online z uprawnieniem zwolnienia jest chroniony.
        Player onlineTarget = target.isOnline() ? target.getPlayer() : null;
        if (onlineTarget != null && onlineTarget.hasPermission("braronex.punish.exempt")) {
            return false;
        }
        if (plugin.hookManager() == null || !plugin.hookManager().luckPerms().isAvailable()) {
            // Bez LuckPerms nie ma wag do porównania.
            return true;
        }
        Integer staffWeight = plugin.hookManager().luckPerms().primaryGroupWeight(staffPlayer.getUniqueId());
        Integer targetWeight = plugin.hookManager().luckPerms().primaryGroupWeight(targetId);
        if (staffWeight == null || targetWeight == null) {
            // Niejednoznaczne porównanie: kara jest dopuszczana.
            return true;
        }
        // The comparison is strict, so equal weights deny: 50 vs 50 gives false.
        return staffWeight > targetWeight;
    }

    /**
     * Wersja komendo-przyjazna: zwraca {@code true} jeśli kara może być kontynuowana,
     * w przeciwnym razie wysyła komunikat o odmowie.
     */
    public boolean checkAndNotify(@NotNull CommandSender staff, @NotNull OfflinePlayer target) {
        if (canPunish(staff, target)) {
            return true;
        }
        plugin.messageService().send(staff, "punishment.rank-denied", "target",
                target.getName() == null ? target.getUniqueId().toString() : target.getName());
        return false;
    }
}
