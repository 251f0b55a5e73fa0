/*
 * Drives a test server through scripted joins and chat lines to check the chat filter's blocking,
 * repeat and rate checks and how its violations escalate to punishments. It also checks how the
 * escalation ladder maps a prior punishment count to a step.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.braronex.model.PunishmentType;
import com.braronex.service.EscalationService;
import com.braronex.service.EscalationService.Step;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 7: the chat filter and the escalation ladder. */
class ChatFilterTest {

    @TempDir
    Path dir;

    @Test
    void filterCancelsAndEscalates() throws Exception {
        // The '[x' pattern cannot compile and must be reported, while 'bad\w*' still loads; every
        // two violations trigger a ladder step.
        Harness.write(dir, "config.yml", "chat-filter:\n  enabled: true\n  blocked-patterns: ['bad\\w*', '[x']\n"
                + "  rate: {max-messages: 2, window-seconds: 5}\n  escalate-after: 2\n"
                + "escalation:\n  ladder: [WARN, 'MUTE:10m']\n");
        Harness h = new Harness(dir);
        assertTrue(String.join("\n", h.server.output()).contains("WARNING Invalid chat-filter pattern '[x'"));
        // "so BADLY" is blocked, so the match ignores case; it is Bob's first violation, and no
        // warning follows yet.
        String out = h.run("join Alice", "op Alice", "join Bob", "chat Bob hi", "chat Bob so BADLY");
        assertTrue(out.contains("[console] <Bob> hi") && !out.contains("<Bob> so"), out);
        assertTrue(out.contains("[Bob] [BraroNex] Your message contains blocked content."), out);
        assertFalse(out.contains("warned"), out);
        // Repeating "hi" is the second violation, which applies WARN, and the operator Alice is
        // told about it.
        out = h.run("chat Bob hi");
        assertTrue(out.contains("[Bob] [BraroNex] Do not repeat the same message."), out);
        assertTrue(out.contains("[Bob] [BraroNex] You have been warned: Automated: chat filter violations"), out);
        assertTrue(out.contains("[Alice] [BraroNex] Punishment issued — CONSOLE WARN Bob"), out);
        // With at most two messages per five seconds, "two" is dropped, but no MUTE follows yet.
        out = h.run("chat Bob one", "chat Bob two");
        assertTrue(out.contains("<Bob> one") && !out.contains("<Bob> two"), out);
        assertTrue(out.contains("[Bob] [BraroNex] You are sending messages too fast.") && !out.contains("MUTE"), out);
        // Further violations reach the ladder's second step, a MUTE, after which Bob's chat is
        // refused as muted.
        out = h.run("chat Bob three", "chat Bob four");
        assertTrue(out.contains("CONSOLE MUTE Bob") && out.contains("[Bob] [BraroNex] You are muted."), out);
        // Alice, an operator, gets both matching, repeated lines through; split with -1 gives one
        // more piece than matches, so 3 pieces mean 2 broadcasts.
        out = h.run("chat Alice bad bad", "chat Alice bad bad");
        assertEquals(2, out.split("\\[console] <Alice> bad bad", -1).length - 1, out);
        h.close();
    }

    @Test
    void escalationPicksStepByPriorCount() {
        Harness h = new Harness(dir);
        // FOO is dropped as invalid, leaving three steps, and the assertions expect 'ban:soon' to
        // yield BAN with -1.
        h.config("escalation.ladder", List.of("WARN", "FOO", "MUTE:10m", "ban:soon"));
        assertTrue(String.join("\n", h.server.output()).contains("Invalid escalation step 'FOO'"));
        EscalationService esc = h.plugin.escalationService();
        assertEquals(3, esc.ladderSize());
        assertEquals(new Step(PunishmentType.WARN, -1), esc.nextStep(0));
        // Counts below zero clamp to the first step.
        assertEquals(new Step(PunishmentType.WARN, -1), esc.nextStep(-2));
        // MUTE:10m becomes 10 × 60,000 = 600,000 ms.
        assertEquals(new Step(PunishmentType.MUTE, 600_000L), esc.nextStep(1));
        assertEquals(new Step(PunishmentType.BAN, -1), esc.nextStep(2));
        // Counts past the end keep returning the last step.
        assertEquals(new Step(PunishmentType.BAN, -1), esc.nextStep(9));
        h.config("escalation.ladder", List.of());
        // An empty ladder gives no step at all.
        assertNull(esc.nextStep(0));
        h.close();
    }
}
