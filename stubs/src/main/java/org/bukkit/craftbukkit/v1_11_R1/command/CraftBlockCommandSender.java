// Stand-in for CraftBukkit's CraftBlockCommandSender: a command block running a command (a shape: the console never makes one).
package org.bukkit.craftbukkit.v1_11_R1.command;

import net.minecraft.server.v1_11_R1.CommandBlockListenerAbstract;
import net.minecraft.server.v1_11_R1.ICommandListener;

import org.bukkit.command.BlockCommandSender;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;

public class CraftBlockCommandSender extends ServerCommandSender implements BlockCommandSender {

    private final CommandBlockListenerAbstract commandBlock;

    public CraftBlockCommandSender(CraftServer server, CommandBlockListenerAbstract commandBlock) {
        super(server);
        this.commandBlock = commandBlock;
    }

    public ICommandListener getTileEntity() {
        return commandBlock;
    }

    @Override
    public void sendMessage(String message) {
        // Prints to the host output; CraftBukkit sends each line to the command block itself.
        print("@", message);
    }

    @Override
    public String getName() {
        return "@";
    }
}
