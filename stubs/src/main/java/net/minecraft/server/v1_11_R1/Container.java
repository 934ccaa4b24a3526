// Stand-in for Minecraft server 1.11's Container: an open window, known by its id.
package net.minecraft.server.v1_11_R1;

public class Container {

    public int windowId;
}
