/*
 * Connects Bukkit events to the menu system. Any inventory whose holder is a Menu.Holder has its
 * clicks cancelled and passed to the owning Menu, and its close reported to it. Every chat line is
 * offered to TextPromptMenu first, and quitting drops the player's pending prompt.
 */
package com.braronex.gui;

import com.braronex.gui.menu.TextPromptMenu;
import com.braronex.util.Text;

import io.papermc.paper.event.player.AsyncChatEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jetbrains.annotations.NotNull;

/** Routes inventory clicks and closes to their {@link Menu}, and chat lines to open text prompts. */
public final class MenuListener implements Listener {

    @EventHandler
    public void onClick(@NotNull InventoryClickEvent event) {
        if (!(event.getInventory().getHolder() instanceof Menu.Holder holder)) return;
        // Cancelled before dispatch, so no item moves even if the menu's click handler does
        // nothing with the click.
        event.setCancelled(true);
        if (event.getWhoClicked() instanceof Player player) {
            // The raw slot numbers the top inventory first and then the player's own inventory, so
            // the menu can tell which of them was clicked.
            holder.menu().handleClick(new ClickContext(player, event.getClick(), event.getRawSlot()));
        }
    }

    @EventHandler
    public void onClose(@NotNull InventoryCloseEvent event) {
        if (event.getInventory().getHolder() instanceof Menu.Holder holder) {
            holder.menu().onClose();
        }
    }

    /**
     * LOWEST priority runs before other chat listeners, so a prompt answer is cancelled early and
     * the line is not broadcast.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChat(@NotNull AsyncChatEvent event) {
        if (TextPromptMenu.answer(event.getPlayer(), Text.plain(event.message()))) {
            event.setCancelled(true);
        }
    }

    @EventHandler
    public void onQuit(@NotNull PlayerQuitEvent event) {
        // Without this, a player who leaves mid-prompt would keep an entry in the pending prompt
        // map.
        TextPromptMenu.discard(event.getPlayer().getUniqueId());
    }
}
