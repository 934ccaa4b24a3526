/*
 * Classifies a Bukkit command sender into a fixed set of types and offers typed access to it, plus
 * a bridge to the server's internal command listener objects through the v1_11_R1 server classes
 * it imports. The type is computed once in the constructor from the sender's runtime class, and
 * toPlayer or toConsole check it before casting. CommandBase builds one of these for each command
 * call.
 */
package fr.belronor.crazyapi.utils;

import mkremins.fanciful.FancyMessage;

import net.minecraft.server.v1_11_R1.DedicatedServer;
import net.minecraft.server.v1_11_R1.ICommandListener;

import org.bukkit.Server;
import org.bukkit.command.BlockCommandSender;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.ProxiedCommandSender;
import org.bukkit.command.RemoteConsoleCommandSender;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.bukkit.craftbukkit.v1_11_R1.command.CraftBlockCommandSender;
import org.bukkit.craftbukkit.v1_11_R1.command.ProxiedNativeCommandSender;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftMinecartCommand;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.entity.minecart.CommandMinecart;

public class CommandSenderInfo {

    /**
     * Each constant pairs a display name with the Bukkit interface that identifies it; declaration
     * order decides which constant wins when a class implements several.
     */
    public enum CommandSenderType {
        PLAYER("Player", Player.class),
        CONSOLE("Console", ConsoleCommandSender.class),
        COMMAND_BLOCK("Command block", BlockCommandSender.class),
        COMMAND_MINECART("Command minecart", CommandMinecart.class),
        REMOTE_CONSOLE("Remote console", RemoteConsoleCommandSender.class),
        PROXIED("Proxied", ProxiedCommandSender.class),
        OTHER("Other Sender", CommandSender.class);

        private final String name;
        private final Class<? extends CommandSender> clazz;

        CommandSenderType(final String name, final Class<? extends CommandSender> clazz){
            this.name = name;
            this.clazz = clazz;
        }

        public String getName(){ return this.name; }
        public Class<? extends CommandSender> getClazz(){ return this.clazz; }

        public static final CommandSenderType getType(final Class<? extends CommandSender> clazz){
            for(final CommandSenderType t : CommandSenderType.values()){
                // Constants are tried in declaration order and the first interface the class
                // implements wins, so a CraftPlayer class matches PLAYER. OTHER maps to
                // CommandSender itself, so it catches every sender that no earlier constant
                // matched.
                if(t.getClazz().isAssignableFrom(clazz)) return t;
            }
            return OTHER;
        }

        /**
         * Returns the server-internal listener behind a sender by casting to the CraftBukkit
         * implementation class; any sender outside the six listed kinds raises
         * IllegalArgumentException.
         */
        public static final ICommandListener getListener(final CommandSender sender, final Server bukkitServer){

            if(sender instanceof Player)                    return ((CraftPlayer)sender).getHandle();
            if(sender instanceof BlockCommandSender)        return ((CraftBlockCommandSender)sender).getTileEntity();
            if(sender instanceof CommandMinecart)           return ((CraftMinecartCommand)sender).getHandle().getCommandBlock();
            // Remote console is checked before plain console, so a sender that is both takes this
            // branch; its listener comes from the passed server, not from the sender.
            if(sender instanceof RemoteConsoleCommandSender)return ((DedicatedServer)((CraftServer)bukkitServer).getServer()).remoteControlCommandListener;  // Dedicated Server
            if(sender instanceof ConsoleCommandSender)      return ((CraftServer)sender.getServer()).getServer();                               // Server
            if(sender instanceof ProxiedCommandSender)      return ((ProxiedNativeCommandSender)sender).getHandle();

            throw new IllegalArgumentException("Cannot make " + sender + " a vanilla command listener");
        }

        /**
         * Checks if a type is in a list
         * @param type The current type to search
         * @param types The list to search into
         * @return TRUE if the type is in the list
         */
        public static final boolean isTypeOf(final CommandSenderType type, final CommandSenderType... types){
            for(final CommandSenderType t : types){
                if(t == type) return true;
            }
            return false;
        }
    }

    /**
     * Non-static inner class, so it can only be created with an enclosing CommandSenderInfo, as
     * toPlayer and toConsole do.
     */
    public class UnsupportedTypeException extends RuntimeException {
        // ERROR TYPE
    }

    private final CommandSender sender;
    private final CommandSenderType type;

    public CommandSenderInfo(final CommandSender sender){
        this.sender = sender;
        // The type is fixed here; calling getClass() means a null sender fails with
        // NullPointerException.
        this.type = CommandSenderType.getType(this.sender.getClass());
    }

    public CommandSender getSender(){ return this.sender; }
    public CommandSenderType getType(){ return this.type; }

    public void sendMessage(final String message){
        this.getSender().sendMessage(message);
    }

    public void sendFormatedMessage(final FancyMessage fancyMessage, final Server server){
        fancyMessage.send(this.getSender(), server);
    }

    public Player toPlayer(){
        // Non-player senders get UnsupportedTypeException here rather than a ClassCastException.
        if(this.getType() == CommandSenderType.PLAYER) return (Player) this.getSender();
        throw new UnsupportedTypeException();
    }

    public ConsoleCommandSender toConsole(){
        // Casting is allowed only when the stored type is CONSOLE; every other type throws
        // UnsupportedTypeException.
        if(this.getType() == CommandSenderType.CONSOLE) return (ConsoleCommandSender) this.getSender();
        throw new UnsupportedTypeException();
    }
}
