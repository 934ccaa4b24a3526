// Stand-in for the Bukkit API type org.bukkit.command.Command (Bukkit 1.11).
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public abstract class Command {

    private final String name;
    private List<String> aliases;
    private String permission;
    private String permissionMessage;
    protected String usageMessage;

    protected Command(String name) {
        this.name = name;
        this.usageMessage = "/" + name;
        this.aliases = new ArrayList<String>();
    }

    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** By default: the names of the online players the sender can see that start with the last argument. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) throws IllegalArgumentException {
        // Unlike Bukkit, which throws IllegalArgumentException when sender, alias or args is null
        // and returns an immutable empty list here, this stub checks none of them and returns a
        // new mutable list.
        if (args.length == 0) {
            return new ArrayList<String>();
        }
        String lastWord = args[args.length - 1].toLowerCase(java.util.Locale.ENGLISH);
        Player senderPlayer = sender instanceof Player ? (Player) sender : null;
        List<String> matched = new ArrayList<String>();
        for (Player player : sender.getServer().getOnlinePlayers()) {
            String playerName = player.getName();
            if ((senderPlayer == null || senderPlayer.canSee(player))
                    && playerName.toLowerCase(java.util.Locale.ENGLISH).startsWith(lastWord)) {
                matched.add(playerName);
            }
        }
        Collections.sort(matched, String.CASE_INSENSITIVE_ORDER);
        return matched;
    }

    public String getName() {
        return name;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /** Whether the sender holds one of the ';'-separated permissions (true when none is set). */
    public boolean testPermissionSilent(CommandSender target) {
        if (permission == null || permission.length() == 0) {
            return true;
        }
        for (String p : permission.split(";")) {
            if (target.hasPermission(p)) {
                return true;
            }
        }
        return false;
    }

    /** As testPermissionSilent, telling the sender when refused. */
    public boolean testPermission(CommandSender target) {
        if (testPermissionSilent(target)) {
            return true;
        }
        if (permissionMessage == null) {
            target.sendMessage(ChatColor.RED + "I'm sorry, but you do not have permission to perform this command. "
                    + "Please contact the server administrators if you believe that this is in error.");
        } else if (permissionMessage.length() != 0) {
            for (String line : permissionMessage.replace("<permission>", permission).split("\n")) {
                target.sendMessage(line);
            }
        }
        return false;
    }

    /**
     * Gives back the very list passed to setAliases; Bukkit returns its own copy, made while the
     * command is unregistered.
     */
    public List<String> getAliases() {
        return aliases;
    }

    public Command setAliases(List<String> aliases) {
        this.aliases = aliases;
        return this;
    }

    public Command setPermissionMessage(String permissionMessage) {
        this.permissionMessage = permissionMessage;
        return this;
    }

    public Command setUsage(String usage) {
        this.usageMessage = usage;
        return this;
    }

    @Override
    public String toString() {
        return getClass().getName() + '(' + name + ')';
    }
}
