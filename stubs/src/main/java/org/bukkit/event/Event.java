// Stand-in for the Bukkit API type org.bukkit.event.Event (Bukkit 1.11). Handlers are found by the plugin manager, not through HandlerList.
package org.bukkit.event;

public abstract class Event {

    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }
}
