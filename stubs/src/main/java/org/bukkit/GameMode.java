// Stand-in for the Paper API (org.bukkit.GameMode): only the members BraroNex calls.
package org.bukkit;

/** The game modes. */
public enum GameMode {
    CREATIVE, SURVIVAL, ADVENTURE, SPECTATOR
}
