// Stand-in for Minecraft server 1.11's PlayerConnection: the link to a player's client; here it keeps and prints what the client would show.
package net.minecraft.server.v1_11_R1;

import java.util.ArrayList;
import java.util.List;

public class PlayerConnection {

    public final EntityPlayer player;
    /** Set once the player has left: nothing sent afterwards reaches a client. */
    public boolean processedDisconnect;
    /** What the client shows: its boss bars, and the last window opened with the open container's id. */
    private final List<BossBattle> bars = new ArrayList<>();
    private PacketPlayOutOpenWindow window;

    public PlayerConnection(EntityPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet<?> packet) {
        if (processedDisconnect) {
            return;
        }
        if (packet instanceof PacketPlayOutOpenWindow) {
            window = (PacketPlayOutOpenWindow) packet;
            show("window " + window.windowId + " '" + text(window.title) + "' (" + window.slots + " slots)");
        } else if (packet instanceof PacketPlayOutBoss) {
            PacketPlayOutBoss boss = (PacketPlayOutBoss) packet;
            String title = text(boss.bar.title);
            switch (boss.action) {
            case ADD:
                if (!bars.contains(boss.bar)) bars.add(boss.bar);
                show("boss bar shown: '" + title + "' " + percent(boss.bar));
                break;
            case REMOVE:
                bars.remove(boss.bar);
                show("boss bar hidden: '" + title + "'");
                break;
            default:
            }
        }
    }

    private void show(String line) {
        player.getBukkitEntity().receive(line);
    }

    private static String text(IChatBaseComponent c) {
        return c == null ? "" : c.toPlainText();
    }

    public static String percent(BossBattle bar) {
        return Math.round(bar.getProgress() * 100) + "%";
    }

    /** Host-internal: the boss bars the client shows, and the title of its open window (null when none). */
    public List<BossBattle> getBars() {
        return new ArrayList<>(bars);
    }

    public String getWindowTitle() {
        return window != null && window.windowId == player.activeContainer.windowId && window.windowId != 0 ? text(window.title) : null;
    }
}
