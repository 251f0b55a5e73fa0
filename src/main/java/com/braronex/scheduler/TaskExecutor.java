package com.braronex.scheduler;

import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.jetbrains.annotations.NotNull;

/**
 * Thin wrapper over the Bukkit scheduler that standardises synchronous,
 * asynchronous and repeating task creation. All tasks are associated with the
 * plugin.
 */
public final class TaskExecutor {

    private final Plugin plugin;
    private final BukkitScheduler scheduler;

    public TaskExecutor(@NotNull Plugin plugin) {
        this.plugin = plugin;
        this.scheduler = plugin.getServer().getScheduler();
    }

    /** Runs the given task on the main server thread as soon as possible. */
    public void sync(@NotNull Runnable runnable) {
        // Work submitted after the plugin is disabled is dropped silently instead of reaching the
        // scheduler.
        if (!this.plugin.isEnabled()) {
            return;
        }
        // On the main thread the task runs inline before sync returns. From other threads it is
        // queued for a later tick.
        if (this.plugin.getServer().isPrimaryThread()) {
            runnable.run();
        } else {
            this.scheduler.runTask(this.plugin, runnable);
        }
    }

    /** Runs the given task on an asynchronous worker thread. */
    public void async(@NotNull Runnable runnable) {
        if (!this.plugin.isEnabled()) {
            return;
        }
        this.scheduler.runTaskAsynchronously(this.plugin, runnable);
    }

    /**
     * Schedules a repeating synchronous task.
     *
     * @param delayTicks  initial delay in ticks
     * @param periodTicks repeat period in ticks
     * @return the Bukkit task id, usable with {@link #cancel(int)}
     */
    public int timer(@NotNull Runnable runnable, long delayTicks, long periodTicks) {
        // Unlike sync and async, there is no enabled check here. Periods are in ticks, so 20 is
        // about one second at 20 TPS.
        BukkitTask task = this.scheduler.runTaskTimer(this.plugin, runnable, delayTicks, periodTicks);
        return task.getTaskId();
    }

    /** Schedules a repeating asynchronous task. */
    public int asyncTimer(@NotNull Runnable runnable, long delayTicks, long periodTicks) {
        BukkitTask task =
                this.scheduler.runTaskTimerAsynchronously(this.plugin, runnable, delayTicks, periodTicks);
        return task.getTaskId();
    }

    /** Schedules a one-off delayed synchronous task, returning its task id. */
    public int later(@NotNull Runnable runnable, long delayTicks) {
        BukkitTask task = this.scheduler.runTaskLater(this.plugin, runnable, delayTicks);
        return task.getTaskId();
    }

    /**
     * Executes the supplier asynchronously; the returned future completes with
     * its result or exceptionally with whatever it threw.
     */
    public <T> @NotNull CompletableFuture<T> supplyAsync(@NotNull Supplier<T> supplier) {
        CompletableFuture<T> future = new CompletableFuture<>();
        // The code does not return here: async then skips the task, so the supplier never runs and
        // the future stays failed.
        if (!this.plugin.isEnabled()) {
            future.completeExceptionally(new IllegalStateException("Plugin is disabled."));
        }
        this.async(() -> {
            try {
                // Throwable is caught so that Errors also complete the future, rather than leaving
                // callers waiting forever.
                future.complete(supplier.get());
            } catch (Throwable throwable) {
                future.completeExceptionally(throwable);
            }
        });
        return future;
    }

    /**
     * Executes the supplier asynchronously and hands its result to the
     * consumer on the main thread; failures are logged instead.
     */
    public <T> void supplyThenSync(@NotNull Supplier<T> supplier, @NotNull Consumer<T> consumer) {
        // The callback may run on the worker thread or on the caller's thread; sync moves it to
        // the main thread. If the plugin is disabled by then, both the consumer and the warning
        // are dropped.
        this.supplyAsync(supplier).whenComplete((value, error) -> this.sync(() -> {
            if (error == null) {
                consumer.accept(value);
            } else {
                this.plugin.getLogger().warning("Async task failed: " + error.getMessage());
            }
        }));
    }

    /** Cancels a task previously scheduled through this executor. */
    public void cancel(int taskId) {
        this.scheduler.cancelTask(taskId);
    }
}
