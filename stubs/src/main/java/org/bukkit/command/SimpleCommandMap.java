// Stand-in for the Bukkit API type org.bukkit.command.SimpleCommandMap (Bukkit 1.11): the server's command registry.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.entity.Player;

/**
 * Bukkit's SimpleCommandMap is built with a Server and registers its built-in commands, while this
 * one starts empty.
 */
public class SimpleCommandMap implements CommandMap {

    protected final Map<String, Command> knownCommands = new LinkedHashMap<String, Command>();

    @Override
    public void registerAll(String fallbackPrefix, List<Command> commands) {
        for (Command c : commands) {
            register(fallbackPrefix, c);
        }
    }

    /** Registers the name, "prefix:name" and the aliases; a name already taken keeps its first owner. */
    @Override
    public synchronized boolean register(String fallbackPrefix, Command command) {
        // Bukkit also removes from the command's alias list each alias it could not claim,
        // relabels a command whose name is taken as prefix:name, and calls command.register(this);
        // this stub does none of these.
        String label = command.getName().toLowerCase(Locale.ENGLISH).trim();
        String prefix = fallbackPrefix.toLowerCase(Locale.ENGLISH).trim();
        knownCommands.put(prefix + ":" + label, command);
        boolean registered = !knownCommands.containsKey(label);
        if (registered) {
            knownCommands.put(label, command);
        }
        List<String> aliases = command.getAliases();
        if (aliases != null) {
            for (String alias : aliases) {
                String a = alias.toLowerCase(Locale.ENGLISH).trim();
                knownCommands.put(prefix + ":" + a, command);
                if (!knownCommands.containsKey(a)) {
                    knownCommands.put(a, command);
                }
            }
        }
        return registered;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) throws CommandException {
        String[] args = commandLine.split(" ");
        if (args.length == 0) {
            return false;
        }
        String sentCommandLabel = args[0].toLowerCase(Locale.ENGLISH);
        Command target = getCommand(sentCommandLabel);
        if (target == null) {
            return false;
        }
        try {
            target.execute(sender, sentCommandLabel, Arrays.copyOfRange(args, 1, args.length));
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing '" + commandLine + "' in " + target, ex);
        }
        return true;
    }

    @Override
    public synchronized Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ENGLISH));
    }

    /** Command names when the line has no space yet, else the command's own completion; null for an unknown command. */
    @Override
    public List<String> tabComplete(CommandSender sender, String cmdLine) {
        int spaceIndex = cmdLine.indexOf(' ');
        if (spaceIndex == -1) {
            List<String> completions = new ArrayList<String>();
            String prefix = sender instanceof Player ? "/" : "";
            synchronized (this) {
                for (Map.Entry<String, Command> e : knownCommands.entrySet()) {
                    if (e.getKey().startsWith(cmdLine.toLowerCase(Locale.ENGLISH)) && e.getValue().testPermissionSilent(sender)) {
                        completions.add(prefix + e.getKey());
                    }
                }
            }
            Collections.sort(completions, String.CASE_INSENSITIVE_ORDER);
            return completions;
        }
        String commandName = cmdLine.substring(0, spaceIndex);
        Command target = getCommand(commandName);
        if (target == null || !target.testPermissionSilent(sender)) {
            return null;
        }
        String[] args = cmdLine.substring(spaceIndex + 1).split(" ", -1);
        try {
            return target.tabComplete(sender, commandName, args);
        } catch (CommandException ex) {
            throw ex;
        } catch (Throwable ex) {
            throw new CommandException("Unhandled exception executing tab-completer for '" + cmdLine + "' in " + target, ex);
        }
    }
}
