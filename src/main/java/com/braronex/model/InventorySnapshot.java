/*
 * An immutable saved inventory: the target and staff member, a reason, contents and armor held as
 * strings, a restored flag and the creation time.
 */
package com.braronex.model;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public record InventorySnapshot(long id, @NotNull UUID target, @NotNull String targetName, @NotNull UUID staffId,
                                @NotNull String staffName, @NotNull String reason, @NotNull String contents,
                                @NotNull String armor, boolean restored, long createdAt) {}
