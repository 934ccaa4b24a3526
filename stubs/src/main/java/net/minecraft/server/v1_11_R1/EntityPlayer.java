// Stand-in for Minecraft server 1.11's EntityPlayer: the server side of a connected player.
package net.minecraft.server.v1_11_R1;

import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;

public class EntityPlayer implements ICommandListener {

    public final Container defaultContainer = new Container();
    public Container activeContainer = defaultContainer;
    public PlayerConnection playerConnection = new PlayerConnection(this);
    private CraftPlayer bukkitEntity;

    public CraftPlayer getBukkitEntity() {
        return bukkitEntity;
    }

    /** Host-internal: links the Bukkit view of this player. */
    public void setBukkitEntity(CraftPlayer bukkitEntity) {
        this.bukkitEntity = bukkitEntity;
    }
}
