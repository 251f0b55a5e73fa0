// Stand-in for the Paper API (org.bukkit.scheduler.BukkitTask): only the members BraroNex calls.
package org.bukkit.scheduler;

/** A scheduled task. */
public interface BukkitTask {
    int getTaskId();

    boolean isCancelled();

    void cancel();
}
