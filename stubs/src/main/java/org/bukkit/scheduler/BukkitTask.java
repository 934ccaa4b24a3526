// Stand-in for the Bukkit API type org.bukkit.scheduler.BukkitTask (Bukkit 1.11).
package org.bukkit.scheduler;

public interface BukkitTask {

    void cancel();
}
