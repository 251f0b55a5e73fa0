// Stand-in server (for Paper's CraftScheduler): tasks run at their tick, on the main thread or a small pool.
package paper.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/** Sync tasks run in {@link StandInServer#tick()}; async ones are started there on a pool of four threads. */
final class Scheduler implements BukkitScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    /**
     * Async tasks share a fixed pool of four threads here, so a fifth waits until one of them is
     * free. Paper's async scheduler grows its pool beyond four threads as needed.
     */
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread thread = new Thread(r, "Craft Scheduler Thread");
        thread.setDaemon(true);
        return thread;
    });
    private int nextId = 1;
    private long tick;
    private int running;

    Scheduler(@NotNull StandInServer server) {
        this.server = server;
    }

    private synchronized Task add(Plugin plugin, Runnable run, long delay, long period, boolean async) {
        // This throws IllegalStateException, while Bukkit's scheduler throws
        // IllegalPluginAccessException with the same message.
        if (!plugin.isEnabled()) {
            throw new IllegalStateException("Plugin attempted to register task while disabled");
        }
        Task task = new Task(nextId++, plugin, run, async, period < 0 ? -1 : Math.max(1, period));
        task.due = tick + Math.max(1, delay);
        tasks.add(task);
        return task;
    }

    @Override
    public @NotNull BukkitTask runTask(@NotNull Plugin plugin, @NotNull Runnable task) {
        return add(plugin, task, 0, -1, false);
    }

    @Override
    public @NotNull BukkitTask runTaskLater(@NotNull Plugin plugin, @NotNull Runnable task, long delay) {
        return add(plugin, task, delay, -1, false);
    }

    @Override
    public @NotNull BukkitTask runTaskTimer(@NotNull Plugin plugin, @NotNull Runnable task, long delay, long period) {
        return add(plugin, task, delay, period, false);
    }

    @Override
    public @NotNull BukkitTask runTaskAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task) {
        return add(plugin, task, 0, -1, true);
    }

    @Override
    public @NotNull BukkitTask runTaskLaterAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay) {
        return add(plugin, task, delay, -1, true);
    }

    @Override
    public @NotNull BukkitTask runTaskTimerAsynchronously(@NotNull Plugin plugin, @NotNull Runnable task, long delay,
                                                          long period) {
        return add(plugin, task, delay, period, true);
    }

    @Override
    public synchronized void cancelTask(int taskId) {
        tasks.removeIf(t -> t.id == taskId && t.cancelNow());
    }

    @Override
    public synchronized void cancelTasks(@NotNull Plugin plugin) {
        tasks.removeIf(t -> t.owner == plugin && t.cancelNow());
    }

    /** Runs the sync tasks due at this tick and starts the async ones. */
    void tick(long now) {
        List<Task> due = new ArrayList<>();
        synchronized (this) {
            tick = now;
            for (Task task : List.copyOf(tasks)) {
                if (task.due <= now) {
                    due.add(task);
                    if (task.period < 0) {
                        tasks.remove(task);
                    } else {
                        task.due = now + task.period;
                    }
                }
            }
        }
        for (Task task : due) {
            if (task.cancelled) {
                continue;
            }
            if (!task.async) {
                run(task);
                continue;
            }
            synchronized (this) {
                running++;
            }
            pool.execute(() -> {
                run(task);
                synchronized (this) {
                    running--;
                    notifyAll();
                }
            });
        }
    }

    private void run(Task task) {
        try {
            task.run.run();
        } catch (Throwable t) {
            server.log("server", Level.WARNING, "Task #" + task.id + " for " + task.owner.getName()
                + " generated an exception", t);
        }
    }

    /** Whether a one-shot task is queued or an async task is running (repeating timers do not count). */
    synchronized boolean pending() {
        return running > 0 || tasks.stream().anyMatch(t -> t.period < 0);
    }

    /** Waits up to the given time for the async tasks that run to end. */
    synchronized void awaitIdle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; running > 0 && left > 0; left = end - System.currentTimeMillis()) {
            wait(left);
        }
    }

    void shutdown() throws InterruptedException {
        synchronized (this) {
            tasks.removeIf(Task::cancelNow);
        }
        pool.shutdown();
        pool.awaitTermination(5, TimeUnit.SECONDS);
    }

    /** A scheduled task; period -1 runs once. */
    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable run;
        final boolean async;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable run, boolean async, long period) {
            this.id = id;
            this.owner = owner;
            this.run = run;
            this.async = async;
            this.period = period;
        }

        boolean cancelNow() {
            cancelled = true;
            return true;
        }

        @Override
        public int getTaskId() {
            return id;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelTask(id);
        }
    }
}
