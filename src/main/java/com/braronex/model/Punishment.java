/*
 * An immutable punishment record holding its target, issuing staff, reason, creation and expiry
 * times, an active flag and revocation details.
 */
package com.braronex.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public record Punishment(long id, @NotNull PunishmentType type, @NotNull UUID target, @NotNull String targetName,
                         @NotNull UUID staffId, @NotNull String staffName, @NotNull String reason,
                         long createdAt, long expiresAt, boolean active, @Nullable UUID revokedBy, long revokedAt) {

    /** A negative expiry marks a permanent punishment. */
    public boolean isPermanent() { return expiresAt < 0; }

    /**
     * An expiresAt of -1 is permanent and never expires. An expiresAt equal to the current time
     * already counts as expired.
     */
    public boolean isExpired() { return !isPermanent() && expiresAt <= System.currentTimeMillis(); }

    /**
     * A punishment is current only if its active flag is true and it has not expired.
     */
    public boolean isCurrentlyActive() { return active && !isExpired(); }

    /**
     * Returns a copy with active false, the revoking staff id and the current time. The original
     * record is unchanged.
     */
    public @NotNull Punishment asRevoked(@NotNull UUID staff) {
        return new Punishment(id, type, target, targetName, staffId, staffName, reason,
            createdAt, expiresAt, false, staff, System.currentTimeMillis());
    }
}
