/*
 * Registers itself as a Bukkit listener and drives every GUI: openInventory creates a chest
 * inventory, records the player in both viewer maps and starts an InventoryUpdater that redraws on
 * a timer. updateInventory rebuilds every slot from the current menu's content and retitles the
 * open window with a packet. Clicks inside the window are cancelled and routed to the content at
 * the clicked slot, and closing the window removes the player's entries. Chat prompts close the
 * GUI, take the player's next chat line as the answer, block commands meanwhile, and then reopen
 * the same GUI.
 */
package fr.belronor.crazyinv;

import fr.belronor.crazyapi.utils.CrazyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import net.minecraft.server.v1_11_R1.ChatComponentText;
import net.minecraft.server.v1_11_R1.Container;
import net.minecraft.server.v1_11_R1.EntityPlayer;
import net.minecraft.server.v1_11_R1.PacketPlayOutOpenWindow;
import net.minecraft.server.v1_11_R1.PlayerConnection;

import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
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

public class InventoryManager implements Listener
{
    public static final Pattern haveQuotePattern = Pattern.compile("\"(.*)\"");

    /**
     * Player UUID to the GUI they have open; an entry exists from openInventory until the close
     * event.
     */
    protected final Map<UUID, InventoryGUI> viewers = new HashMap<>();
    protected final Plugin plugin;
    protected final Server server;

    /**
     * Pending chat prompts. The saved GUI is reopened once the answer arrives. The async chat
     * thread takes the prompts, hence concurrent maps.
     */
    protected final Map<UUID, PlayerPromptEvent> playersPrompt = new ConcurrentHashMap<>();
    protected final Map<UUID, InventoryGUI> playersPromptSave = new ConcurrentHashMap<>();

    public InventoryManager(Plugin plugin, Server server)
    {
        this.plugin = plugin;
        this.server = server;

        this.server.getPluginManager().registerEvents(this, this.plugin);
    }

    public Map<UUID, InventoryGUI> getViewers()
    {
        return viewers;
    }

    public void openInventory(Player pl, InventoryGUI gui)
    {
        // A window still open is closed first, so its close event clears its own GUI, not this one.
        quitInventory(pl, true);
        // The title here is a placeholder; updateInventory sends the current menu's real name.
        Inventory inv = server.createInventory(null, gui.getSize().getSize(), "* Default Title *");
        gui.addViewer(pl.getUniqueId(), inv);
        gui.onOpen(pl);
        viewers.put(pl.getUniqueId(), gui);
        pl.openInventory(inv);

        // Delay 0 runs the first redraw on the next tick, after the window has opened.
        scheduleTask(new InventoryUpdater(this, pl), 0L);
    }

    public void scheduleTask(Runnable run, long delayTicks)
    {
        server.getScheduler().runTaskLater(plugin, run, delayTicks);
    }

    public InventoryGUI getInventoryGUI(UUID uuid)
    {
        return this.viewers.get(uuid);
    }

