// Stand-in for the Paper API (org.bukkit.permissions.PermissionAttachmentInfo): only the members BraroNex calls.
package org.bukkit.permissions;

import org.jetbrains.annotations.NotNull;

/** One effective permission and its value. */
public final class PermissionAttachmentInfo {
    private final String permission;
    private final boolean value;

    public PermissionAttachmentInfo(@NotNull String permission, boolean value) {
        this.permission = permission;
        this.value = value;
    }

    public @NotNull String getPermission() {
        return permission;
    }

    public boolean getValue() {
        return value;
    }
}
