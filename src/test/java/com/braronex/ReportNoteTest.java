/*
 * Runs /report and staff notes end to end through scripted commands, checking who is told about a
 * report, who may act on it, and how a report moves from Pending to Claimed to Closed. Notes are
 * written through two chat prompts, checked to survive a restart, and deleted with a shift-click.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 8: /report and the Reports menu; job 9: staff notes. */
class ReportNoteTest {

    @TempDir
    Path dir;

    @Test
    void reportIsSubmittedClaimedAndClosed() {
        Harness h = new Harness(dir);
        // Dave may view reports but holds no other staff rights; Alice is an operator.
        h.run("join Alice", "op Alice", "join Bob", "join Carl", "join Dave", "perm Dave braronex.reports.view");
        // Fewer than two arguments prints usage, and an unknown target name is rejected by name.
        assertTrue(h.run("cmd Bob report").contains("[Bob] [BraroNex] Usage: /report <player> <reason...>"));
        assertTrue(h.run("cmd Bob report Carl").contains("Usage: /report"));
        String out = h.run("cmd Bob report Nobody x");
        assertTrue(out.contains("Unknown player Nobody."), out);
        out = h.run("cmd Bob report Carl griefing near spawn");
        assertTrue(out.contains("[Alice] [BraroNex] New report — Bob reported Carl"), out);
        // Only Alice receives the alert: neither the reporter nor Dave, who holds only the view
        // node.
        assertFalse(out.contains("[Bob] [BraroNex] New report") || out.contains("[Dave] [BraroNex] New report"), out);

        // Dave's left click (claim) and shift-left (teleport) change nothing, so viewing alone
        // grants neither action.
        out = h.run("cmd Dave braronex", "click Dave 11", "click Dave 10 left", "click Dave 10 shift_left", "view Dave");
        assertTrue(out.contains("Status: Pending | Unclaimed") && !out.contains("Report claimed.")
            && !out.contains("Teleported"), out);

        out = h.run("cmd Alice braronex", "click Alice 11", "view Alice");
        assertTrue(out.contains("10 BOOK x1 \"Bob → Carl\" | Reason: griefing near spawn | When: 0s ago | Status: Pending | Unclaimed"), out);
        out = h.run("click Alice 10 left", "view Alice");
        // A claimed report leaves the Pending view, so the list is empty until the filter changes.
        assertTrue(out.contains("Report claimed.") && out.contains("0 total entries"), out);
        // Slot 52 cycles the filter: Pending, then Claimed, then Closed, then back to Pending.
        out = h.run("click Alice 52", "view Alice");
        assertTrue(out.contains("Status: Claimed | Claimed by: Alice"), out);
        assertTrue(h.run("click Alice 10 shift_left").contains("Teleported to Carl."));
        // Teleporting needs the target online; after Carl quits the same click only prints an
        // error.
        assertTrue(h.run("quit Carl", "click Alice 10 shift_left").contains("[Alice] Target is offline."));
        out = h.run("click Alice 10 right", "view Alice");
        assertTrue(out.contains("Report closed.") && out.contains("0 total entries"), out);
        out = h.run("click Alice 52", "view Alice");
        assertTrue(out.contains("Filter: Closed") && out.contains("Status: Closed | Claimed by: Alice"), out);
        assertTrue(h.run("click Alice 52", "view Alice").contains("Filter: Pending"));
        h.close();
    }

    @Test
    void noteIsAddedKeptAndDeleted() {
        Harness h = new Harness(dir);
        // These lines open Bob's notes from his inspector, slot 32.
        String[] open = {"join Alice", "op Alice", "join Bob", "cmd Alice braronex", "click Alice 10", "click Alice 11",
            "click Alice 32"};
        h.run(open);
        // Answering "cancel" at the title prompt stops note creation, and the word is not sent as
        // chat.
        String out = h.run("click Alice 52", "chat Alice cancel", "view Alice");
        assertTrue(out.contains("Note title for Bob") && out.contains("(view) Notes: Bob"), out);
        assertTrue(out.contains("0 total entries") && !out.contains("<Alice> cancel"), out);
        // Two prompts in order: the title, then the note content.
        out = h.run("click Alice 52", "chat Alice Griefer", "chat Alice Broke the spawn house", "view Alice");
        String note = "10 PAPER x1 \"Griefer\" | Category: General | By: Alice | When: 0s ago |  | Broke the spawn house";
        assertTrue(out.contains("Note content") && out.contains("Note added.") && out.contains(note), out);

        // The note is read back after a restart, so it is stored, not held in memory.
        h.restart();
        h.run(open);
        assertTrue(h.run("view Alice").contains("\"Griefer\" | Category: General | By: Alice"));
        // A plain left click does not delete; only shift-left does.
        out = h.run("click Alice 10 left", "view Alice");
        assertTrue(out.contains("\"Griefer\"") && !out.contains("Note deleted."), out);
        out = h.run("click Alice 10 shift_left", "view Alice");
        assertTrue(out.contains("Note deleted.") && out.contains("0 total entries"), out);
        // Going back and reopening the notes confirms the delete was stored.
        assertTrue(h.run("click Alice 49", "click Alice 32", "view Alice").contains("0 total entries"));
        h.close();
    }
}
