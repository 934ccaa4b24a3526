// Compile-only shape of Minecraft server 1.10 (NMS v1_10_R1) boss-bar packet, used only by legacy code.
package net.minecraft.server.v1_10_R1;

public class PacketPlayOutBoss implements Packet {

    public static enum Action {
        ADD, REMOVE
    }

    public PacketPlayOutBoss(Action action, BossBattle bossBattle) {
    }
}
