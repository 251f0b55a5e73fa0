/*
 * Runs stored scheduled tasks from a repeating asynchronous ticker that fires about once a minute.
 * The task list is loaded from the DAO, kept in memory and edited in place by add, delete and
 * toggle, with each change also saved asynchronously. On each tick, every enabled task that is due
 * gets its lastRun stamped and saved, and its action is then executed through sync. Methods that
 * read or replace list entries by index are synchronized on this service, and reload takes the
 * same lock while swapping the list contents. start must be called before anything runs, and
 * shutdown cancels the ticker.
 */
package com.braronex.service;

import com.braronex.BraroNexPlugin;
import com.braronex.model.ScheduledTask;
import com.braronex.storage.ScheduledTaskDao;
import com.braronex.util.Text;

import java.time.LocalTime;
import java.time.ZoneId;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.jetbrains.annotations.NotNull;

/** Zaplanowane zadania serwera: komendy, broadcasty i akcje konserwacyjne. */
public final class SchedulerService {

    private final BraroNexPlugin plugin;
    private final ScheduledTaskDao dao;
    /**
     * A copy-on-write list, so tasks() and iteration never see a partly applied change.
     */
    private final List<ScheduledTask> tasks = new CopyOnWriteArrayList<>();
    /**
     * -1 means no ticker is scheduled; shutdown checks it before cancelling.
     */
    private int tickerId = -1;

    public SchedulerService(@NotNull BraroNexPlugin plugin, @NotNull ScheduledTaskDao dao) {
        this.plugin = plugin;
        this.dao = dao;
    }

    public void start() {
        reload();
        // 20L * 60 is 1200 ticks, which is about 60 seconds at 20 TPS, for both the first delay
        // and the period. reload is asynchronous, so the list may still be empty when start
        // returns.
        tickerId = plugin.tasks().asyncTimer(this::tick, 20L * 60, 20L * 60);
    }

    public void reload() {
        plugin.tasks().async(() -> {
            try {
                List<ScheduledTask> loaded = dao.findAll();
                // The clear and addAll happen under the same lock as tick, so a tick never sees
                // the list half refilled.
                synchronized (this) {
                    tasks.clear();
                    tasks.addAll(loaded);
                }
                plugin.debug("Loaded " + loaded.size() + " scheduled tasks.");
            } catch (Exception ex) {
                plugin.debug("Failed to load scheduled tasks: " + ex.getMessage());
            }
        });
    }

    @NotNull
    public List<ScheduledTask> tasks() {
        // Returns an immutable snapshot, so callers cannot edit the live list.
        return List.copyOf(tasks);
    }

    public void add(@NotNull ScheduledTask task, @NotNull Runnable then) {
        plugin.tasks().async(() -> {
            try {
                ScheduledTask inserted = dao.insert(task);
                // The entry returned by insert is stored rather than the argument, presumably
                // carrying the stored id that delete and toggle match on. When the insert fails,
                // nothing is added, but then still runs.
                tasks.add(inserted);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to add scheduled task: " + ex.getMessage());
            }
            plugin.tasks().sync(then);
        });
    }

    public synchronized void delete(long id) {
        // The entry leaves memory at once and stops firing, even if the later database delete
        // fails.
        tasks.removeIf(t -> t.id() == id);
        plugin.tasks().async(() -> {
            try {
                dao.delete(id);
            } catch (Exception ex) {
                plugin.getLogger().warning("Failed to delete scheduled task: " + ex.getMessage());
            }
        });
    }

    public synchronized void toggle(long id) {
        for (int i = 0; i < tasks.size(); i++) {
            ScheduledTask task = tasks.get(i);
            if (task.id() == id) {
                ScheduledTask toggled = task.toggled();
                // The entry is replaced in place with the toggled copy. If no task has the id,
                // nothing changes and nothing is saved.
                tasks.set(i, toggled);
                persist(toggled);
                return;
            }
        }
    }

    private void persist(@NotNull ScheduledTask task) {
        plugin.tasks().async(() -> {
            try {
                dao.update(task);
            } catch (Exception ex) {
                plugin.debug("Failed to persist scheduled task: " + ex.getMessage());
            }
        });
    }

    private synchronized void tick() {
        long now = System.currentTimeMillis();
        LocalTime clock = LocalTime.now(ZoneId.systemDefault());
        // Minutes since local midnight, for example 14:30:45 gives 52245 / 60 = 870, which is
        // compared with timeOfDay.
        int minuteOfDay = clock.toSecondOfDay() / 60;

        for (int i = 0; i < tasks.size(); i++) {
            ScheduledTask task = tasks.get(i);
            if (!task.enabled() || !isDue(task, now, minuteOfDay)) {
                continue;
            }
            // lastRun is stamped and saved before the action runs, so a task that fails is still
            // not retried until it is next due.
            ScheduledTask updated = task.withLastRun(now);
            tasks.set(i, updated);
            persist(updated);
            plugin.tasks().sync(() -> execute(updated));
        }
    }

    private boolean isDue(@NotNull ScheduledTask task, long now, int minuteOfDay) {
        return switch (task.frequency()) {
            // With intervalSeconds 300, a task is due once 300000 ms have passed since lastRun. A
            // value of zero or less is never due.
            case INTERVAL -> task.intervalSeconds() > 0
                    && now - task.lastRun() >= task.intervalSeconds() * 1000L;
            // The 60000 ms gap stops a second run if two ticks land in the same clock minute.
            case DAILY -> minuteOfDay == task.timeOfDay() && now - task.lastRun() >= 60_000L;
            // WEEKLY needs the matching minute and at least 6 days since lastRun. MONTHLY needs 27
            // days, so both can fire on a shorter cycle than their names.
            case WEEKLY -> minuteOfDay == task.timeOfDay()
                    && now - task.lastRun() >= 6L * 24 * 3600 * 1000L;
            case MONTHLY -> minuteOfDay == task.timeOfDay()
                    && now - task.lastRun() >= 27L * 24 * 3600 * 1000L;
        };
    }

    private void execute(@NotNull ScheduledTask task) {
        // Each action is caught and logged on its own, so a failing command or backup only
        // produces a warning.
        try {
            switch (task.action()) {
                case BROADCAST -> Bukkit.getServer().broadcast(Text.mm(task.payload()));
                case COMMAND -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), task.payload());
                case SAVE -> {
                    for (World world : Bukkit.getWorlds()) {
                        world.save();
                    }
                }
                case BACKUP -> plugin.backupService().runBackup();
                case RESTART -> {
                    Bukkit.getServer().broadcast(Text.mm("<red>Server restarting..."));
                    // The broadcast goes out just before the restart call.
                    Bukkit.getServer().spigot().restart();
                }
            }
            plugin.debug("Executed scheduled task '" + task.name() + "'.");
        } catch (Exception ex) {
            plugin.getLogger().warning("Scheduled task '" + task.name()
                    + "' failed: " + ex.getMessage());
        }
    }

    public void shutdown() {
        // Safe to call more than once, because the id is reset to -1 after cancelling.
        if (tickerId != -1) {
            plugin.tasks().cancel(tickerId);
            tickerId = -1;
        }
    }
}
