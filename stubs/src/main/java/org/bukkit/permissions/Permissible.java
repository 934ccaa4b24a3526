// Stand-in for the Bukkit API type org.bukkit.permissions.Permissible (Bukkit 1.11).
package org.bukkit.permissions;

import org.bukkit.plugin.Plugin;

/**
 * Only part of Bukkit's Permissible is declared; hasPermission(Permission) and
 * getEffectivePermissions, among others, are absent.
 */
public interface Permissible extends ServerOperator {

    boolean isPermissionSet(String name);

    boolean hasPermission(String name);

    PermissionAttachment addAttachment(Plugin plugin);

    void removeAttachment(PermissionAttachment attachment);

    void recalculatePermissions();
}
