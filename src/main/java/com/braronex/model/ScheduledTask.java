/*
 * An immutable definition of a recurring server action: what to run, its payload, its frequency,
 * an interval in seconds, a time of day, an enabled flag and the last run time.
 */
package com.braronex.model;

import org.jetbrains.annotations.NotNull;

public record ScheduledTask(long id, @NotNull String name, @NotNull Action action, @NotNull String payload,
                            @NotNull Frequency frequency, long intervalSeconds, int timeOfDay,
                            boolean enabled, long lastRun) {
    public enum Action { BROADCAST, COMMAND, RESTART, SAVE, BACKUP }
    public enum Frequency { INTERVAL, DAILY, WEEKLY, MONTHLY }

    /**
     * Returns a copy with only lastRun replaced.
     */
    public @NotNull ScheduledTask withLastRun(long run) {
        return new ScheduledTask(id, name, action, payload, frequency, intervalSeconds, timeOfDay, enabled, run);
    }

    /**
     * Returns a copy with enabled flipped and every other field kept.
     */
    public @NotNull ScheduledTask toggled() {
        return new ScheduledTask(id, name, action, payload, frequency, intervalSeconds, timeOfDay, !enabled, lastRun);
    }
}
