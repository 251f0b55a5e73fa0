// Stand-in for the Paper API (org.bukkit.inventory.ItemFlag): only the members BraroNex calls.
package org.bukkit.inventory;

/** Parts of an item's tooltip to hide. */
public enum ItemFlag {
    HIDE_ENCHANTS, HIDE_ATTRIBUTES
}
