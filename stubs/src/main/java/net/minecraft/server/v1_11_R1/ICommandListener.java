// Stand-in for Minecraft server 1.11's ICommandListener: what can run a vanilla command; a type only here.
package net.minecraft.server.v1_11_R1;

public interface ICommandListener {
}
