// Stand-in for the Paper API (org.bukkit.scheduler.BukkitScheduler): only the members BraroNex calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;
import org.jetbrains.annotations.NotNull;

/** Runs tasks on the main thread at a tick, or on a thread pool (delays and periods in ticks). */
public interface BukkitScheduler {
    @NotNull BukkitTask runTask(@NotNull Plugin plugin, @NotNull Runnable task);

    @NotNull BukkitTask runTaskLater(@NotNull Plugin plugin, @NotNull Runnable task, long delay);

    @NotNull BukkitTask runTaskTimer(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period);

    @NotNull BukkitTask runTaskAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task);

    @NotNull BukkitTask runTaskLaterAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay);

    @NotNull BukkitTask runTaskTimerAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay,
                                                   long period);

    void cancelTask(int taskId);

    void cancelTasks(@NotNull Plugin plugin);
}
