// Stand-in for Minecraft server 1.11's IChatBaseComponent: a chat text component.
package net.minecraft.server.v1_11_R1;

public interface IChatBaseComponent {

    String toPlainText();
}
