// Stand-in for CraftBukkit's CraftServer: a plain host that loads and runs plugins, driven by a line console; not a Minecraft server.
package org.bukkit.craftbukkit.v1_11_R1;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.MemoryEconomy;
import net.milkbowl.vault.permission.Permission;
import net.minecraft.server.v1_11_R1.BossBattle;
import net.minecraft.server.v1_11_R1.DedicatedServer;
import net.minecraft.server.v1_11_R1.EntityPlayer;
import net.minecraft.server.v1_11_R1.PlayerConnection;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.craftbukkit.v1_11_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_11_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_11_R1.inventory.CraftInventory;
import org.bukkit.craftbukkit.v1_11_R1.scheduler.CraftScheduler;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.SimpleServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

public class CraftServer implements Server {

    private static final Logger LOGGER = Logger.getLogger("Minecraft");
    private static final String BLOCKS_FILE = "blocks.txt";
    private static final String HELP = String.join("\n",
            "console <command line>        the console runs a command",
            "join <name> [uuid]            a player joins (offline-mode UUID by default); quit <name>",
            "op <name> | deop <name>       perm <name> <node> [true|false]       has <name> <node>",
            "cmd <name> <command line>     chat <name> <message>                 tab <name> <buffer>",
            "world <name> <world>          moves the player to the world (created if unknown)",
            "place <world> <x> <y> <z> <material> [line1|line2|line3|line4]     block <world> <x> <y> <z>",
            "look <name> <x> <y> <z>       rclick <name> | lclick <name> | break <name>  (on the block looked at)",
            "inv <name>                    click <name> <slot|-999> [LEFT|RIGHT|SHIFT_LEFT|...]      close <name>",
            "                              (click: the top inventory's slots, then the player's 27 storage and 9 hotbar slots)",
            "money <name> <amount>         balance <name>                        info <name>",
            "vault groups|primary|prefix|suffix <player> [world]   vault ingroup <player> <group> [world]",
            "vault allgroups               vault gprefix|gsuffix <group> [world]",
            "tick [N]                      plugins | commands | help | stop",
            "Each line but tick, help and stop then runs one tick.");

