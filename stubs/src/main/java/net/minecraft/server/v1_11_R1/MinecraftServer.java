// Stand-in for Minecraft server 1.11's MinecraftServer: the vanilla server as a command listener; a type only here.
package net.minecraft.server.v1_11_R1;

public abstract class MinecraftServer implements ICommandListener {
}
