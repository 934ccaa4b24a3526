// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) open-window packet, used only by legacy code.
package net.minecraft.server.v1_10_R1;

public class PacketPlayOutOpenWindow implements Packet {

    public PacketPlayOutOpenWindow(int windowId, String type, IChatBaseComponent title, int slots) {
    }
}
