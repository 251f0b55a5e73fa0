/*
 * Mirrors an online player's inventory or ender chest as display-only buttons.
 * refreshIntervalTicks returns 40, two seconds at 20 ticks per second, so the view follows the
 * target's changing contents. An offline target gets a barrier notice instead.
 */
package com.braronex.gui.menu;

import com.braronex.BraroNexPlugin;
import com.braronex.gui.Button;
import com.braronex.gui.Menu;
import com.braronex.util.ItemBuilder;
import com.braronex.util.Text;

import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * Shows a read-only copy of a player's inventory or ender chest, redrawn periodically
 * so it follows the target's current contents.
 */
public final class InventoryViewMenu extends Menu {

    private final UUID targetId;
    private final boolean enderChest;

    public InventoryViewMenu(@NotNull BraroNexPlugin plugin, @NotNull UUID targetId, boolean enderChest) {
        super(plugin, 6);
        this.targetId = targetId;
        this.enderChest = enderChest;
    }

    @Override
    protected @NotNull Component title() {
        Player target = plugin.getServer().getPlayer(targetId);
        String name = target == null ? "Offline" : target.getName();
        return Text.mm("<dark_gray>" + (enderChest ? "Ender Chest" : "Inventory") + ": <white>" + name);
    }

    /**
     * Inventory layout: storage indexes 0 to 35 go to the same slots, armour to 45 to 48, off-hand
     * to 49 and back to 53. Ender chest indexes 0 to 26 fill slots 0 to 26. When the target is
     * offline, slot 22 shows a barrier and slot 49 a back button.
     */
    @Override
    protected void redraw(@NotNull Player viewer) {
        Player target = plugin.getServer().getPlayer(targetId);
        if (target == null) {
            set(22, Button.display(ItemBuilder.of(Material.BARRIER).name("<red>Player is offline").build()));
            set(49, backButton());
            return;
        }
        if (enderChest) {
            ItemStack[] contents = target.getEnderChest().getContents();
            for (int i = 0; i < contents.length && i < 27; i++) {
                if (contents[i] != null) set(i, Button.display(contents[i]));
            }
        } else {
            ItemStack[] contents = target.getInventory().getContents();
            // The cap of 36 copies only the storage slots, because Bukkit's player inventory
            // contents also include armour and off-hand, which are placed separately below.
            for (int i = 0; i < contents.length && i < 36; i++) {
                if (contents[i] != null) set(i, Button.display(contents[i]));
            }
            ItemStack[] armour = target.getInventory().getArmorContents();
            for (int i = 0; i < armour.length; i++) {
                // getArmorContents is ordered boots, leggings, chestplate, helmet, so the boots
                // land in slot 45 and the helmet in slot 48.
                if (armour[i] != null) set(45 + i, Button.display(armour[i]));
            }
            ItemStack offhand = target.getInventory().getItemInOffHand();
            // An empty off-hand comes back as an AIR item rather than null, so the type check
            // filters it out.
            if (offhand.getType() != Material.AIR) set(49, Button.display(offhand));
        }
        set(53, backButton());
    }

    @Override
    protected int refreshIntervalTicks() {
        return 40;
    }

    private Button backButton() {
        // Back returns to the player inspector for the same target UUID.
        return Button.of(ItemBuilder.of(Material.ARROW).name("<red>Back").build(),
            ctx -> new PlayerInspectorMenu(plugin, targetId).open(ctx.player()));
    }
}
