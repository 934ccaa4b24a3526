// Stand-in for the Bukkit API type org.bukkit.event.server.ServerEvent (Bukkit 1.11).
package org.bukkit.event.server;

import org.bukkit.event.Event;

public abstract class ServerEvent extends Event {
}
