/*
 * Holds one player's ranks, played time, permission attachment and cached chat and tab-list
 * formats. Adding played time can move the player up one honorific rank, which rebuilds the
 * attachment and formats, announces the change and can show a boss bar that a delayed task later
 * removes. Permissions come from two parent permissions per player, registered by name with the
 * plugin manager: one carries rank nodes, the other informational nodes. Rebuilding permissions or
 * formats needs the player online; offline calls return without changes. Format strings may
 * contain sub-rank tokens that are kept or dropped depending on the player's sub-ranks.
 */
package fr.belronor.crazyperms.players;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.PermissionNode;
import fr.belronor.crazyperms.ranks.HonorificRank;
import fr.belronor.crazyperms.ranks.MainRank;
import fr.belronor.crazyperms.ranks.Rank;
import fr.belronor.crazyperms.ranks.RankComparatorByPower;
import fr.belronor.crazyperms.utils.CustomBossBar;
import fr.belronor.crazyperms.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import net.minecraft.server.v1_10_R1.BossBattle;
import net.minecraft.server.v1_10_R1.ChatComponentText;
import net.minecraft.server.v1_10_R1.PacketPlayOutBoss;

import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionDefault;

public class PlayerData {

    /**
     * The %s slot receives the sub-rank names joined by '|', so a token such as
     * {sub=vip,value=[V]} turns into [V] when "vip" is among them; with no sub-ranks the
     * alternation is empty and only a token with an empty sub name matches.
     */
    public static final String SUB_RANK_COND = "\\{sub=(%s),value=([^\\{\\}]*)\\}";
    /**
     * Matches any leftover sub-rank token, so tokens for sub-ranks the player lacks are deleted.
     */
    public static final Pattern SUB_RANK_COND_ALL = Pattern.compile("\\{sub=([^\\{\\}]*),value=([^\\{\\}]*)\\}");

    private UUID playerUuid = null;
    private String mainRankName = null,
                   honorificRankName = null;
    private List<String> subRanks = null;
    private String lastSeenNickname = null;
    private PermissionAttachment attachment = null;
    private List<PermissionNode> allPerms = null;
    private String formated = null,
                    formatedPrefix = "",
                    formatedSuffix = "";
    /**
     * elapsed accumulates milliseconds credited by the timing updater and is compared with rank
     * time thresholds.
     */
    private long firstConnected = 0,
                 elapsed        = 0;
    private transient CustomBossBar bossBar = null;

    /**
     * Adds the played time and promotes the player to the next honorific rank once its total time is reached.
     */
    public void updateTimings(CrazyPerms plugin, long playedTime, boolean afkSupport) {
        // Time is only credited while the player is online.
        if(!isConnected(plugin.getServer())) return;
        
        // The Essentials user is looked up before afkSupport is tested, so an AFK player is
        // skipped only when AFK support is enabled.
        if(plugin.ess.isLoaded() && plugin.ess.getEssUser(getPlayerUuid()).isAfk() && afkSupport)
        	return;
        
        elapsed += playedTime;
        try {
            // A null next rank means there is no higher honorific rank, so the time is kept but
            // nothing changes.
            HonorificRank hRank = plugin.rankManager.getHonorificRankAfterByPower(honorificRankName);
            if(hRank == null) return;
            long totalTime = plugin.rankManager.getTotalTimeForHonorificRank(hRank.getName());
            // Only one step is taken per call; if elapsed already passes several thresholds, each
            // later call promotes once more.
            if(totalTime <= elapsed) {
                // Not null here because the connection was checked at the start of the method.
                Player player = getPlayerIfConnected(plugin.getServer());
                setHonorificRankName(hRank.getName());
                updateAttachment(plugin);
                updateFormated(plugin);
                // The list of recipients is kept so the removal task sends REMOVE to exactly the
                // players who got the ADD packet.
                List<Player> onlinesPlayers = new ArrayList<>();
                for(Player pl : plugin.getServer().getOnlinePlayers()) {
                    onlinesPlayers.add(pl);
                    pl.sendMessage("\u00a7e"+ player.getDisplayName() +" est passé au rang supérieur : "+ hRank.getColoredVisualName());
                    if(plugin.configs.bossSound) {
                        pl.playSound(pl.getLocation(), Sound.ENTITY_WITHER_DEATH, 1, 1);
                    }
                }
                if(plugin.configs.bossBar) {
                    bossBar = announceUpgradeInBar(onlinesPlayers, plugin, player.getDisplayName() +" ---> "+ hRank.getColoredVisualName(), hRank.getName());
                    BossBarTimer timer = new BossBarTimer(bossBar, onlinesPlayers);
                    // bossBarTime is given in ticks; the removal runs off the main thread after
                    // that delay.
                    plugin.getServer().getScheduler().runTaskLaterAsynchronously(plugin, timer, plugin.configs.bossBarTime);
                }
            }
        } catch(NullPointerException e) {
            CrazyPerms.LOGGER.info("Error with playerdata of '"+ this.playerUuid +"', in method updateTimings. "
                    + "Le rang honorifique actuel n'existe pas. Definition au rang honorifique par défaut.");
            setHonorificRankName(plugin.rankManager.getDefaultHonorificRank().getName());
            updateFormated(plugin);
        }
    }

