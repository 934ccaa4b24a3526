// Stand-in for Minecraft server 1.11's EntityMinecartCommandBlock: a command block minecart.
package net.minecraft.server.v1_11_R1;

public class EntityMinecartCommandBlock {

    private final CommandBlockListenerAbstract commandBlock = new CommandBlockListenerAbstract() {
    };

    public CommandBlockListenerAbstract getCommandBlock() {
        return commandBlock;
    }
}
