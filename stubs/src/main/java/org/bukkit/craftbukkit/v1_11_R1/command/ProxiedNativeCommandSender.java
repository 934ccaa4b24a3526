// Stand-in for CraftBukkit's ProxiedNativeCommandSender: a command run by one sender as another (/execute; a shape: the console never makes one).
package org.bukkit.craftbukkit.v1_11_R1.command;

import net.minecraft.server.v1_11_R1.ICommandListener;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ProxiedCommandSender;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

/**
 * Has no getCaller or getCallee, unlike CraftBukkit's class.
 */
public class ProxiedNativeCommandSender implements ProxiedCommandSender {

    private final ICommandListener orig;
    private final CommandSender caller;
    private final CommandSender callee;

    public ProxiedNativeCommandSender(ICommandListener orig, CommandSender caller, CommandSender callee) {
        this.orig = orig;
        this.caller = caller;
        this.callee = callee;
    }

    public ICommandListener getHandle() {
        return orig;
    }

    @Override
    public void sendMessage(String message) {
        caller.sendMessage(message);
    }

    @Override
    public void sendMessage(String[] messages) {
        caller.sendMessage(messages);
    }

    @Override
    public Server getServer() {
        return callee.getServer();
    }

    @Override
    public String getName() {
        return callee.getName();
    }

    @Override
    public boolean isOp() {
        return caller.isOp();
    }

    @Override
    public void setOp(boolean value) {
        caller.setOp(value);
    }

    @Override
    public boolean isPermissionSet(String name) {
        return caller.isPermissionSet(name);
    }

    @Override
    public boolean hasPermission(String name) {
        return caller.hasPermission(name);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return caller.addAttachment(plugin);
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        caller.removeAttachment(attachment);
    }

    @Override
    public void recalculatePermissions() {
        caller.recalculatePermissions();
    }
}
