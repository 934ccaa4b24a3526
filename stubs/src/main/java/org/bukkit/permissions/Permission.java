// Stand-in for the Bukkit API type org.bukkit.permissions.Permission (Bukkit 1.11).
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

public class Permission {

    public static final PermissionDefault DEFAULT_PERMISSION = PermissionDefault.OP;

    private final String name;
    private final Map<String, Boolean> children = new LinkedHashMap<String, Boolean>();
    private PermissionDefault defaultValue = DEFAULT_PERMISSION;
    public Permission(String name, String description, PermissionDefault defaultValue) {
        this(name, description, defaultValue, null);
    }

    /** The description is not kept (nothing reads it). */
    public Permission(String name, String description, PermissionDefault defaultValue, Map<String, Boolean> children) {
        this.name = name;
        if (defaultValue != null) {
            this.defaultValue = defaultValue;
        }
        if (children != null) {
            this.children.putAll(children);
        }
    }

    public String getName() {
        return name;
    }

    /** The live map of children: true gives a child the parent's value, false its opposite. */
    public Map<String, Boolean> getChildren() {
        return children;
    }

    public PermissionDefault getDefault() {
        return defaultValue;
    }
}
