// Stand-in for the Bukkit API type org.bukkit.permissions.PermissionAttachment (Bukkit 1.11).
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.plugin.Plugin;

public class PermissionAttachment {

    private final Map<String, Boolean> permissions = new LinkedHashMap<String, Boolean>();
    private final Permissible permissible;

    /**
     * The plugin is checked but not kept, and there is no getPlugin, unsetPermission or remove,
     * unlike Bukkit's PermissionAttachment.
     */
    public PermissionAttachment(Plugin plugin, Permissible permissible) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        } else if (!plugin.isEnabled()) {
            throw new IllegalArgumentException("Plugin " + plugin.getName() + " is disabled");
        }
        this.permissible = permissible;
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
}
