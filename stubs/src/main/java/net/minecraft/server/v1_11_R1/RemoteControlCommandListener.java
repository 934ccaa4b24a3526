// Stand-in for Minecraft server 1.11's RemoteControlCommandListener: the remote console (rcon) as a command listener.
package net.minecraft.server.v1_11_R1;

public class RemoteControlCommandListener implements ICommandListener {
}
