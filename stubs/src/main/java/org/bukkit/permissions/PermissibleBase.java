// Stand-in for the Bukkit API type org.bukkit.permissions.PermissibleBase (Bukkit 1.11): the permission resolution players and the console delegate to.
package org.bukkit.permissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;

public class PermissibleBase implements Permissible {

    private final ServerOperator opable;
    private final Permissible parent;
    private final PluginManager pluginManager;
    private final List<PermissionAttachment> attachments = new ArrayList<PermissionAttachment>();
    private final Map<String, Boolean> permissions = new HashMap<String, Boolean>();

    /**
     * opable gives the op state (and is the owner that attachments report when it is a Permissible);
     * pluginManager holds the registered permissions (their defaults and children).
     */
    public PermissibleBase(ServerOperator opable, PluginManager pluginManager) {
        // The PluginManager is passed in here, while Bukkit's PermissibleBase takes only the
        // ServerOperator and gets the plugin manager from the server. With a null manager only
        // attachments count, and an unset name falls back to the OP default.
        this.opable = opable;
        this.parent = opable instanceof Permissible ? (Permissible) opable : this;
        this.pluginManager = pluginManager;
        recalculatePermissions();
    }

    @Override
    public boolean isOp() {
        return opable != null && opable.isOp();
    }

    @Override
    public void setOp(boolean value) {
        if (opable == null) {
            throw new UnsupportedOperationException("Cannot change op value as no ServerOperator is set");
        }
        opable.setOp(value);
    }

    @Override
    public synchronized boolean isPermissionSet(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Permission name cannot be null");
        }
        return permissions.containsKey(name.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The value set by defaults and attachments; else the registered permission's default for
     * this op state; else Permission.DEFAULT_PERMISSION (OP): true for ops only.
     */
    @Override
    public synchronized boolean hasPermission(String inName) {
        if (inName == null) {
            throw new IllegalArgumentException("Permission name cannot be null");
        }
        String name = inName.toLowerCase(Locale.ENGLISH);
        Boolean set = permissions.get(name);
        if (set != null) {
            return set;
        }
        PluginManager pm = pluginManager;
        Permission perm = pm == null ? null : pm.getPermission(name);
        if (perm != null) {
            return perm.getDefault().getValue(isOp());
        }
        return Permission.DEFAULT_PERMISSION.getValue(isOp());
    }

    @Override
    public synchronized PermissionAttachment addAttachment(Plugin plugin) {
        if (plugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        } else if (!plugin.isEnabled()) {
            throw new IllegalArgumentException("Plugin " + plugin.getName() + " is disabled");
        }
        PermissionAttachment result = new PermissionAttachment(plugin, parent);
        attachments.add(result);
        recalculatePermissions();
        return result;
    }

    @Override
    public synchronized void removeAttachment(PermissionAttachment attachment) {
        if (attachment == null) {
            throw new IllegalArgumentException("Attachment cannot be null");
        }
        if (!attachments.remove(attachment)) {
            throw new IllegalArgumentException("Given attachment is not part of Permissible object " + parent);
        }
        // No removal callback runs here; Bukkit calls the attachment's PermissionRemovedExecutor
        // before recalculating.
        recalculatePermissions();
    }

    /** Recomputes the effective permissions: registered defaults first, then every attachment, children expanded. */
    @Override
    public synchronized void recalculatePermissions() {
        permissions.clear();
        PluginManager pm = pluginManager;
        if (pm != null) {
            Set<Permission> defaults = pm.getDefaultPermissions(isOp());
            for (Permission perm : defaults) {
                permissions.put(perm.getName().toLowerCase(Locale.ENGLISH), true);
                calculateChildPermissions(pm, perm.getChildren(), false, 0);
            }
        }
        for (PermissionAttachment attachment : new ArrayList<PermissionAttachment>(attachments)) {
            calculateChildPermissions(pm, attachment.getPermissions(), false, 0);
        }
    }

    private void calculateChildPermissions(PluginManager pm, Map<String, Boolean> children, boolean invert, int depth) {
        // Only this stub has a depth cap; Bukkit's calculateChildPermissions recurses without a
        // limit.
        if (depth > 64) {
            return; // a cycle of children
        }
        for (Map.Entry<String, Boolean> e : new ArrayList<Map.Entry<String, Boolean>>(children.entrySet())) {
            String name = e.getKey().toLowerCase(Locale.ENGLISH);
            boolean value = e.getValue() ^ invert;
            permissions.put(name, value);
            Permission perm = pm == null ? null : pm.getPermission(name);
            if (perm != null) {
                calculateChildPermissions(pm, perm.getChildren(), !value, depth + 1);
            }
        }
    }
}
