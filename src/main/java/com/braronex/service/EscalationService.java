package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.model.PunishmentType;
import com.braronex.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Automated escalation from a configured ladder. Given how many prior punishments a player has, selects
 * the next step (repeat offenders get the last/most severe), and issues it through the punishment
 * service like a manual punishment. Also exposes configurable reason presets.
 */
public final class EscalationService {
    /**
     * durationMs is -1 when the type takes no duration, none was given, or it failed to parse.
     */
    public record Step(@NotNull PunishmentType type, long durationMs) { }

    private final BraroNexPlugin plugin;
    private final List<Step> ladder = new ArrayList<>();
    private final List<String> reasonPresets = new ArrayList<>();

    public EscalationService(@NotNull BraroNexPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    public void reload() {
        ladder.clear();
        reasonPresets.clear();
        ConfigurationSection section = plugin.configManager().main().getConfigurationSection("escalation");
        // Without an escalation section the ladder stays empty, and escalate does nothing.
        if (section == null) return;

        for (String raw : section.getStringList("ladder")) {
            Step step = parseStep(raw);
            if (step != null) ladder.add(step);
        }
        reasonPresets.addAll(section.getStringList("reason-presets"));
    }

    private @Nullable Step parseStep(@NotNull String raw) {
        // The format is type[:duration]. The limit of 2 keeps any further colons inside the
        // duration part.
        String[] parts = raw.trim().split(":", 2);
        PunishmentType type;
        try {
            // Type names are case-insensitive. An unknown type is logged and skipped, and the
            // other steps keep their order.
            type = PunishmentType.valueOf(parts[0].trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            plugin.getLogger().warning("Invalid escalation step '" + raw + "': unknown punishment type.");
            return null;
        }
        long duration = -1;
        // A duration given for a type that does not support one is ignored.
        if (type.supportsDuration() && parts.length > 1) {
            Long parsed = TimeUtil.tryParseMillis(parts[1].trim());
            // Unparseable duration falls back to -1 rather than failing the step.
            duration = parsed == null ? -1 : parsed;
        }
        return new Step(type, duration);
    }

    /**
     * The step to apply for a player with {@code priorPunishments} punishment records. Repeat offenders
     * move progressively up the ladder, clamped to the most severe (last) step.
     */
    public @Nullable Step nextStep(int priorPunishments) {
        if (ladder.isEmpty()) return null;
        // The prior count is clamped to the ladder. With 3 steps: 0 prior gives step 0, 2 gives
        // step 2, 7 gives step 2, and a negative count gives step 0.
        int index = Math.min(Math.max(0, priorPunishments), ladder.size() - 1);
        return ladder.get(index);
    }

    public boolean isConfigured() {
        return !ladder.isEmpty();
    }

    public int ladderSize() {
        return ladder.size();
    }

    public @NotNull List<String> reasonPresets() {
        // Returns a copy, so callers cannot change the presets.
        return List.copyOf(reasonPresets);
    }

    /** Applies the next escalation step against {@code target}. */
    public void escalate(@NotNull UUID target, @NotNull String targetName, @NotNull CommandSender issuer,
                         @NotNull String reason) {
        // Silently does nothing when there is no ladder, no punishment service, or no ready
        // database.
        if (!isConfigured() || plugin.punishmentService() == null || !plugin.isDatabaseReady()) return;
        UUID issuerId = issuer instanceof Player p ? p.getUniqueId() : new UUID(0, 0);
        // Non-player senders are recorded under the name CONSOLE.
        String issuerName = issuer instanceof Player p ? p.getName() : "CONSOLE";

        plugin.punishmentService().history(target, history -> {
            // The step is chosen from the size of the target's full punishment history, whatever
            // the types of those records.
            Step step = nextStep(history.size());
            if (step == null) return;
            plugin.punishmentService().punish(step.type(), target, targetName, issuerId, issuerName, reason,
                    step.durationMs());
        });
    }
}
