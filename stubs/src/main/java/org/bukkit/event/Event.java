// Stand-in for the Bukkit API type org.bukkit.event.Event (Bukkit 1.11). Handlers are found by the plugin manager, not through HandlerList.
package org.bukkit.event;

public abstract class Event {

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