    /**
     * Returns false, drawing nothing, when the player has no GUI or that GUI holds no inventory
     * for them; InventoryUpdater stops its loop on false.
     */
    public boolean updateInventory(Player player)
    {
        InventoryGUI gui = this.getInventoryGUI(player.getUniqueId());
        if (gui == null)
            return false;
        Inventory inv = gui.viewers.get(player.getUniqueId());
        if(inv == null)
            return false;

        final int invSize = inv.getSize();

        final CraftPlayer craftPlayer = (CraftPlayer) player;
        final EntityPlayer nmsPlayer = craftPlayer.getHandle();
        final PlayerConnection connection = nmsPlayer.playerConnection;
        Container container = nmsPlayer.activeContainer;
        int windowId = container.windowId;
        // Re-sending the open-window packet with the window id of the player's active container
        // retitles that same chest window of invSize slots with the current menu's name.
        PacketPlayOutOpenWindow pow = new PacketPlayOutOpenWindow(windowId,
                "minecraft:chest",
                new ChatComponentText(gui.getName()),
                invSize);
        connection.sendPacket(pow);

        List<Integer> updated = new ArrayList<>();
        for (Map.Entry<InventoryLocation, InventoryContent> e : gui.getContent().entrySet())
        {
            InventoryLocation location = e.getKey();
            InventoryContent content = e.getValue();
            if (location == null || content == null)
                continue;

            // Locations are a 1-based column and row on a nine-wide grid: x=3, y=2 gives 3 + 9 - 1
            // = 11. A location outside the window, such as y=2 in a nine-slot GUI (slot 9 or
            // more), is skipped.
            final int finalLoc = location.getX() + (location.getY() - 1) * 9 - 1;
            if (finalLoc < 0 || finalLoc + 1 > invSize)
                continue;

            updated.add(finalLoc);

            Material mat = content.getMat();
            // The slot is already marked updated, so an AIR entry empties it here and the clearing
            // loop below leaves it alone.
            if (mat == null || mat == Material.AIR)
            {
                inv.setItem(finalLoc, null);
                continue;
            }

            // Negative damage, amount and enchantment levels are raised to 0, and null fields fall
            // back to empty values.
            short data = content.getData() < 0 ? 0 : content.getData();
            String name = content.getName() == null ? "" : content.getName();
            List<String> lores = content.getLores() == null ? new ArrayList<>() : content.getLores();
            int amount = content.getAmount() < 0 ? 0 : content.getAmount();
            Map<Enchantment, Integer> enchsLvls = content.getEnchsLvls() == null ? new HashMap<Enchantment, Integer>() : content.getEnchsLvls();
            List<ItemFlag> flags = content.getFlags() == null ? new ArrayList<ItemFlag>() : content.getFlags();

            // An item already in the slot is reused and overwritten field by field; only an empty
            // slot gets a new stack.
            ItemStack stack = inv.getItem(finalLoc);
            if (stack == null)
            {
                stack = new ItemStack(mat, amount, data);
            }
            stack.setType(mat);
            stack.setDurability(data);
            stack.setAmount(amount);

            ItemMeta meta = stack.getItemMeta();
            meta.setDisplayName(name);
            meta.setLore(lores);

            // Old enchantments are removed first so a reused stack shows exactly the configured
            // set.
            for (Map.Entry<Enchantment, Integer> existEnch : meta.getEnchants().entrySet())
            {
                meta.removeEnchant(existEnch.getKey());
            }

            // The true argument lets levels exceed an enchantment's normal maximum.
            for (Map.Entry<Enchantment, Integer> ench : enchsLvls.entrySet())
            {
                meta.addEnchant(ench.getKey(), ench.getValue() < 0 ? 0 : ench.getValue(), true);
            }

            meta.addItemFlags(flags.toArray(new ItemFlag[flags.size()]));
            stack.setItemMeta(meta);

            // The modifier sees the fully built stack, and whatever it returns is what goes in the
            // slot.
            stack = content.getModifier().modifier(stack);

            inv.setItem(finalLoc, stack);
        }
        // Any slot no content entry claimed is emptied, so items left from a previous menu
        // disappear.
        for (int i = 0; i < invSize; i++)
        {
            if (updated.contains(i))
                continue;
            inv.setItem(i, null);
        }
        return true;
    }

    /**
     * With close=true this only asks the client to close the window; the resulting close event
     * calls back with close=false, which runs onClose and removes the player from both viewer
     * maps.
     */
    public void quitInventory(Player who, boolean close)
    {
        if (close)
        {
            who.closeInventory();
            return;
        }
        UUID uuid = who.getUniqueId();
        InventoryGUI gui = getInventoryGUI(uuid);
        if (gui == null)
            return;
        gui.onClose(who);
        gui.viewers.remove(uuid);
        this.viewers.remove(uuid);
    }

    @EventHandler
    public void inventoryQuitEvent(InventoryCloseEvent e)
    {
        HumanEntity who = e.getPlayer();
        if (!(who instanceof Player))
            return;
        quitInventory((Player) who, false);
    }