    /**
     * Hides an announced boss bar by sending a REMOVE packet for the same bar to each stored
     * player.
     */
    public class BossBarTimer implements Runnable {

        private transient CustomBossBar bar = null;
        private transient List<Player> players = null;

        public BossBarTimer(CustomBossBar bar, List<Player> players) {
            this.bar = bar;
            this.players = players;
        }

        @Override
        public void run() {
            for (Player pl : this.players) {
                PacketPlayOutBoss bossPacket = new PacketPlayOutBoss(PacketPlayOutBoss.Action.REMOVE, this.bar);
                CraftPlayer craftPl = (CraftPlayer)pl;
                craftPl.getHandle().playerConnection.sendPacket(bossPacket);
            }
        }
    }

    public void updateAttachment(CrazyPerms plugin) {
        long fTime = System.currentTimeMillis();
        Player pl = getPlayerIfConnected(plugin.getServer());
        if(pl == null) return;
        // The attachment is created lazily on the first rebuild; the player is known to be online
        // here, so creation can succeed.
        if(attachment == null) {
            initAttachment(plugin);
        }
        if(attachment != null) {
            // allPerms is rebuilt on every call and also acts as the set of nodes already handled
            // during this pass.
            allPerms.clear();
            Permission perm = getGlobalPermission(plugin, "");
            Permission infosPerm = getGlobalPermission(plugin, ".infos");
            // The parent permissions are shared by name through the plugin manager, so their
            // children are emptied before being refilled.
            perm.getChildren().clear();
            infosPerm.getChildren().clear();
            MainRank mRank = getMainRank(plugin);
            HonorificRank hRank = getHonorificRank(plugin);

            // Rank names, last nickname and both times are stored as child names of the info
            // permission, so they can be read from the player's effective permissions.
            infosPerm.getChildren().put("rank.main."+ (mRank != null ? mRank.getVisualName() : "<norank>"), true);
            infosPerm.getChildren().put("rank.hono."+ (hRank != null ? hRank.getVisualName() : "<norank>"), true);
            for(String subRankName : getSubRanksNames()) {
                infosPerm.getChildren().put("rank.others."+ subRankName, true);
            }
            infosPerm.getChildren().put("nick.last."+ lastSeenNickname, true);
            infosPerm.getChildren().put("time.first."+ firstConnected, true);
            infosPerm.getChildren().put("time.elapsed."+ elapsed, true);

            List<PermissionNode> permissionsStrings = new ArrayList<>();

            // Nodes are gathered from sub-ranks first, then the honorific rank, then the main
            // rank; a node equal to one already handled is skipped, and a later node with the same
            // permission string replaces the child value.
            for(Rank r : getSubRanks(plugin)) {
                permissionsStrings.addAll(r.getAllPerms(plugin, false));
            }
            permissionsStrings.addAll(hRank.getAllPerms(plugin, false));
            permissionsStrings.addAll(mRank.getAllPerms(plugin, false));

            for(PermissionNode node : permissionsStrings) {
                if(allPerms.contains(node)) continue;
                // A node limited to worlds is applied only if the player's current world is
                // listed, so the result depends on where the player is when this runs.
                if(!node.getWorlds().isEmpty()) {
                    if(node.getWorlds().contains(pl.getWorld().getName())) {
                        perm.getChildren().put(node.getPermission(), node.getMode().getAction());
                        if(plugin.configs.debug) CrazyPerms.LOGGER.info(pl.getName() +" -> permission set : "+ node.getPermission() +" mode = "+ node.getMode() +" worlds = "+ Arrays.toString(node.getWorlds().toArray(new String[node.getWorlds().size()])));
                    }
                } else {
                    perm.getChildren().put(node.getPermission(), node.getMode().getAction());
                    if(plugin.configs.debug) CrazyPerms.LOGGER.info(pl.getName() +" -> permission set : "+ node.getPermission() +" mode = "+ node.getMode());
                }
                allPerms.add(node);
            }
            // Children changes take effect through recalculatePermissions, which must follow
            // setting the two parents on the attachment.
            attachment.getPermissions().clear();
            attachment.setPermission(perm, true);
            attachment.setPermission(infosPerm, true);
            pl.recalculatePermissions();
        }
        long eTime = System.currentTimeMillis();
        long timeToUpdate = eTime - fTime;

        if(plugin.configs.debug) CrazyPerms.LOGGER.info("PlayerData permissions of '"+ getPlayerUuid() +"' ("+ pl.getName() +") updated in "+ timeToUpdate +"ms");
    }

