// Stand-in for Minecraft server 1.11's CommandBlockListenerAbstract: a command block as a command listener.
package net.minecraft.server.v1_11_R1;

public abstract class CommandBlockListenerAbstract implements ICommandListener {
}
