// Stand-in for the Bukkit API type org.bukkit.permissions.PermissionAttachment (Bukkit 1.11).
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {

    private final Map<String, Boolean> permissions = new LinkedHashMap<String, Boolean>();
    private final Permissible permissible;
    private final Plugin plugin;

    public PermissionAttachment(Plugin plugin, Permissible permissible) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        } else if (!plugin.isEnabled()) {
            throw new IllegalArgumentException("Plugin " + plugin.getName() + " is disabled");
        }
        this.plugin = plugin;
        this.permissible = permissible;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public Permissible getPermissible() {
        return permissible;
    }

    /** A copy of the permissions this attachment sets. */
    public Map<String, Boolean> getPermissions() {
        synchronized (permissions) {
            return new LinkedHashMap<String, Boolean>(permissions);
        }
    }

    public void setPermission(String name, boolean value) {
        synchronized (permissions) {
            permissions.put(name.toLowerCase(Locale.ENGLISH), value);
        }
        permissible.recalculatePermissions();
    }

    public void setPermission(Permission perm, boolean value) {
        setPermission(perm.getName(), value);
    }

    public void unsetPermission(String name) {
        synchronized (permissions) {
            permissions.remove(name.toLowerCase(Locale.ENGLISH));
        }
        permissible.recalculatePermissions();
    }

    public void unsetPermission(Permission perm) {
        unsetPermission(perm.getName());
    }

    /** Removes this attachment from its permissible; false if it was not attached. */
    public boolean remove() {
        try {
            permissible.removeAttachment(this);
            return true;
        } catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
