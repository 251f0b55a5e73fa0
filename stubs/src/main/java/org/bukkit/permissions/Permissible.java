// Stand-in for the Paper API (org.bukkit.permissions.Permissible): only the members BraroNex calls.
package org.bukkit.permissions;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/** Something that has permissions. */
public interface Permissible {
    boolean isOp();

    void setOp(boolean value);

    boolean hasPermission(@NotNull String name);

    @NotNull Set<PermissionAttachmentInfo> getEffectivePermissions();
}
