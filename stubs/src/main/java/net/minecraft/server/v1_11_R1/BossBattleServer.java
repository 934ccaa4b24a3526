// Stand-in for Minecraft server 1.11's BossBattleServer: a boss bar the server shows to the players added to it.
package net.minecraft.server.v1_11_R1;

import java.util.LinkedHashSet;
import java.util.Set;

public class BossBattleServer extends BossBattle {

    private final Set<EntityPlayer> players = new LinkedHashSet<>();
    /**
     * Only a field here; Minecraft's BossBattleServer also has setVisible, which sends every added
     * player ADD or REMOVE on a change.
     */
    public boolean visible = true;

    public BossBattleServer(IChatBaseComponent title, BarColor color, BarStyle style) {
        super(title, color, style);
    }

    @Override
    public void setProgress(float progress) {
        if (progress != getProgress()) {
            super.setProgress(progress);
            send(PacketPlayOutBoss.Action.UPDATE_PCT);
        }
    }

    private void send(PacketPlayOutBoss.Action action) {
        if (visible)
            for (EntityPlayer p : players)
                p.playerConnection.sendPacket(new PacketPlayOutBoss(action, this));
    }

    public void addPlayer(EntityPlayer player) {
        if (players.add(player) && visible)
            player.playerConnection.sendPacket(new PacketPlayOutBoss(PacketPlayOutBoss.Action.ADD, this));
    }

    public void removePlayer(EntityPlayer player) {
        if (players.remove(player) && visible)
            player.playerConnection.sendPacket(new PacketPlayOutBoss(PacketPlayOutBoss.Action.REMOVE, this));
    }
}
