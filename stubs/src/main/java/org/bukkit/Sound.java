// Stand-in for the Paper API (org.bukkit.Sound): only the members BraroNex calls.
package org.bukkit;

/** Sounds (an enum up to Paper 1.21.1). */
public enum Sound {
    BLOCK_ANVIL_LAND, BLOCK_NOTE_BLOCK_BASS, BLOCK_NOTE_BLOCK_CHIME, BLOCK_NOTE_BLOCK_PLING, ENTITY_ENDERMAN_TELEPORT,
    ENTITY_EXPERIENCE_ORB_PICKUP, ENTITY_PLAYER_LEVELUP, ENTITY_VILLAGER_NO, ENTITY_WITHER_SPAWN, UI_BUTTON_CLICK
}
