// Stand-in for the Paper API (org.bukkit.event.Event): only the members BraroNex calls.
package org.bukkit.event;

/** Something that happened, passed to the listeners. */
public abstract class Event {
    private final boolean async;

    protected Event() {
        this(false);
    }

    protected Event(boolean isAsync) {
        this.async = isAsync;
    }

    /** Whether the event is fired off the main thread. */
    public final boolean isAsynchronous() {
        return async;
    }
}
