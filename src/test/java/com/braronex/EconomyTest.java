/*
 * Checks the economy monitor end to end: Bob's balance is changed through console lines, time
 * passes so each change is sampled, and then Alice's menus show what was recorded. A second test
 * covers the flag raised for a large change, the staff alert, the suspicious-only filter and
 * turning the monitor off. A third test starts the server without Vault and expects a barrier
 * button in place of the economy entries.
 */
package com.braronex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 11: the economy monitor through the Vault stand-in. */
class EconomyTest {

    @TempDir
    Path dir;

    /** Sets Bob's balance, then lets one sample interval (200 ticks) pass. */
    private static String money(Harness h, String... amounts) throws InterruptedException {
        StringBuilder out = new StringBuilder();
        for (String a : amounts) {
            // Each amount is set and then followed by a wait, so one balance is sampled per step
            // and every entry is compared with the balance before it.
            out.append(h.run("money Bob " + a, "wait 10"));
            Thread.sleep(3);
        }
        return out.toString();
    }

    @Test
    void balanceChangesAreSampledRecordedAndListedNewestFirst() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Alice", "op Alice", "join Bob");
        // Traced: 0→100 is a $100 deposit, 100→250 a $150 deposit, 250→50 a $200 withdraw, and
        // 50→50.004 adds no entry, which is why three entries are expected.
        money(h, "100", "250", "50", "50.004");
        // The 999 is set while Bob is offline, and it still gives no fourth entry, but the later
        // view shows it as his balance.
        h.run("quit Bob", "money Bob 999", "join Bob", "wait 10");
        String out = h.run("cmd Alice braronex", "click Alice 13", "view Alice");
        // The withdraw has to come before the deposit in the output, which proves the list puts
        // the newest entry first.
        int withdraw = out.indexOf("Type: WITHDRAW | Amount: $200.00 | Balance: 50.00 | Source: balance-change");
        int deposit = out.indexOf("Type: DEPOSIT | Amount: $150.00 | Balance: 250.00");
        assertTrue(withdraw > 0 && deposit > withdraw, out);
        assertTrue(out.contains("Amount: $100.00 | Balance: 100.00") && out.contains("3 total entries"), out);
        out = h.run("click Alice 49", "click Alice 10", "click Alice 11", "view Alice");
        assertTrue(out.contains("Balance: $999.00"), out);
        h.close();
    }

    @Test
    void suspiciousChangeIsFlaggedNotifiedAndFiltered() throws Exception {
        Harness h = new Harness(dir);
        h.run("join Alice", "op Alice", "join Bob");
        // Going from 100000 down to 1 is a withdraw of 99,999, yet only the deposit raises an
        // alert, and only the op sees it, not Bob.
        String out = money(h, "100000", "1");
        assertTrue(out.contains("[Alice] [BraroNex] Suspicious transaction — Bob DEPOSIT $100,000.00"), out);
        assertFalse(out.contains("WITHDRAW") || out.contains("[Bob] [BraroNex]"), out);
        out = h.run("cmd Alice braronex", "click Alice 13", "click Alice 52", "view Alice");
        assertTrue(out.contains("Suspicious only") && out.contains("\"⚠ Bob\" | Type: DEPOSIT")
            && out.contains("1 total entries"), out);
        out = h.run("click Alice 52", "view Alice");
        assertTrue(out.contains("Filter: All") && out.contains("2 total entries"), out);

        // Once the monitor is off, a jump to 900000 gives no alert and the list still holds its
        // two entries.
        h.config("economy.enabled", false);
        assertFalse(money(h, "900000").contains("Suspicious"));
        assertTrue(h.run("click Alice 49", "click Alice 13", "view Alice").contains("2 total entries"));
        h.close();
    }

    @Test
    void withoutVaultTheMenuSaysUnavailable() {
        // The plug-in named in the harness's exclusion set is left out of the server, so the
        // economy menu must fall back to its unavailable button.
        Harness h = new Harness(dir, "Vault");
        String out = h.run("join Alice", "op Alice", "cmd Alice braronex", "click Alice 13", "view Alice");
        assertTrue(out.contains("22 BARRIER x1 \"Economy unavailable\" | Vault is not installed."), out);
        assertFalse(out.contains("REDSTONE_TORCH"), out);
        h.close();
    }
}
