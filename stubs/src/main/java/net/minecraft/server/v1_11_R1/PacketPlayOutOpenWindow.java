// Stand-in for Minecraft server 1.11's PacketPlayOutOpenWindow: opens (or retitles) a window on the client.
package net.minecraft.server.v1_11_R1;

public class PacketPlayOutOpenWindow implements Packet<PacketListenerPlayOut> {

    public final int windowId;
    public final IChatBaseComponent title;
    public final int slots;

    public PacketPlayOutOpenWindow(int windowId, String type, IChatBaseComponent title, int slots) {
        this.windowId = windowId;
        this.title = title;
        this.slots = slots;
    }
}
