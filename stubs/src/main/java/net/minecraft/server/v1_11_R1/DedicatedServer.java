// Stand-in for Minecraft server 1.11's DedicatedServer: holds the remote console's command listener.
package net.minecraft.server.v1_11_R1;

public class DedicatedServer extends MinecraftServer {

    public RemoteControlCommandListener remoteControlCommandListener = new RemoteControlCommandListener();
}
