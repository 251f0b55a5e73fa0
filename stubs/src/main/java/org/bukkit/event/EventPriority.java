// Stand-in for the Paper API (org.bukkit.event.EventPriority): only the members BraroNex calls.
package org.bukkit.event;

/** The order in which handlers run, lowest first. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
