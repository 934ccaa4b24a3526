// Stand-in for the Bukkit API type org.bukkit.Bukkit (Bukkit 1.11): the static holder of the running server.
package org.bukkit;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    /** Sets the running server. Unlike Bukkit, a later call replaces it (a host may be started again in one JVM). */
    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    /** The world of that name on the running server, or null (also when no server is set). */
    public static World getWorld(String name) {
        return server == null || name == null ? null : server.getWorld(name);
    }
}
