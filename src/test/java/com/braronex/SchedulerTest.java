/*
 * Covers the task scheduler: creating tasks through the menu's chat prompts, running them on
 * server ticks, toggling, deleting and persistence across restarts. Tasks are also added straight
 * through the scheduler service with chosen last-run times, to check when interval and daily tasks
 * are due. The tick helper clears output before advancing the clock, so each check sees only what
 * that minute ran.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braronex.gui.menu.SchedulerMenu;
import com.braronex.model.ScheduledTask;
import com.braronex.model.ScheduledTask.Action;
import com.braronex.model.ScheduledTask.Frequency;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 14: scheduler. */
class SchedulerTest {

    @TempDir
    Path dir;

    /**
     * Opens the Scheduler (slot 16), starts a new task (slot 52), then sends each answer as chat
     * in prompt order: name, action, payload, schedule.
     */
    private static String create(Harness h, String... answers) {
        h.run("cmd Alice braronex", "click Alice 16", "click Alice 52");
        String out = "";
        for (String a : answers) out += h.run("chat Alice " + a);
        return out + h.run("view Alice");
    }

    private static String tick(Harness h) {
        h.server.clearOutput();
        // 1200 ticks is one minute at the game's 20 ticks a second.
        h.server.tick(1200);
        h.server.settle();
        return String.join("\n", h.server.output());
    }

    private static void add(Harness h, String name, Action action, String payload, Frequency f, long secs,
                            int minute, boolean on, long lastRun) {
        // Id 0 and a no-op callback are passed; the server is settled after each add before the
        // next step.
        h.plugin.schedulerService().add(new ScheduledTask(0, name, action, payload, f, secs, minute, on, lastRun), () -> { });
        h.server.settle();
    }

    @Test
    void createListRunToggleDeleteAndFallbacks() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Alice", "op Alice", "join Bob", "join Carl");
        // The colour tag is not shown in the listed payload, which reads plain "Hi all".
        String out = create(h, "Hello", "broadcast", "<green>Hi all", "1m");
        assertTrue(out.contains("Created task 'Hello'."), out);
        assertTrue(out.contains("\"Hello\" | Action: BROADCAST | Payload: Hi all | Schedule: every 1m"
                + " | State: enabled | Never run"), out);
        // An unknown action falls back to BROADCAST, "-" gives an empty payload shown as "—", and
        // an unreadable schedule falls back to every 1h.
        out = create(h, "Oops", "explode", "-", "soon");
        assertTrue(out.contains("\"Oops\" | Action: BROADCAST | Payload: — | Schedule: every 1h"), out);
        // Cancelling at the action prompt stores nothing, so only two tasks remain.
        out = create(h, "Nothing", "cancel");
        assertTrue(out.contains("2 total entries") && !out.contains("\"Nothing\""), out);

        h.restart();
        h.run("join Alice", "op Alice", "join Bob", "join Carl");
        // A last run of 0 with a 60-second interval makes each task due on the first tick.
        add(h, "C", Action.COMMAND, "braronex", Frequency.INTERVAL, 60, 0, true, 0);
        add(h, "S", Action.SAVE, "", Frequency.INTERVAL, 60, 0, true, 0);
        add(h, "B", Action.BACKUP, "", Frequency.INTERVAL, 60, 0, true, 0);
        out = tick(h);
        assertTrue(out.contains("[Bob] Hi all") && out.contains("[Carl] Hi all"), out);
        // The COMMAND task runs from the console, so a player-only command answers with its
        // refusal.
        assertTrue(out.contains("[console] [BraroNex] Only players can do that."), out);
        assertTrue(out.contains("[world] saved"), out);
        // The BACKUP task leaves exactly one archive in the backups folder.
        try (var zips = Files.list(dir.resolve("plugins/BraroNex/backups"))) {
            assertEquals(1, zips.count());
        }
        out = h.run("cmd Alice braronex", "click Alice 16", "view Alice");
        assertTrue(out.contains("Last run: ") && !out.contains("Never run"), out);

        // Carl is not an operator; the menu is opened for him directly and his create and delete
        // clicks do nothing.
        new SchedulerMenu(h.plugin).open(h.player("Carl"));
        out = h.run("view Carl", "click Carl 10", "click Carl 11 shift_left");
        assertFalse(out.contains("New Task") || out.contains("Deleted"), out);

        // A plain click on a task toggles it; "Hello" is now disabled.
        out = h.run("click Alice 10", "view Alice");
        assertTrue(out.contains("\"Hello\" | Action: BROADCAST | Payload: Hi all | Schedule: every 1m"
                + " | State: disabled"), out);
        try (var c = h.plugin.databaseManager().database().connection(); var st = c.createStatement()) {
            // Resetting every last run to 0 and reloading makes each task due again, so the next
            // tick shows that only the disabled one is skipped.
            st.executeUpdate("UPDATE braronex_tasks SET last_run = 0");
        }
        h.plugin.schedulerService().reload();
        h.server.settle();
        out = tick(h);
        assertTrue(out.contains("[world] saved") && !out.contains("Hi all"), out);
        out = h.run("click Alice 11 shift_left", "cmd Alice braronex", "click Alice 16", "view Alice");
        // Removing "Oops" leaves Hello and the three added tasks.
        assertTrue(out.contains("Deleted task 'Oops'.") && out.contains("4 total entries"), out);
        h.restart();
        assertEquals(4, h.plugin.schedulerService().tasks().size());
        h.close();
    }

    @Test
    void intervalAndDailyDueRules() throws Exception {
        // The daily tasks use the current minute, so near a minute boundary the test waits long
        // enough for the minute not to change during the run.
        if (LocalTime.now().getSecond() > 56) Thread.sleep(4000);
        // Minutes since midnight, 0 to 1439.
        int minute = LocalTime.now().toSecondOfDay() / 60;
        long now = System.currentTimeMillis();
        Harness h = new Harness(dir);
        // Ran 30 s ago against a 60 s interval: not due; the next one ran 61 s ago and is due.
        add(h, "i-recent", Action.BROADCAST, "i-recent", Frequency.INTERVAL, 60, 0, true, now - 30_000);
        add(h, "i-due", Action.BROADCAST, "i-due", Frequency.INTERVAL, 60, 0, true, now - 61_000);
        // An interval of 0 never runs, even with a last run of 0.
        add(h, "i-zero", Action.BROADCAST, "i-zero", Frequency.INTERVAL, 0, 0, true, 0);
        // Daily at this minute: due when the last run was a day ago, not when it was 30 s ago.
        add(h, "d-due", Action.BROADCAST, "d-due", Frequency.DAILY, 0, minute, true, now - 86_400_000);
        add(h, "d-recent", Action.BROADCAST, "d-recent", Frequency.DAILY, 0, minute, true, now - 30_000);
        // The modulo wraps past midnight, e.g. minute 1430 gives 20.
        add(h, "d-other", Action.BROADCAST, "d-other", Frequency.DAILY, 0, (minute + 30) % 1440, true, 0);
        String out = tick(h);
        assertTrue(out.contains("[broadcast] i-due") && out.contains("[broadcast] d-due"), out);
        assertFalse(out.contains("recent") || out.contains("zero") || out.contains("other"), out);
        h.close();
    }
}
