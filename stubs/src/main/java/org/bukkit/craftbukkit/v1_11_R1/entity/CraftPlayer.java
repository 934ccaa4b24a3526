// Stand-in for CraftBukkit's CraftPlayer: a connected player of the stand-in host; what it receives is printed as "[name] ...".
package org.bukkit.craftbukkit.v1_11_R1.entity;

import java.util.Set;
import java.util.UUID;

import net.minecraft.server.v1_11_R1.ChatComponentText;
import net.minecraft.server.v1_11_R1.Container;
import net.minecraft.server.v1_11_R1.EntityPlayer;
import net.minecraft.server.v1_11_R1.PacketPlayOutOpenWindow;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.bukkit.craftbukkit.v1_11_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_11_R1.inventory.CraftInventoryView;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;

public class CraftPlayer implements Player {

    /**
     * Shared by all players here, whereas the server keeps this window-id counter, cycling 1 to
     * 100, per player.
     */
    private static int windowIds;

    private final CraftServer server;
    private final EntityPlayer entity;
    private final String name;
    private final UUID uuid;
    private final PermissibleBase perm;
    private boolean op;
    private Location location;
    private Location target;
    private String listName;
    private InventoryView view;

    public CraftPlayer(CraftServer server, EntityPlayer entity, String name, UUID uuid, Location location) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.uuid = uuid;
        this.location = location.clone();
        entity.setBukkitEntity(this);
        this.perm = new PermissibleBase(this, server.getPluginManager());
    }

    public EntityPlayer getHandle() {
        return entity;
    }

    /** Host-internal: prints a line this player's client shows (nothing once he has left). */
    public void receive(String line) {
        if (!entity.playerConnection.processedDisconnect) {
            server.print("[" + name + "] " + line);
        }
    }

    @Override
    public void sendMessage(String message) {
        if (message != null) {
            for (String line : message.split("\n", -1)) {
                receive(line);
            }
        }
    }

    @Override
    public void sendMessage(String[] messages) {
        for (String message : messages) {
            sendMessage(message);
        }
    }

    @Override
    public CraftServer getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public String getDisplayName() {
        // Always the login name here; in CraftBukkit it is the display name, which setDisplayName
        // can change.
        return name;
    }

    @Override
    public String getPlayerListName() {
        return listName == null ? name : listName;
    }

    @Override
    public void setPlayerListName(String name) {
        this.listName = name;
    }

    @Override
    public synchronized Location getLocation() {
        return location.clone();
    }

    @Override
    public synchronized CraftWorld getWorld() {
        return (CraftWorld) location.getWorld();
    }

    /** Host-internal: moves the player (the block looked at is forgotten when the world changes). */
    public synchronized void setLocation(Location location) {
        if (location.getWorld() != this.location.getWorld()) {
            target = null;
        }
        this.location = location.clone();
    }

    /** Host-internal: the block the player looks at, in his world. */
    public synchronized void lookAt(int x, int y, int z) {
        target = new Location(location.getWorld(), x, y, z);
    }

    /** The block looked at (set by the console; the distance is not checked), else the block at the player's feet. */
    @Override
    public synchronized Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        // The transparent set is ignored as well, whereas Bukkit traces the line of sight through
        // those materials.
        return (target != null ? target : location).getBlock();
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        if (value != op) {
            op = value;
            perm.recalculatePermissions();
        }
    }

    @Override
    public boolean isPermissionSet(String name) {
        return perm.isPermissionSet(name);
    }

    @Override
    public boolean hasPermission(String name) {
        return perm.hasPermission(name);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return perm.addAttachment(plugin);
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        perm.removeAttachment(attachment);
    }

    @Override
    public void recalculatePermissions() {
        perm.recalculatePermissions();
    }

    /**
     * Null when no window is open here; CraftBukkit instead returns a view of the player's own
     * inventory.
     */
    @Override
    public synchronized InventoryView getOpenInventory() {
        return view;
    }

    /** Closes an open window first (firing InventoryCloseEvent), opens a new window id and sends the open-window packet. */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        closeInventory();
        synchronized (this) {
            view = new CraftInventoryView(this, inventory);
            Container container = new Container();
            windowIds = windowIds % 100 + 1;
            container.windowId = windowIds;
            entity.activeContainer = container;
        }
        entity.playerConnection.sendPacket(new PacketPlayOutOpenWindow(entity.activeContainer.windowId, "minecraft:chest",
                new ChatComponentText(inventory.getTitle()), inventory.getSize()));
        return view;
    }

    @Override
    public void closeInventory() {
        InventoryView closed;
        synchronized (this) {
            closed = view;
            if (closed == null) {
                return;
            }
            view = null;
            entity.activeContainer = entity.defaultContainer;
        }
        receive("window closed");
        server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
    }

    @Override
    public void kickPlayer(String message) {
        receive("kicked: " + message);
        server.disconnect(this);
    }

    /**
     * Always true here; in CraftBukkit a player hidden with hidePlayer is not seen.
     */
    @Override
    public boolean canSee(Player player) {
        return true;
    }

    /**
     * Only prints the sound name; location, volume and pitch are ignored, while Bukkit plays the
     * sound at that location for this player.
     */
    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound " + sound);
    }

    @Override
    public String toString() {
        return "CraftPlayer{name=" + name + "}";
    }
}
