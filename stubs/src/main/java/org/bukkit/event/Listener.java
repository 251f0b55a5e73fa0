// Stand-in for the Paper API (org.bukkit.event.Listener): only the members BraroNex calls.
package org.bukkit.event;

/** A class with {@link EventHandler} methods. */
public interface Listener {
}
