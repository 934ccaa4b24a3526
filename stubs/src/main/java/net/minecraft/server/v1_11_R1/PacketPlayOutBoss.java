// Stand-in for Minecraft server 1.11's PacketPlayOutBoss: shows, updates or hides a boss bar on the client.
package net.minecraft.server.v1_11_R1;

public class PacketPlayOutBoss implements Packet<PacketListenerPlayOut> {

    public enum Action { ADD, REMOVE, UPDATE_PCT }

    public final Action action;
    public final BossBattle bar;

    public PacketPlayOutBoss(Action action, BossBattle bar) {
        this.action = action;
        this.bar = bar;
    }
}
