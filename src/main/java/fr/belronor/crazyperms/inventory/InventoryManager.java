/*
 * Drives chest-style menus for players. openInventory makes a Bukkit inventory, binds it to an
 * InventoryGUI and starts an InventoryUpdater that keeps redrawing it from the GUI's content map.
 * The viewers map links each player to the GUI they see; it is filled on open and emptied when the
 * close event reaches quitInventory(false). Clicks in the GUI's own inventory are mapped back to a
 * content cell and cancelled. A chat prompt can take the window's place: the GUI is saved, the
 * next chat line becomes the answer, and the GUI is then reopened.
 */
package fr.belronor.crazyperms.inventory;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyinv.InventoryLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.server.v1_10_R1.ChatComponentText;
import net.minecraft.server.v1_10_R1.Container;
import net.minecraft.server.v1_10_R1.EntityPlayer;
import net.minecraft.server.v1_10_R1.PacketPlayOutOpenWindow;
import net.minecraft.server.v1_10_R1.PlayerConnection;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.Plugin;

public class InventoryManager implements Listener {

    /**
     * Captures the text between the first and the last double quote of its input, since .* is
     * greedy.
     */
    public static final Pattern haveQuotePattern = Pattern.compile("\"(.*)\"");

    /**
     * Player id to the GUI now shown. The entry lives from openInventory until the close event
     * runs quitInventory with false.
     */
    protected final Map<UUID, InventoryGUI> viewers = new HashMap<UUID, InventoryGUI>();

    protected final Plugin plugin;
    protected final Server server;

    /**
     * A pending chat prompt per player. The GUI to reopen once it is answered is kept in
     * playersPromptSave. The async chat thread takes the prompts, hence concurrent maps.
     */
    protected final Map<UUID, PlayerPromptEvent> playersPrompt = new ConcurrentHashMap<UUID, PlayerPromptEvent>();
    protected final Map<UUID, InventoryGUI> playersPromptSave = new ConcurrentHashMap<UUID, InventoryGUI>();

    public InventoryManager(Plugin plugin, Server server){
        this.plugin = plugin;
        this.server = server;
        // Registered at once, so the handlers below are live as soon as the manager exists.
        this.server.getPluginManager().registerEvents(this, this.plugin);
    }

    public Map<UUID, InventoryGUI> getViewers(){
        return viewers;
    }

    public void openInventory(Player pl, InventoryGUI gui){
        // A window still open is closed first, so its close event clears its own GUI, not this one.
        quitInventory(pl, true);
        // The client does not keep this title, because updateInventory resends the window under
        // gui.getName().
        Inventory inv = server.createInventory(null, gui.getSize().getSize(), "* Default Title *");
        gui.addViewer(pl.getUniqueId(), inv);
        gui.onOpen(pl);
        viewers.put(pl.getUniqueId(), gui);
        pl.openInventory(inv);
        // With delay 0 the first redraw runs on a later tick, after pl.openInventory has made this
        // window the player's active container.
        scheduleTask(new InventoryUpdater(this, pl), 0L);
    }

    public void scheduleTask(Runnable run, long delayTicks){
        server.getScheduler().runTaskLater(plugin, run, delayTicks);
    }

    public InventoryGUI getInventoryGUI(UUID uuid){
        return viewers.get(uuid);
    }

