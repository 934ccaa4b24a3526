// Stand-in for the Bukkit API type org.bukkit.permissions.ServerOperator (Bukkit 1.11).
package org.bukkit.permissions;

public interface ServerOperator {

    boolean isOp();

    void setOp(boolean value);
}
