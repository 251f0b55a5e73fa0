/*
 * Lists an online player's persistent data entries and effective permissions as read-only
 * paginated cards. items() flattens both sources into strings tagged with a "§pdc§" or "§perm§"
 * prefix, and renderItem reads the tag back to choose the icon and heading, so the two methods
 * must agree on those prefixes. Back returns to the developer tools menu.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.PaginatedMenu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;

/**
 * Shows PDC keys and effective permissions of an online player. Read-only and
 * paginated for large sets.
 */
public final class DataInspectorMenu extends PaginatedMenu<String> {

    /**
     * Only the UUID is kept. The Player is looked up again in every title and items call, so a
     * target who logs off shows as "Offline" with an empty list.
     */
    private final UUID targetId;

    public DataInspectorMenu(@NotNull BraroNexPlugin plugin, @NotNull UUID targetId) {
        super(plugin);
        this.targetId = targetId;
    }

    @Override
    protected @NotNull Component title() {
        Player target = plugin.getServer().getPlayer(targetId);
        return Text.mm("<dark_gray>Data: <white>" + (target == null ? "Offline" : target.getName()));
    }

    @Override
    protected @NotNull List<String> items() {
        Player target = plugin.getServer().getPlayer(targetId);
        List<String> lines = new ArrayList<>();
        if (target == null) return lines;

        PersistentDataContainer pdc = target.getPersistentDataContainer();
        // A container with no keys still yields one "(none)" row, so the PDC section is always
        // present for an online target.
        if (pdc.getKeys().isEmpty()) lines.add("§pdc§(none)");
        else for (NamespacedKey key : pdc.getKeys()) lines.add("§pdc§" + key + " = " + readPdc(pdc, key));

        int shown = 0;
        for (PermissionAttachmentInfo info : target.getEffectivePermissions()) {
            // At most 100 permissions are listed. The check runs before the increment, so the
            // 101st entry sees shown == 100 and ends the loop.
            if (shown++ >= 100) break;
            lines.add("§perm§" + info.getPermission() + " = " + info.getValue());
        }
        return lines;
    }

    /** Best-effort PDC value read across common types (string, numeric, etc.). */
    private String readPdc(@NotNull PersistentDataContainer pdc, @NotNull NamespacedKey key) {
        List<PersistentDataType<?, ?>> types = List.of(
            PersistentDataType.STRING, PersistentDataType.INTEGER, PersistentDataType.LONG,
            PersistentDataType.DOUBLE, PersistentDataType.BYTE);
        for (PersistentDataType<?, ?> type : types) {
            try {
                if (!pdc.has(key, type)) continue;
                return String.valueOf(pdc.get(key, type));
            } catch (Exception ignored) {
                // try next type
            }
        }
        return "<complex>";
    }

    @Override
    protected @NotNull Button renderItem(@NotNull String line) {
        boolean pdc = line.startsWith("§pdc§");
        // The second '§' ends the tag. For "§pdc§a:b = 1" it sits at index 4, which leaves "a:b =
        // 1"; for "§perm§" it sits at index 5.
        String content = line.substring(line.indexOf('§', 1) + 1);
        ItemStack icon = ItemBuilder.of(pdc ? Material.NAME_TAG : Material.PAPER)
            .name(pdc ? "<light_purple>PDC" : "<aqua>Permission")
            .lore("<gray>" + content)
            .build();
        return Button.display(icon);
    }

    @Override
    protected void onBack(@NotNull Player viewer) {
        new DeveloperMenu(plugin).open(viewer);
    }
}
