// Stand-in for the Paper API (org.bukkit.event.Cancellable): only the members BraroNex calls.
package org.bukkit.event;

/** An event that listeners can cancel. */
public interface Cancellable {
    boolean isCancelled();

    void setCancelled(boolean cancel);
}