    static {
        LOGGER.setUseParentHandlers(false);
        LOGGER.addHandler(new Handler() {
            private final SimpleFormatter formatter = new SimpleFormatter();

            @Override
            public void publish(LogRecord record) {
                System.err.println("[" + record.getLevel() + "] " + formatter.formatMessage(record));
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(System.err);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    private final File root;
    private final File pluginsFolder;
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final SimpleServicesManager servicesManager = new SimpleServicesManager();
    private final CraftScheduler scheduler = new CraftScheduler(LOGGER);
    private final DedicatedServer console = new DedicatedServer();
    private final CraftConsoleCommandSender consoleSender = new CraftConsoleCommandSender(this);
    private final MemoryEconomy economy = new MemoryEconomy();
    private final Map<String, CraftWorld> worlds = new LinkedHashMap<>();
    private final Map<UUID, CraftPlayer> players = new LinkedHashMap<>();
    private final Map<String, UUID> knownNames = new HashMap<>();
    private final Map<UUID, PermissionAttachment> consoleAttachments = new HashMap<>();
    private final Object printLock = new Object();
    private List<String> captured;
    private JavaPlugin host;
    private boolean stopped;
    private volatile Thread mainThread;

    /** root holds plugins/ (the plugin jars, their data folders plugins/&lt;name&gt;/ and the update folder plugins/update/). */
    public CraftServer(File root) {
        this.root = root.getAbsoluteFile();
        this.pluginsFolder = new File(this.root, "plugins");
    }

    public static void main(String[] args) throws IOException {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        CraftServer server = new CraftServer(new File(args.length > 0 ? args[0] : "."));
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            server.execute(line);
        }
        server.stop();
    }

    // ---- life cycle

    /**
     * Registers the in-memory economy (not with -Dhost.economy=false: a server with no economy
     * plugin), creates the world "world" (and the blocks saved by the last stop), installs
     * plugins/update/*.jar over the plugin jars of the same name, then loads every plugins/*.jar
     * (onLoad) and enables them (onEnable).
     */
    public void start() {
        mainThread = Thread.currentThread();
        Bukkit.setServer(this);
        new File(pluginsFolder, getUpdateFolder()).mkdirs();
        JavaPluginLoader hostLoader = new JavaPluginLoader(this);
        host = new JavaPlugin() {
        };
        host.init(hostLoader, this, new PluginDescriptionFile("Host", getVersion(), getClass().getName()),
                new File(pluginsFolder, "Host"));
        hostLoader.enablePlugin(host);
        if (Boolean.parseBoolean(System.getProperty("host.economy", "true"))) {
            servicesManager.register(Economy.class, economy, host, ServicePriority.Normal);
        }
        createWorld("world");
        loadBlocks();
        installUpdates(hostLoader);
        Plugin[] loaded = pluginManager.loadPlugins(pluginsFolder);
        for (Plugin plugin : loaded) {
            try {
                plugin.getLogger().info("Loading " + plugin.getDescription().getFullName());
                plugin.onLoad();
            } catch (Throwable ex) {
                LOGGER.log(Level.SEVERE, ex.getMessage() + " initializing " + plugin.getDescription().getFullName(), ex);
            }
        }
        // All plugins are enabled after the world exists here, whatever load: value their
        // plugin.yml gives; CraftBukkit enables load: STARTUP plugins before it loads the worlds.
        for (Plugin plugin : loaded) {
            pluginManager.enablePlugin(plugin);
        }
    }

    /** Moves each plugins/update/*.jar over the plugin jar of the same file name, else of the same plugin.yml name. */
    private void installUpdates(JavaPluginLoader loader) {
        // Bukkit's plugin manager only replaces an existing jar of the same file name with its
        // update while loading that jar; matching by plugin.yml name, and installing an update
        // that has no jar yet, happen only here.
        File[] updates = getUpdateFolderFile().listFiles();
        File[] jars = pluginsFolder.listFiles();
        for (File update : updates == null ? new File[0] : updates) {
            if (!update.getName().endsWith(".jar")) {
                continue;
            }
            File target = new File(pluginsFolder, update.getName());
            try {
                String name = loader.getPluginDescription(update).getName();
                for (File jar : target.isFile() || jars == null ? new File[0] : jars) {
                    if (jar.getName().endsWith(".jar") && loader.getPluginDescription(jar).getName().equals(name)) {
                        target = jar;
                    }
                }
                Files.move(update.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                LOGGER.info("Installed the update " + update.getName() + " as " + target.getName());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Could not install the update " + update, ex);
            }
        }
    }

    /** Disables the plugins (onDisable), drops the players and tasks, and saves the non-AIR blocks. */
    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        pluginManager.disablePlugins();
        scheduler.cancelAllTasks();
        synchronized (this) {
            for (CraftPlayer p : players.values()) {
                p.getHandle().playerConnection.processedDisconnect = true;
            }
            players.clear();
        }
        saveBlocks();
    }

    public boolean isStopped() {
        return stopped;
    }

    private void loadBlocks() {
        File file = new File(root, BLOCKS_FILE);
        if (!file.isFile()) {
            return;
        }
        try {
            for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                String[] f = line.split("\t", -1);
                if (f.length >= 5) {
                    CraftBlock block = createWorld(f[0]).getBlockAt(Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]));
                    block.setType(Material.valueOf(f[4]));
                    for (int i = 0; i < 4 && 5 + i < f.length; i++) {
                        block.setLine(i, f[5 + i]);
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            LOGGER.log(Level.WARNING, "Could not read " + file, ex);
        }
    }

    private void saveBlocks() {
        List<String> lines = new ArrayList<>();
        for (CraftWorld world : getWorldsCopy()) {
            for (CraftBlock b : world.getBlocks()) {
                if (b.getType() != Material.AIR) {
                    Location l = b.getLocation();
                    lines.add(world.getName() + "\t" + l.getBlockX() + "\t" + l.getBlockY() + "\t" + l.getBlockZ() + "\t" + b.getType()
                            + "\t" + String.join("\t", b.getLines()));
                }
            }
        }
        try {
            Files.write(new File(root, BLOCKS_FILE).toPath(), lines, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            LOGGER.log(Level.WARNING, "Could not save the blocks", ex);
        }
    }

    // ---- output

    /** Host-internal: prints a line to stdout, and keeps it for the result of the running execute(). */
    public void print(String line) {
        synchronized (printLock) {
            System.out.println(line);
            if (captured != null) {
                captured.add(line);
            }
        }
    }

    private void broadcast(String message) {
        if (message != null) {
            for (Player p : getOnlinePlayers()) {
                p.sendMessage(message);
            }
        }
    }

    // ---- Server

    @Override
    public String getVersion() {
        // A fixed string here; CraftBukkit builds it from its implementation version and the
        // Minecraft version.
        return "CraftServer stand-in (MC: 1.11.2)";
    }

    @Override
    public String getBukkitVersion() {
        // Fixed here; CraftBukkit reads it from its build metadata.
        return "1.11.2-R0.1-SNAPSHOT";
    }

    @Override
    public Logger getLogger() {
        return LOGGER;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public CraftScheduler getScheduler() {
        return scheduler;
    }

    /** The thread driving the console (start, execute), except while an asynchronous task runs. */
    @Override
    public boolean isPrimaryThread() {
        // mainThread is whichever thread last called start or execute, so any such thread counts
        // as primary; CraftBukkit compares with its one server thread.
        return Thread.currentThread() == mainThread && !scheduler.isRunningAsync();
    }

    @Override
    public CraftConsoleCommandSender getConsoleSender() {
        return consoleSender;
    }

    public DedicatedServer getServer() {
        return console;
    }

    @Override
    public synchronized Collection<? extends Player> getOnlinePlayers() {
        // A snapshot copy here; CraftBukkit returns an unmodifiable view that follows later joins
        // and quits.
        return Collections.unmodifiableList(new ArrayList<>(players.values()));
    }

    @Override
    public synchronized Player getPlayer(UUID id) {
        return players.get(id);
    }

    /** Host-internal: the online player of exactly that name, or null. */
    public synchronized CraftPlayer getPlayerExact(String name) {
        // Names are compared case-sensitively here; CraftBukkit's getPlayerExact ignores case.
        for (CraftPlayer p : players.values()) {
            if (p.getName().equals(name)) {
                return p;
            }
        }
        return null;
    }

    @Override
    public synchronized World getWorld(String name) {
        // Case-sensitive here; CraftBukkit lower-cases the name before its lookup.
        return worlds.get(name);
    }

    @Override
    public synchronized List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    private synchronized List<CraftWorld> getWorldsCopy() {
        return new ArrayList<>(worlds.values());
    }

    /** Host-internal: the world of that name, created empty if unknown. */
    public synchronized CraftWorld createWorld(String name) {
        CraftWorld world = worlds.get(name);
        if (world == null) {
            world = new CraftWorld(name);
            worlds.put(name, world);
        }
        return world;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // The owner is ignored and the size is not checked here; CraftBukkit requires a multiple
        // of 9 and makes owner the inventory's holder.
        return new CraftInventory(size, title);
    }

    /** Runs the command line (no leading '/'); an unknown command sends "Unknown command..." to the sender. */
    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    /** Host-internal (not in this Server API): the update folder's name, "update". */
    public String getUpdateFolder() {
        // Fixed here; CraftBukkit reads settings.update-folder from bukkit.yml, with update as the
        // default.
        return "update";
    }

    /** Host-internal (not in this Server API): plugins/update/; its jars replace the plugin jars of the same name at start. */
    public File getUpdateFolderFile() {
        return new File(pluginsFolder, getUpdateFolder());
    }

    // ---- players

    /** Host-internal: a player joins (UUID null: the offline-mode UUID of the name); PlayerJoinEvent is fired. */
    public CraftPlayer join(String name, UUID uuid) {
        if (getPlayerExact(name) != null) {
            throw new IllegalArgumentException(name + " is already online");
        }
        if (uuid == null) {
            uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }
        CraftWorld world = createWorld("world");
        // Each player starts at 0, 64, 0 in world; a real server places them at their saved
        // position or the spawn.
        CraftPlayer player = new CraftPlayer(this, new EntityPlayer(), name, uuid, new Location(world, 0, 64, 0));
        synchronized (this) {
            players.put(uuid, player);
            knownNames.put(name, uuid);
        }
        // The message has no colour here; CraftBukkit's join message is yellow.
        PlayerJoinEvent event = new PlayerJoinEvent(player, name + " joined the game");
        pluginManager.callEvent(event);
        if (getPlayer(uuid) == player) {
            broadcast(event.getJoinMessage());
        }
        return player;
    }

    /** Host-internal: the player leaves: his window closes, PlayerQuitEvent is fired, the others get the quit message. */
    public void disconnect(CraftPlayer player) {
        if (getPlayer(player.getUniqueId()) != player) {
            return;
        }
        player.closeInventory();
        // No yellow colour code here, unlike CraftBukkit's quit message.
        PlayerQuitEvent event = new PlayerQuitEvent(player, player.getName() + " left the game");
        pluginManager.callEvent(event);
        synchronized (this) {
            players.remove(player.getUniqueId());
            consoleAttachments.remove(player.getUniqueId());
        }
        player.getHandle().playerConnection.processedDisconnect = true;
        broadcast(event.getQuitMessage());
    }

    /** Host-internal: a player sends a chat line; a line starting with '/' is a command. */
    public void chat(CraftPlayer player, String message) {
        if (message.startsWith("/")) {
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
            pluginManager.callEvent(event);
            if (event.isCancelled()) {
                return;
            }
            try {
                // Dispatched for player rather than event.getPlayer() as CraftBukkit does, so a
                // listener that swaps the event's player changes nothing here.
                dispatchCommand(player, event.getMessage().substring(1));
            } catch (CommandException ex) {
                // CraftBukkit sends this line in red; here it has no colour.
                player.sendMessage("An internal error occurred while attempting to perform this command");
                LOGGER.log(Level.SEVERE, null, ex);
            }
            return;
        }
        // Fired on the calling thread although flagged asynchronous, and the formatted line never
        // reaches the console; for network chat CraftBukkit fires it off the main thread and also
        // sends the line to the console.
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(true, player, message, new LinkedHashSet<Player>(getOnlinePlayers()));
        pluginManager.callEvent(event);
        if (!event.isCancelled()) {
            String line = String.format(event.getFormat(), player.getDisplayName(), event.getMessage());
            for (Player recipient : new ArrayList<>(event.getRecipients())) {
                recipient.sendMessage(line);
            }
        }
    }

    /** Host-internal: the completions a player gets for the buffer, after TabCompleteEvent. */
    public List<String> tabComplete(CraftPlayer player, String buffer) {
        List<String> completions;
        if (buffer.startsWith("/")) {
            completions = commandMap.tabComplete(player, buffer.substring(1));
        } else {
            // Chat completion here fires no PlayerChatTabCompleteEvent and leaves the names
            // unsorted; CraftBukkit fires that event and sorts them ignoring case.
            completions = new ArrayList<>();
            String last = buffer.substring(buffer.lastIndexOf(' ') + 1).toLowerCase(Locale.ENGLISH);
            for (Player p : getOnlinePlayers()) {
                if (player.canSee(p) && p.getName().toLowerCase(Locale.ENGLISH).startsWith(last)) {
                    completions.add(p.getName());
                }
            }
        }
        TabCompleteEvent event = new TabCompleteEvent(player, buffer, completions == null ? new ArrayList<String>() : new ArrayList<>(completions));
        pluginManager.callEvent(event);
        return event.isCancelled() ? Collections.<String>emptyList() : event.getCompletions();
    }

    // ---- console

    /**
     * Runs one console line and returns the lines printed meanwhile (also printed to stdout).
     * Every line but tick, help and stop then runs one tick. A wrong line prints "error: ...".
     */
    public List<String> execute(String line) {
        List<String> out = new ArrayList<>();
        synchronized (printLock) {
            captured = out;
        }
        mainThread = Thread.currentThread();
        try {
            if (stopped && !line.trim().isEmpty()) {
                throw new IllegalArgumentException("the server is stopped");
            }
            if (run(line)) {
                scheduler.tick();
            }
        } catch (RuntimeException ex) {
            print("error: " + (ex.getMessage() != null ? ex.getMessage() : ex.toString()));
            if (!(ex instanceof IllegalArgumentException)) {
                LOGGER.log(Level.WARNING, "Console line failed: " + line, ex);
            }
        } finally {
            synchronized (printLock) {
                captured = null;
            }
        }
        return out;
    }

    private boolean run(String line) {
        String[] a = line.trim().split("\\s+");
        if (a[0].isEmpty()) {
            return false;
        }
        switch (a[0].toLowerCase(Locale.ENGLISH)) {
        case "help":
            for (String l : HELP.split("\n")) {
                print(l);
            }
            return false;
        case "stop":
            stop();
            return false;
        case "tick":
            for (long i = a.length > 1 ? Long.parseLong(a[1]) : 1; i > 0; i--) {
                scheduler.tick();
            }
            return false;
        case "console":
            String command = rest(line, 1).trim();
            try {
                // No ServerCommandEvent is fired first here; on CraftBukkit listeners can change
                // or cancel a console command through it.
                dispatchCommand(consoleSender, command.startsWith("/") ? command.substring(1) : command);
            } catch (CommandException ex) {
                // No red colour here, unlike CraftBukkit's message.
                consoleSender.sendMessage("An internal error occurred while attempting to perform this command");
                LOGGER.log(Level.SEVERE, null, ex);
            }
            return true;
        case "join":
            need(a, 2, "join <name> [uuid]");
            join(a[1], a.length > 2 ? UUID.fromString(a[2]) : null);
            return true;
        case "quit":
            need(a, 2, "quit <name>");
            disconnect(player(a[1]));
            return true;
        case "op":
        case "deop":
            need(a, 2, a[0] + " <name>");
            player(a[1]).setOp(a[0].equalsIgnoreCase("op"));
            print(a[1] + (player(a[1]).isOp() ? " is op" : " is not op"));
            return true;
        case "perm": {
            need(a, 3, "perm <name> <node> [true|false]");
            CraftPlayer p = player(a[1]);
            PermissionAttachment attachment;
            synchronized (this) {
                attachment = consoleAttachments.get(p.getUniqueId());
                if (attachment == null) {
                    attachment = p.addAttachment(host);
                    consoleAttachments.put(p.getUniqueId(), attachment);
                }
            }
            attachment.setPermission(a[2], a.length < 4 || Boolean.parseBoolean(a[3]));
            print(a[1] + ": " + a[2] + " = " + (a.length < 4 || Boolean.parseBoolean(a[3])));
            return true;
        }
        case "has":
            need(a, 3, "has <name> <node>");
            print(String.valueOf(player(a[1]).hasPermission(a[2])));
            return true;
        case "cmd":
        case "chat": {
            need(a, 3, a[0] + " <name> <" + (a[0].equalsIgnoreCase("cmd") ? "command line>" : "message>"));
            CraftPlayer p = player(a[1]);
            String message = rest(line, 2);
            if (a[0].equalsIgnoreCase("cmd") && !message.startsWith("/")) {
                message = "/" + message;
            }
            p.closeInventory(); // a client closes its window to type a line
            chat(p, message);
            return true;
        }
        case "tab": {
            need(a, 2, "tab <name> <buffer>");
            CraftPlayer p = player(a[1]);
            p.receive("completions: " + tabComplete(p, rest(line, 2)));
            return true;
        }
        case "world": {
            need(a, 3, "world <name> <world>");
            CraftPlayer p = player(a[1]);
            CraftWorld from = p.getWorld();
            CraftWorld to = createWorld(a[2]);
            if (to != from) {
                Location l = p.getLocation();
                p.setLocation(new Location(to, l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch()));
                // No PlayerTeleportEvent precedes it here, so listeners cannot cancel or redirect
                // the move as they can on CraftBukkit.
                pluginManager.callEvent(new PlayerChangedWorldEvent(p));
            }
            print(a[1] + " is in " + to.getName());
            return true;
        }
        case "place": {
            need(a, 6, "place <world> <x> <y> <z> <material> [line1|line2|line3|line4]");
            CraftBlock block = createWorld(a[1]).getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            block.setType(Material.valueOf(a[5].toUpperCase(Locale.ENGLISH)));
            if (block.isSign() && a.length > 6) {
                String[] lines = rest(line, 6).split("\\|", -1);
                for (int i = 0; i < 4; i++) {
                    block.setLine(i, i < lines.length ? lines[i] : "");
                }
            }
            print(describe(block));
            return true;
        }
        case "block":
            need(a, 5, "block <world> <x> <y> <z>");
            print(describe(createWorld(a[1]).getBlockAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]))));
            return true;
        case "look": {
            need(a, 5, "look <name> <x> <y> <z>");
            CraftPlayer p = player(a[1]);
            p.lookAt(Integer.parseInt(a[2]), Integer.parseInt(a[3]), Integer.parseInt(a[4]));
            print(a[1] + " looks at " + describe((CraftBlock) p.getTargetBlock(null, 10)));
            return true;
        }
        case "rclick":
        case "lclick": {
            need(a, 2, a[0] + " <name>");
            CraftPlayer p = player(a[1]);
            Block block = p.getTargetBlock(null, 10);
            boolean right = a[0].equalsIgnoreCase("rclick");
            boolean air = block.getType() == Material.AIR;
            Action action = right ? (air ? Action.RIGHT_CLICK_AIR : Action.RIGHT_CLICK_BLOCK) : (air ? Action.LEFT_CLICK_AIR : Action.LEFT_CLICK_BLOCK);
            pluginManager.callEvent(new PlayerInteractEvent(p, action, air ? null : block));
            return true;
        }
        case "break": {
            need(a, 2, "break <name>");
            CraftPlayer p = player(a[1]);
            CraftBlock block = (CraftBlock) p.getTargetBlock(null, 10);
            if (block.getType() == Material.AIR) {
                throw new IllegalArgumentException(a[1] + " looks at no block");
            }
            BlockBreakEvent event = new BlockBreakEvent(block, p);
            pluginManager.callEvent(event);
            if (!event.isCancelled()) {
                // Only the type changes here: no drops or experience follow, unlike a real block
                // break.
                block.setType(Material.AIR);
            }
            print(event.isCancelled() ? "break cancelled: " + describe(block) : "broken: " + describe(block));
            return true;
        }
        case "inv":
            need(a, 2, "inv <name>");
            showInventory(player(a[1]));
            return true;
        case "click": {
            need(a, 3, "click <name> <slot|-999> [LEFT|RIGHT|SHIFT_LEFT|...]");
            CraftPlayer p = player(a[1]);
            InventoryView view = p.getOpenInventory();
            if (view == null) {
                throw new IllegalArgumentException(a[1] + " has no open inventory");
            }
            int slot = Integer.parseInt(a[2]);
            int top = view.getTopInventory().getSize();
            if (slot != -999 && (slot < 0 || slot >= top + 36)) {
                throw new IllegalArgumentException("slot out of range: " + slot);
            }
            ClickType click = a.length > 3 ? ClickType.valueOf(a[3].toUpperCase(Locale.ENGLISH)) : ClickType.LEFT;
            InventoryClickEvent event = new InventoryClickEvent(view, slot == -999 ? InventoryType.SlotType.OUTSIDE
                    : slot >= top + 27 ? InventoryType.SlotType.QUICKBAR : InventoryType.SlotType.CONTAINER, slot, click);
            pluginManager.callEvent(event);
            print(event.isCancelled() ? "click cancelled" : "click not cancelled");
            return true;
        }
        case "close":
            need(a, 2, "close <name>");
            player(a[1]).closeInventory();
            return true;
        case "money":
            need(a, 3, "money <name> <amount>");
            economy.setBalance(uuidOf(a[1]), Double.parseDouble(a[2]));
            print(a[1] + ": " + economy.format(economy.getBalance(uuidOf(a[1]))));
            return true;
        case "balance":
            need(a, 2, "balance <name>");
            print(economy.format(economy.getBalance(uuidOf(a[1]))));
            return true;
        case "info":
            need(a, 2, "info <name>");
            showInfo(player(a[1]));
            return true;
        case "vault":
            need(a, 2, "vault <method> <args...>");
            vault(a);
            return true;
        case "plugins":
            for (Plugin p : pluginManager.getPlugins()) {
                print(p.getDescription().getFullName() + (p.isEnabled() ? " (enabled)" : " (disabled)"));
            }
            return true;
        case "commands":
            for (Plugin p : pluginManager.getPlugins()) {
                Map<String, Map<String, Object>> commands = p.getDescription().getCommands();
                for (String name : commands == null ? Collections.<String>emptySet() : commands.keySet()) {
                    Command c = p instanceof JavaPlugin ? ((JavaPlugin) p).getCommand(name) : null;
                    List<String> aliases = c == null ? null : c.getAliases();
                    print(p.getName() + ": /" + name + (aliases == null || aliases.isEmpty() ? "" : " (aliases: " + String.join(", ", aliases) + ")"));
                }
            }
            return true;
        default:
            throw new IllegalArgumentException("unknown console command '" + a[0] + "' (try help)");
        }
    }

    private static void need(String[] a, int count, String usage) {
        if (a.length < count) {
            throw new IllegalArgumentException("usage: " + usage);
        }
    }

    /** The text after the first n space-separated words, kept as typed (trailing spaces too). */
    private static String rest(String line, int n) {
        Matcher m = Pattern.compile("^\\s*(?:\\S+ ){" + n + "}").matcher(line);
        return m.find() ? line.substring(m.end()) : "";
    }

    private CraftPlayer player(String name) {
        CraftPlayer p = getPlayerExact(name);
        if (p == null) {
            throw new IllegalArgumentException(name + " is not online");
        }
        return p;
    }

    /** The UUID of a player who joined since the start, else the offline-mode UUID of the name. */
    private synchronized UUID uuidOf(String name) {
        UUID uuid = knownNames.get(name);
        return uuid != null ? uuid : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String describe(CraftBlock block) {
        return block + ": " + block.getType() + (block.isSign() ? " [" + String.join("|", block.getLines()) + "]" : "");
    }

    private void showInventory(CraftPlayer p) {
        InventoryView view = p.getOpenInventory();
        if (view == null) {
            print(p.getName() + " has no open inventory");
            return;
        }
        Inventory inv = view.getTopInventory();
        String title = p.getHandle().playerConnection.getWindowTitle();
        print("inventory of " + p.getName() + ": '" + (title != null ? title : inv.getTitle()) + "' (" + inv.getSize() + " slots)");
        for (int slot = 0; slot < inv.getSize(); slot++) {
            ItemStack item = inv.getItem(slot);
            if (item == null) {
                continue;
            }
            StringBuilder b = new StringBuilder("  ").append(slot).append(": ").append(item.getType());
            if (item.getDurability() != 0) {
                b.append(':').append(item.getDurability());
            }
            b.append(" x").append(item.getAmount());
            ItemMeta meta = item.hasItemMeta() ? item.getItemMeta() : null;
            if (meta != null && meta.hasDisplayName()) {
                b.append(" '").append(meta.getDisplayName()).append('\'');
            }
            if (meta != null && meta.hasLore() && !meta.getLore().isEmpty()) {
                b.append(" lore=").append(meta.getLore());
            }
            print(b.toString());
        }
    }

    private void showInfo(CraftPlayer p) {
        print(p.getName() + " " + p.getUniqueId());
        print("world: " + p.getWorld().getName());
        print("op: " + p.isOp());
        print("display name: " + p.getDisplayName());
        print("tab-list name: " + p.getPlayerListName());
        List<BossBattle> bars = p.getHandle().playerConnection.getBars();
        if (bars.isEmpty()) {
            print("boss bars: none");
        }
        for (BossBattle bar : bars) {
            print("boss bar: '" + (bar.title == null ? "" : bar.title.toPlainText()) + "' " + PlayerConnection.percent(bar) + " "
                    + bar.color + " " + bar.style);
        }
    }

    private void vault(String[] a) {
        String method = a[1].toLowerCase(Locale.ENGLISH);
        if (method.equals("allgroups")) {
            print(Arrays.toString(service(Permission.class).getGroups()));
            return;
        }
        need(a, 3, "vault " + method + " <player|group> ...");
        boolean group = method.startsWith("g");
        int worldIndex = method.equals("ingroup") ? 4 : 3;
        CraftPlayer online = group ? null : getPlayerExact(a[2]);
        String world = a.length > worldIndex ? a[worldIndex] : online != null ? online.getWorld().getName() : null;
        switch (method) {
        case "groups":
            print(Arrays.toString(service(Permission.class).getPlayerGroups(world, a[2])));
            break;
        case "primary":
            print(String.valueOf(service(Permission.class).getPrimaryGroup(world, a[2])));
            break;
        case "ingroup":
            need(a, 4, "vault ingroup <player> <group> [world]");
            print(String.valueOf(service(Permission.class).playerInGroup(world, a[2], a[3])));
            break;
        case "prefix":
            print(String.valueOf(service(Chat.class).getPlayerPrefix(world, a[2])));
            break;
        case "suffix":
            print(String.valueOf(service(Chat.class).getPlayerSuffix(world, a[2])));
            break;
        case "gprefix":
            print(String.valueOf(service(Chat.class).getGroupPrefix(world, a[2])));
            break;
        case "gsuffix":
            print(String.valueOf(service(Chat.class).getGroupSuffix(world, a[2])));
            break;
        default:
            throw new IllegalArgumentException("unknown vault method '" + a[1] + "' (try help)");
        }
    }

    private <T> T service(Class<T> type) {
        RegisteredServiceProvider<T> registration = servicesManager.getRegistration(type);
        if (registration == null) {
            throw new IllegalArgumentException("no Vault " + type.getSimpleName() + " service is registered");
        }
        return registration.getProvider();
    }
}
