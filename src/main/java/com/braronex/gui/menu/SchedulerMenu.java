/*
 * Lists scheduled tasks from the scheduler service as clock icons and lets holders of
 * braronex.scheduler.manage toggle, delete or create them. items() reads the tasks straight from
 * the service on each draw, so a click handler only has to change the service and call refresh().
 * Creating a task walks through four chained text prompts (name, action, payload and interval) and
 * builds an INTERVAL task from the answers. The second callback given to each prompt reopens this
 * menu.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.model.ScheduledTask;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;
import com.braronex.util.TimeUtil;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Lists and manages scheduled admin tasks (broadcast, backup, command, ...).
 */
public final class SchedulerMenu extends PaginatedMenu<ScheduledTask> {

    public SchedulerMenu(@NotNull BraroNexPlugin plugin) {
        super(plugin);
    }

    @Override
    protected @NotNull Component title() {
        return Text.mm("<dark_gray>Scheduler");
    }

    @Override
    protected @NotNull List<ScheduledTask> items() {
        // With no scheduler service the menu shows an empty list instead of failing.
        return plugin.schedulerService() == null ? List.of() : plugin.schedulerService().tasks();
    }

    @Override
    protected @NotNull Button renderItem(@NotNull ScheduledTask task) {
        String state = task.enabled() ? "<green>enabled" : "<red>disabled";
        // Exhaustive over the four frequencies: INTERVAL shows a duration, and the others show a
        // time of day as HH:MM.
        String schedule = switch (task.frequency()) {
            // Multiplying by 1000L turns seconds into the milliseconds that formatDuration takes,
            // using long arithmetic.
            case INTERVAL -> "every " + TimeUtil.formatDuration(task.intervalSeconds() * 1000L);
            case DAILY -> "daily at " + formatMinute(task.timeOfDay());
            case WEEKLY -> "weekly at " + formatMinute(task.timeOfDay());
            case MONTHLY -> "monthly at " + formatMinute(task.timeOfDay());
        };

        ItemStack icon = ItemBuilder.of(Material.CLOCK)
                .name("<light_purple>" + task.name())
                .lore("<gray>Action: <white>" + task.action(),
                      "<gray>Payload: <white>" + trim(task.payload()),
                      "<gray>Schedule: <white>" + schedule,
                      "<gray>State: " + state,
                      task.lastRun() == 0 ? "<dark_gray>Never run" : "<gray>Last run: <white>" + TimeUtil.formatSince(task.lastRun()),
                      "",
                      "<yellow>Left-click: toggle   <red>Shift-click: delete")
                .glow(task.enabled())
                .build();

        return Button.of(icon, ctx -> {
            if (!ctx.player().hasPermission("braronex.scheduler.manage")) return;
            // A shift-click deletes the task and any other click toggles it; both fall through to
            // refresh() so the state line and glow match the service.
            if (ctx.isShift()) {
                plugin.schedulerService().delete(task.id());
                plugin.messageService().raw(ctx.player(), "<yellow>Deleted task '" + task.name() + "'.");
            } else {
                plugin.schedulerService().toggle(task.id());
            }
            refresh();
        });
    }

    @Override
    protected void redraw(@NotNull Player viewer) {
        super.redraw(viewer);
        if (!viewer.hasPermission("braronex.scheduler.manage")) return;

        set(52, Button.of(ItemBuilder.of(Material.NETHER_STAR)
                .name("<green>New Task")
                .lore("<dark_gray>Create a scheduled task").build(), ctx -> createFlow(ctx.player())));
    }

    private void createFlow(@NotNull Player player) {
        new TextPromptMenu(plugin, "Task name", name ->
                new TextPromptMenu(plugin, "Action (BROADCAST/COMMAND/SAVE/BACKUP/RESTART)", actionInput -> {
                    ScheduledTask.Action action = parseAction(actionInput);
                    new TextPromptMenu(plugin, "Payload (message or command; '-' for none)", payload ->
                            new TextPromptMenu(plugin, "Interval (e.g. 1h, 30m)", intervalInput -> {
                                // Math.max keeps the interval at one second or more: input that
                                // parses to 500 ms gives 0 here and becomes 1.
                                long seconds = Math.max(1, parseSeconds(intervalInput));
                                ScheduledTask task = new ScheduledTask(0, name, action,
                                        payload.equals("-") ? "" : payload,
                                        ScheduledTask.Frequency.INTERVAL, seconds, 0, true, 0);
                                // Reopening this menu is passed to add as its callback rather than
                                // done straight away.
                                plugin.schedulerService().add(task, () -> open(player));
                                plugin.messageService().raw(player, "<green>Created task '" + name + "'.");
                            }, () -> open(player)).open(player), () -> open(player)).open(player);
                }, () -> open(player)).open(player), () -> open(player)).open(player);
    }

    /**
     * Input is trimmed and upper-cased before the lookup, so " backup " is tried as "BACKUP". Any
     * name that doesn't match falls back to BROADCAST instead of throwing.
     */
    private ScheduledTask.Action parseAction(@NotNull String input) {
        try {
            return ScheduledTask.Action.valueOf(input.trim().toUpperCase());
        } catch (IllegalArgumentException ex) {
            return ScheduledTask.Action.BROADCAST;
        }
    }

    private long parseSeconds(@NotNull String input) {
        Long millis = TimeUtil.tryParseMillis(input);
        // An unparsable or negative value gives 3600 seconds, one hour. Otherwise the milliseconds
        // are cut down to whole seconds, so 90500 becomes 90.
        return millis == null || millis < 0 ? 3600 : millis / 1000;
    }

    private static String formatMinute(int minuteOfDay) {
        // Takes minutes since midnight: 570 gives "09:30".
        return String.format("%02d:%02d", minuteOfDay / 60, minuteOfDay % 60);
    }

    private static String trim(@NotNull String input) {
        // An empty payload shows as "—" and up to 24 characters show as they are. A longer payload
        // is cut to its first 24 characters plus "…".
        return input.length() <= 24 ? (input.isEmpty() ? "—" : input) : input.substring(0, 24) + "…";
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DashboardMenu(plugin).open(viewer);
    }
}