    /**
     * Duplicates are ignored, so each name appears at most once in the list.
     */
    public void addSubRank(String name) {
        if(!getSubRanksNames().contains(name))
            subRanks.add(name);
    }

    public void removeSubRank(String name) {
        if(getSubRanksNames().contains(name))
            subRanks.remove(name);
    }

    /**
     * Names that no longer resolve to a rank are skipped instead of failing.
     */
    public List<Rank> getSubRanks(CrazyPerms plugin) {
        List<Rank> ranks = new ArrayList<>();
        for(String subRankName : subRanks) {
            Rank r = Utils.getRank(subRankName, plugin);
            if(r == null) continue;
            ranks.add(r);
        }
        return ranks;
    }

    /**
     * Returns the live list, so changes by callers affect this player directly.
     */
    public List<String> getSubRanksNames() {
        return subRanks;
    }

    /**
     * The permission is named after the player's UUID plus the suffix, registered once with
     * default FALSE and reused on later calls.
     */
    public Permission getGlobalPermission(CrazyPerms plugin, String suffix) {
        String name = "crazyperms.playerdata."+ getPlayerUuid().toString() + suffix;
        Permission perm = CrazyPerms.PM.getPermission(name);
        if(perm == null) {
            perm = new Permission(name, "CrazyPerms PlayerData Global Permission. Please dont set as Permission for a player", PermissionDefault.FALSE);
            CrazyPerms.PM.addPermission(perm);
        }
        return perm;
    }

    /**
     * Empty rank names resolve to the default ranks through the getters below.
     */
    public PlayerData(UUID playerUuid) {
        this.playerUuid = playerUuid;
        this.mainRankName = "";
        this.honorificRankName = "";
        this.lastSeenNickname = "";
        this.allPerms = new ArrayList<>();
        this.subRanks = new ArrayList<>();
        this.formated = "";
    }

    public Player getPlayerIfConnected(Server server) {
        return server.getPlayer(playerUuid);
    }

    public boolean isConnected(Server server) {
        if(server.getPlayer(playerUuid) != null) return true;
        return false;
    }

    /**
     * Returns false and leaves the attachment unset when the player is offline.
     */
    public boolean initAttachment(CrazyPerms plugin) {
        if(getPlayerIfConnected(plugin.getServer()) != null) {
            attachment = plugin.getServer().getPlayer(playerUuid).addAttachment(plugin);
            return true;
        }
        return false;
    }

    /**
     * Clearing the field lets the next permission rebuild create a fresh attachment.
     */
    public void removeAttachment(CrazyPerms plugin) {
        if(plugin.getServer().getPlayer(playerUuid) != null && attachment != null) {
            plugin.getServer().getPlayer(playerUuid).removeAttachment(attachment);
            attachment = null;
        }
    }

    /**
     * An unknown or empty stored name falls back to the default main rank.
     */
    public MainRank getMainRank(CrazyPerms plugin) {
        MainRank r = plugin.rankManager.getMainRank(mainRankName);
        return r == null ? plugin.rankManager.getDefaultMainRank() : r;
    }

    /**
     * An unknown or empty stored name falls back to the default honorific rank.
     */
    public HonorificRank getHonorificRank(CrazyPerms plugin) {
        HonorificRank r = plugin.rankManager.getHonorificRank(honorificRankName);
        return r == null ? plugin.rankManager.getDefaultHonorificRank() : r;
    }

