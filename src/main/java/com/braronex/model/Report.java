/*
 * An immutable player report that moves between statuses by copying.
 */
package com.braronex.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record Report(long id, @NotNull UUID reporter, @NotNull String reporterName, @NotNull UUID target,
                     @NotNull String targetName, @NotNull String reason, long createdAt,
                     @NotNull ReportStatus status, @Nullable UUID assignedTo, @Nullable String assignedName,
                     long resolvedAt) {
    /**
     * Sets the status to CLAIMED and records the assignee, keeping resolvedAt as it was.
     */
    public @NotNull Report asClaimed(@NotNull UUID staffId, @NotNull String staffName) {
        return new Report(id, reporter, reporterName, target, targetName, reason, createdAt,
            ReportStatus.CLAIMED, staffId, staffName, resolvedAt);
    }
    /**
     * Keeps the current assignee, which is null if never claimed, and sets resolvedAt to now. No
     * status is checked, so a PENDING report can be closed directly.
     */
    public @NotNull Report asClosed() {
        return new Report(id, reporter, reporterName, target, targetName, reason, createdAt,
            ReportStatus.CLOSED, assignedTo, assignedName, System.currentTimeMillis());
    }
}
