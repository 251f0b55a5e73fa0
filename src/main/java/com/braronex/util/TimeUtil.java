package com.braronex.util;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** Formats and parses human-readable times and durations. */
public final class TimeUtil {

    private static final Pattern PART = Pattern.compile("(\\d+)([smhdw])");
    /**
     * Entries line up with UNITS: index 0 is days, 3 is seconds. Weeks are not listed; parsing
     * uses 7 days.
     */
    private static final long[] UNIT_MILLIS = {86_400_000L, 3_600_000L, 60_000L, 1000L};
    private static final String UNITS = "dhms";

    private TimeUtil() {
    }

    /** @return how long ago {@code timestamp} was, e.g. {@code "5m 12s ago"}. */
    public static @NotNull String formatSince(long timestamp) {
        // A future timestamp reads "0s ago".
        return formatDuration(System.currentTimeMillis() - timestamp) + " ago";
    }

    /** Formats an epoch-millisecond timestamp in the server's time zone. */
    public static @NotNull String formatDate(long timestamp, @NotNull String pattern) {
        return DateTimeFormatter.ofPattern(pattern).withZone(ZoneId.systemDefault())
                .format(Instant.ofEpochMilli(timestamp));
    }

    /** Formats a duration with its two largest units, e.g. {@code "2h 30m"}; negative reads as {@code "0s"}. */
    public static @NotNull String formatDuration(long millis) {
        final StringBuilder out = new StringBuilder();
        // Negative input is clamped; anything under one second also gives "0s".
        long rest = Math.max(0L, millis);
        // Stops after the unit following the first non-zero one, e.g. 2h 0m 5s gives "2h" because
        // seconds lie two units away.
        for (int i = 0, first = -1; i < UNIT_MILLIS.length && (first < 0 || i <= first + 1); i++) {
            final long amount = rest / UNIT_MILLIS[i];
            rest %= UNIT_MILLIS[i];
            if (amount > 0) {
                first = first < 0 ? i : first;
                out.append(out.length() > 0 ? " " : "").append(amount).append(UNITS.charAt(i));
            }
        }
        return out.length() == 0 ? "0s" : out.toString();
    }

    /**
     * Parses durations such as {@code 30s}, {@code 10m}, {@code 2h}, {@code 3d}, {@code 1w} or
     * {@code 1h30m}; {@code perm}/{@code permanent} give -1.
     *
     * @return the duration in milliseconds, or {@code null} if unparseable.
     */
    public static @Nullable Long tryParseMillis(@Nullable String input) {
        if (input == null) {
            return null;
        }
        // Only plain spaces are removed, so "1H 30m" parses like "1h30m" but a tab fails.
        final String text = input.replace(" ", "").toLowerCase(Locale.ROOT);
        if (text.equals("perm") || text.equals("permanent")) {
            return -1L;
        }
        // The whole text must match: empty input, signs, decimals and trailing text give null;
        // "0s" gives 0.
        if (!text.matches("(\\d+[smhdw])+")) {
            return null;
        }
        try {
            long total = 0L;
            final Matcher m = PART.matcher(text);
            while (m.find()) {
                final String unit = m.group(2);
                // A week is 7 x 86,400,000 = 604,800,000 ms.
                final long size = unit.equals("w") ? 7 * UNIT_MILLIS[0] : UNIT_MILLIS[UNITS.indexOf(unit)];
                // Exact arithmetic makes overflow return null rather than wrap; digit runs beyond
                // long range fail in parseLong.
                total = Math.addExact(total, Math.multiplyExact(Long.parseLong(m.group(1)), size));
            }
            return total;
        } catch (NumberFormatException | ArithmeticException ex) {
            return null;
        }
    }
}
