// Stand-in for Minecraft server 1.11's PacketListenerPlayOut: the client side of play packets; a type only here.
package net.minecraft.server.v1_11_R1;

public interface PacketListenerPlayOut {
}