    /**
     * Redraws the player's window from the GUI content: it resends the open packet for the title,
     * writes each content cell into its slot and empties every slot that no cell claimed. It
     * returns early when the player has no GUI or that GUI holds no inventory for them.
     */
    public void updateInventory(Player player){

        InventoryGUI gui = getInventoryGUI(player.getUniqueId());

        if(gui == null){
            return;
        }

        Inventory inv = gui.viewers.get(player.getUniqueId());

        if(inv == null){
            return;
        }

        int invSize = inv.getSize();

        CraftPlayer craftPlayer = (CraftPlayer) player;
        EntityPlayer nmsPlayer = craftPlayer.getHandle();
        PlayerConnection connection = nmsPlayer.playerConnection;
        Container container = nmsPlayer.activeContainer;
        int windowId = container.windowId;
        // Sent under the window id already open, so the client shows that window titled with
        // gui.getName(); the type is always a chest.
        PacketPlayOutOpenWindow pow = new PacketPlayOutOpenWindow(windowId, "minecraft:chest", new ChatComponentText(gui.getName()), invSize);

        connection.sendPacket(pow);

        List<Integer> updated = new ArrayList<Integer>();

        for(Map.Entry<InventoryLocation, InventoryContent> e : gui.getContent().entrySet()){

            InventoryLocation location = e.getKey();
            InventoryContent content = e.getValue();

            if(location != null & content != null) {
                // 1-based column/row to 0-based slot index
                int finalLoc = (location.getX() + (location.getY() - 1) * 9) - 1;
                // E.g. x=3, y=2 gives 3 + 9 - 1 = 11. A cell that maps before slot 0 or past the
                // last slot is skipped, so that slot is cleared below.
                if(finalLoc >= 0 && finalLoc + 1 <= invSize) {
                    updated.add(finalLoc);
                    Material mat = content.getMat();
                    // No material or air leaves the slot empty, yet the slot still counts as
                    // updated.
                    if (mat == null || mat == Material.AIR) {
                        inv.setItem(finalLoc, null);
                        continue;
                    }

                    // Negative data and amount become 0; a null name, lore, enchantment map or
                    // flag list becomes an empty one.
                    short data = content.getData() < 0 ? 0 : content.getData();
                    String name = content.getName() == null ? "" : content.getName();
                    List<String> lores = content.getLores() == null ? new ArrayList<String>() : content.getLores();
                    int amount = content.getAmount() < 0 ? 0 : content.getAmount();
                    Map<Enchantment, Integer> enchsLvls = content.getEnchsLvls() == null ? new HashMap<Enchantment, Integer>() : content.getEnchsLvls();
                    List<ItemFlag> flags = content.getFlags() == null ? new ArrayList<ItemFlag>() : content.getFlags();
                    // An existing stack is reused, so every field is set again on each redraw.
                    ItemStack stack = inv.getItem(finalLoc);

                    if (stack == null)
                        stack = new ItemStack(mat, amount, data);

                    stack.setType(mat);
                    stack.setDurability(data);
                    stack.setAmount(amount);

                    ItemMeta meta = stack.getItemMeta();
                    meta.setDisplayName(name);
                    meta.setLore(lores);
                    // Old enchantments are removed first so that ones dropped from the content do
                    // not linger. Levels below 0 become 0, and the true argument lets levels pass
                    // the normal cap.
                    for (Map.Entry<Enchantment, Integer> existEnch : meta.getEnchants().entrySet())
                        meta.removeEnchant(existEnch.getKey());
                    for (Map.Entry<Enchantment, Integer> ench : enchsLvls.entrySet())
                        meta.addEnchant(ench.getKey(), ench.getValue() < 0 ? 0 : ench.getValue(), true);
                    meta.addItemFlags(flags.toArray(new ItemFlag[flags.size()]));
                    stack.setItemMeta(meta);
                    // The content's modifier acts last and may return another stack; the stack it
                    // returns is the one placed.
                    stack = content.getModifier().modifier(stack);

                    inv.setItem(finalLoc, stack);
                }
            }

        }

        // Slots that no in-range cell reached are emptied, so items from an earlier layout
        // disappear.
        for(int i = 0; i < invSize; i++)
            if(!updated.contains(i))
                inv.setItem(i, null);

    }

    /**
     * With close true it only closes the window; the close event then calls back here with false,
     * which runs onClose and drops the player from both viewer maps. With false and no GUI,
     * nothing happens.
     */
    public void quitInventory(Player who, boolean close){
        if(close){
            who.closeInventory();
            return;
        }
        UUID uuid = who.getUniqueId();
        InventoryGUI gui = getInventoryGUI(uuid);
        if(gui == null){
            return;
        }
        gui.onClose(who);
        gui.viewers.remove(uuid);
        viewers.remove(uuid);
    }