    @EventHandler
    public void inventoryClickEvent(InventoryClickEvent e)
    {
        HumanEntity whoHuman = e.getWhoClicked();
        if (!(whoHuman instanceof Player))
            return;
        Player who = (Player) whoHuman;
        UUID uuid = who.getUniqueId();
        InventoryGUI gui = getInventoryGUI(uuid);
        if (gui == null)
            return;
        // Only clicks in the inventory this GUI opened for the player are handled; other windows
        // pass through untouched.
        if (gui.getViewers().get(uuid).hashCode() != e.getInventory().hashCode())
            return;

        // A click outside the window area closes the GUI.
        if (e.getSlotType() == InventoryType.SlotType.OUTSIDE)
        {
            quitInventory(who, true);
            return;
        }

        int slotNum = e.getSlot();
        // Inverse of the slot mapping in updateInventory: slot 11 gives row 1 and column 2, looked
        // up as column 3, row 2.
        int line = (int) Math.floor(slotNum / 9);
        int col = slotNum % 9;
        InventoryContent contentAt = InventoryGUI.getAt(gui.getContent(), col + 1, line + 1);
        // A click in the player's own inventory, below the GUI, fires no button.
        if(contentAt != null && e.getRawSlot() < e.getInventory().getSize())
        {
            contentAt.click(who, e.getClick());
        }
        // Every click in the window is cancelled, so items cannot be taken out, moved or put in.
        e.setCancelled(true);
    }

    /**
     * Does nothing unless the player has a GUI open. The GUI is saved before the window closes
     * because the close event removes it from viewers, and the saved GUI is what gets reopened
     * after the answer.
     */
    public void addPlayerPromptEvent(Player pl, PlayerPromptEvent e)
    {
        InventoryGUI gui = getInventoryGUI(pl.getUniqueId());
        if (gui == null)
            return;
        playersPromptSave.put(pl.getUniqueId(), gui);
        this.quitInventory(pl, true);
        pl.sendMessage("§c(Enter §e!esc §cto escape the prompt) (You can use > at the start to take into account the spaces)");
        playersPrompt.put(pl.getUniqueId(), e);
    }

    // LOWEST: the prompt reads the answer as typed, before the chat handlers rewrite it
    @EventHandler (priority = EventPriority.LOWEST)
    public void asyncChatEvent(AsyncPlayerChatEvent e) // Async event
    {
        // Taken at once, so a second line sent before the answer is handled finds no prompt.
        final PlayerPromptEvent prompt = playersPrompt.remove(e.getPlayer().getUniqueId());
        if(prompt != null)
        {
            // The answer !esc, in any letter case, becomes null, which the prompt receives as an
            // escape.
            String str = (e.getMessage().equalsIgnoreCase("!esc") ? null : e.getMessage());
            if(str != null)
            {
                str = CrazyUtils.revertTranslateAlternateColorCodes('&', str);
            }
            if(str != null)
            {
                // A leading > is dropped, so '> two words' yields ' two words' with its leading
                // space kept.
                if(str.startsWith(">"))
                    str = str.substring(1);
            }
            e.getPlayer().sendMessage(str == null ? "§cEscaped" : "§aValue entered : '" + str + "'");
            final String answer = str;
            // The answer and the reopening run on the main thread: now when the chat comes from it,
            // else at the next tick.
            Runnable task = () -> {
                prompt.playerString(answer);
                this.openInventory(e.getPlayer(), playersPromptSave.get(e.getPlayer().getUniqueId()));
            };
            if(server.isPrimaryThread()) task.run(); else scheduleTask(task, 0L);
            // Emptying the recipients keeps the answer out of everyone's chat while the event
            // itself goes on.
            e.getRecipients().clear();
        }
    }

    /**
     * HIGHEST runs this late among the handlers; any command is refused while a prompt still
     * awaits the player's answer.
     */
    @EventHandler (priority = EventPriority.HIGHEST)
    public void playerCommandEvent(PlayerCommandPreprocessEvent e)
    {
        if(playersPrompt.containsKey(e.getPlayer().getUniqueId()))
        {
            e.setCancelled(true);
            e.getPlayer().sendMessage("§cCommand disabled while prompt for an inventory ! (Enter §e!esc §cto escape the prompt)");
        }
    }
}
