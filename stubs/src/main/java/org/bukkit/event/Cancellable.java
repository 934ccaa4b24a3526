// Stand-in for the Bukkit API type org.bukkit.event.Cancellable (Bukkit 1.11).
package org.bukkit.event;

public interface Cancellable {

    boolean isCancelled();

    void setCancelled(boolean cancel);
}