    @EventHandler
    public void inventoryQuitEvent(InventoryCloseEvent e){

        HumanEntity who = e.getPlayer();

        if(!(who instanceof Player)){
            return;
        }

        quitInventory((Player)who, false);

    }

    @EventHandler
    public void inventoryClickEvent(InventoryClickEvent e){

        HumanEntity whoHuman = e.getWhoClicked();

        if(!(whoHuman instanceof Player)){
            return;
        }

        Player who = (Player)whoHuman;
        UUID uuid = who.getUniqueId();
        InventoryGUI gui = getInventoryGUI(uuid);

        if(gui == null){
            return;
        }

        // Ignore clicks in inventories other than this GUI's
        if(gui.getViewers().get(uuid).hashCode() != e.getInventory().hashCode()){
            return;
        }

        // Clicking outside closes the GUI, and the event is not cancelled.
        if(e.getSlotType() == InventoryType.SlotType.OUTSIDE){
            quitInventory(who, true);
            return;
        }

        int slotNum = e.getSlot();
        int line = (int)(Math.floor(slotNum / 9));
        int col = slotNum % 9;

        InventoryContent contentAt = InventoryGUI.getAt(gui.getContent(), (col + 1), (line + 1));

        // A click in the player's own inventory, below the GUI, fires no button.
        if(contentAt != null && e.getRawSlot() < e.getInventory().getSize()){
            contentAt.click(who, e.getClick());
        }

        // Every click in the window is cancelled, so items cannot be moved in or out of the GUI.
        e.setCancelled(true);

    }

    /**
     * Opens a prompt only for a player who has a GUI open; otherwise it returns and does nothing.
     */
    public void addPlayerPromptEvent(Player pl, PlayerPromptEvent e){
        InventoryGUI gui = getInventoryGUI(pl.getUniqueId());
        if(gui == null){
            return;
        }
        // Saved before closing, because closing removes the GUI from viewers.
        playersPromptSave.put(pl.getUniqueId(), gui);
        quitInventory(pl, true);
        pl.sendMessage("§c(Enter §e!esc §cto escape the prompt) (You can use > at the start to take into account the spaces)");
        playersPrompt.put(pl.getUniqueId(), e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void asyncChatEvent(AsyncPlayerChatEvent e){

        // Taken at once, so a second line sent before the answer is handled finds no prompt.
        final PlayerPromptEvent prompt = playersPrompt.remove(e.getPlayer().getUniqueId());
        if(prompt != null){
            // "!esc" in any case gives a null answer. Other text goes through
            // CrazyUtils.revertTranslateAlternateColorCodes with '&', and one leading > is
            // dropped, so ">  x" keeps its spaces as "  x".
            String str = e.getMessage().equalsIgnoreCase("!esc") ? null : e.getMessage();
            if(str != null)
                str = CrazyUtils.revertTranslateAlternateColorCodes('&', str);
            if(str != null && str.startsWith(">"))
                str = str.substring(1);
            e.getPlayer().sendMessage(str == null ? "§cEscaped" : "§aValue entered : '" + str + "'");
            final String answer = str;
            // The answer and the reopening run on the main thread: now when the chat comes from it,
            // else at the next tick.
            Runnable task = () -> {
                prompt.playerString(answer);
                openInventory(e.getPlayer(), playersPromptSave.get(e.getPlayer().getUniqueId()));
            };
            if(server.isPrimaryThread()) task.run(); else scheduleTask(task, 0L);
            // With no recipients, no player sees the answer as a chat message.
            e.getRecipients().clear();
        }

    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void playerCommandEvent(PlayerCommandPreprocessEvent e){
        // Commands are blocked only while a prompt waits; the entry goes when the chat answer is
        // taken.
        if(playersPrompt.containsKey(e.getPlayer().getUniqueId())){
            e.setCancelled(true);
            e.getPlayer().sendMessage("§cCommand disabled while prompt for an inventory ! (Enter §e!esc §cto escape the prompt)");
        }
    }

}