    /**
     * The chat format is always rebuilt; the prefix and suffix only with Vault support and the
     * tab-list name only when the default tab list is enabled, so otherwise their previous values
     * remain.
     */
    public void updateFormated(CrazyPerms plugin) {
        Player pl = getPlayerIfConnected(plugin.getServer());
        if(pl == null) return;
        MainRank mRank = getMainRank(plugin);
        HonorificRank hRank = getHonorificRank(plugin);
        String mRankVisualChat = mRank != null ? mRank.getVisualChat() : "<norank>";
        String hRankVisualChat = (hRank != null ? hRank.getVisualChat() : "<norank>");
        String mRankVisualTabList = mRank != null ? mRank.getVisualTabList() : "<norank>";
        String hRankVisualTabList = (hRank != null ? hRank.getVisualTabList() : "<norank>");
        String worldVisualName = pl.getWorld().getName();

        formated = mRank.getFormated(worldVisualName, mRankVisualChat, hRankVisualChat);
        formated = getSubRanksFormated(plugin, formated);

        if(plugin.configs.vaultSupport) {
            formatedPrefix = mRank.getTabListPrefixFormated(worldVisualName, mRankVisualTabList, hRankVisualTabList);
            formatedPrefix = getSubRanksFormated(plugin, formatedPrefix);

            formatedSuffix = mRank.getTabListSuffixFormated(worldVisualName, mRankVisualTabList, hRankVisualTabList);
            formatedSuffix = getSubRanksFormated(plugin, formatedSuffix);
        }

        if(plugin.configs.defaultTabList) {
            String customName = mRank.getTabListFormated(worldVisualName, mRankVisualTabList, hRankVisualTabList, pl.getName());
            customName = getSubRanksFormated(plugin, customName);

            pl.setPlayerListName(customName);
        }
    }

    /**
     * Builds "a|b|c" from the sub-rank names, keeps the value of each token naming one of them,
     * then deletes every other token. Example: "{sub=vip,value=[V]}{sub=mod,value=[M]} Bob" with
     * sub-ranks [vip] gives "[V] Bob".
     */
    public String getSubRanksFormated(CrazyPerms plugin, String input) {
        StringBuilder subsRankList = new StringBuilder();
        Iterator<String> subRanksIt = getSubRanksNames().iterator();
        while(subRanksIt.hasNext()) {
            subsRankList.append(subRanksIt.next());
            subsRankList.append(subRanksIt.hasNext() ? "|" : ""); // Add the '|' character if we're not at the end of the list
        }
        String out = Pattern.compile(String.format(SUB_RANK_COND, subsRankList.toString())).matcher(input).replaceAll("$2");
        out = SUB_RANK_COND_ALL.matcher(out).replaceAll("");
        return out;
    }

    public UUID getPlayerUuid() {
        return playerUuid;
    }

    public String getMainRankName() {
        return mainRankName;
    }

    public void setMainRankName(String mainRankName) {
        this.mainRankName = mainRankName;
    }

    public String getHonorificRankName() {
        return honorificRankName;
    }

    public void setHonorificRankName(String honorificRankName) {
        this.honorificRankName = honorificRankName;
    }

    public PermissionAttachment getAttachment() {
        return attachment;
    }

    public void setAttachment(PermissionAttachment attachment) {
        this.attachment = attachment;
    }

    public String getLastSeenNickname() {
        return lastSeenNickname;
    }

    public void setLastSeenNickname(String lastSeenNickname) {
        this.lastSeenNickname = lastSeenNickname;
    }

    public long getFirstConnected() {
        return firstConnected;
    }

    public void setFirstConnected(long firstConnected) {
        this.firstConnected = firstConnected;
    }

    public long getElapsed() {
        return elapsed;
    }

    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    public List<PermissionNode> getAllPerms() {
        return allPerms;
    }

    /**
     * The bar's progress is the target rank's position in the power-sorted list divided by the
     * last index. With five honorific ranks and the target third, that is 1 / 4 * 2 = 0.5.
     */
    public static CustomBossBar announceUpgradeInBar(List<Player> players, CrazyPerms cp, String message, String toHonoRank) {
        List<HonorificRank> honoRanks = cp.rankManager.getHonorificRanks();
        honoRanks.sort(new RankComparatorByPower());
        float size = (float)honoRanks.size() - 1;
        float index = 0;
        for(HonorificRank hRank : honoRanks) {
            if(hRank.getName().equals(toHonoRank)) break;
            index++;
        }
        float process = 1 / size * index;
        CustomBossBar bossBar = new CustomBossBar(UUID.randomUUID(), new ChatComponentText(message), cp.configs.bossBarColor, BossBattle.BarStyle.NOTCHED_12, process);
        for(Player pl : players) {
            PacketPlayOutBoss bossPacket = new PacketPlayOutBoss(PacketPlayOutBoss.Action.ADD, bossBar);
            CraftPlayer craftPl = (CraftPlayer)pl;
            craftPl.getHandle().playerConnection.sendPacket(bossPacket);
        }
        return bossBar;
    }

    /**
     * Falls back to the UUID text when no nickname has been recorded.
     */
    public String getPlayerRepresentation() {
        return getLastSeenNickname().isEmpty() ? getPlayerUuid().toString() : getLastSeenNickname();
    }

    public String getFormat() {
        return formated;
    }

    public String getFormatedPrefix() {
        return formatedPrefix;
    }

    public String getFormatedSuffix() {
        return formatedSuffix;
    }

}
