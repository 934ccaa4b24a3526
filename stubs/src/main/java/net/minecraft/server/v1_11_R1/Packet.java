// Stand-in for Minecraft server 1.11's Packet: what the server sends to a client.
package net.minecraft.server.v1_11_R1;

public interface Packet<T> {
}
