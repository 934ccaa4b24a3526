// Stand-in for CraftBukkit's ServerCommandSender: a non-player command sender with its own permissions.
package org.bukkit.craftbukkit.v1_11_R1.command;

import org.bukkit.command.CommandSender;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public abstract class ServerCommandSender implements CommandSender {

    private final CraftServer server;
    private final PermissibleBase perm;

    protected ServerCommandSender(CraftServer server) {
        this.server = server;
        this.perm = new PermissibleBase(this, server.getPluginManager());
    }

    @Override
    public CraftServer getServer() {
        return server;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
        throw new UnsupportedOperationException("Cannot change operator status of " + getName());
    }

    @Override
    public boolean isPermissionSet(String name) {
        return perm.isPermissionSet(name);
    }

    @Override
    public boolean hasPermission(String name) {
        return perm.hasPermission(name);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return perm.addAttachment(plugin);
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        perm.removeAttachment(attachment);
    }

    @Override
    public void recalculatePermissions() {
        perm.recalculatePermissions();
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    /** Prints each line of the message prefixed by "[who] ". */
    protected void print(String who, String message) {
        // Only this stub has this: each line goes to CraftServer.print, a null message prints
        // nothing, and a trailing newline adds an empty "[who] " line.
        if (message != null) {
            for (String line : message.split("\n", -1)) {
                server.print("[" + who + "] " + line);
            }
        }
    }
}
