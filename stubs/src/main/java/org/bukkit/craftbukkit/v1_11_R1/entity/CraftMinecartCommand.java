// Stand-in for CraftBukkit's CraftMinecartCommand: a command block minecart (a shape: the console never makes one).
package org.bukkit.craftbukkit.v1_11_R1.entity;

import java.util.UUID;

import net.minecraft.server.v1_11_R1.EntityMinecartCommandBlock;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.bukkit.craftbukkit.v1_11_R1.command.ServerCommandSender;
import org.bukkit.entity.minecart.CommandMinecart;

public class CraftMinecartCommand extends ServerCommandSender implements CommandMinecart {

    private final EntityMinecartCommandBlock entity;
    /**
     * Random and fixed per wrapper; CraftBukkit returns the wrapped entity's own UUID.
     */
    private final UUID uuid = UUID.randomUUID();
    private final Location location;

    public CraftMinecartCommand(CraftServer server, EntityMinecartCommandBlock entity, Location location) {
        super(server);
        this.entity = entity;
        // Fixed at construction; CraftBukkit reads the entity's live position.
        this.location = location.clone();
    }

    public EntityMinecartCommandBlock getHandle() {
        return entity;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public void sendMessage(String message) {
        print("@", message);
    }

    @Override
    public String getName() {
        return "@";
    }
}
