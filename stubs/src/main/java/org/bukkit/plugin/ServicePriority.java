// Stand-in for the Paper API (org.bukkit.plugin.ServicePriority): only the members BraroNex calls.
package org.bukkit.plugin;

/** Which provider of a service wins: the highest. */
public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
