// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitTask (Bukkit 1.11).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitTask {

    int getTaskId();

    Plugin getOwner();

    void cancel();
}
