/*
 * Builds the InventoryContent descriptions for GUI items that show ranks, permission nodes and
 * players. Each description gets an identifier, display name, material, lore lines and flags. Lore
 * text comes from CrazyPerms.I18N in the opener's language, wrapped in § colour codes, and ranks
 * are looked up through CrazyPerms.MAN. Player items also get a modifier that writes skull-owner
 * NBT onto the item stack built from the description. The class keeps no state beyond its
 * constants, so the methods can be called in any order.
 */
package fr.belronor.crazyperms.inv;

import com.google.common.collect.Lists;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyapi.utils.PeriodUtils;
import fr.belronor.crazyinv.InventoryContent;
import fr.belronor.crazyinv.InventoryContentModifier;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankInfos;
import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankType;
import fr.belronor.crazyperms.rank.HonoRank;
import fr.belronor.crazyperms.rank.MainRank;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;
import fr.belronor.crazyperms.rank.permissions.PermissionNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.v1_11_R1.NBTTagCompound;
import net.minecraft.server.v1_11_R1.NBTTagList;
import net.minecraft.server.v1_11_R1.NBTTagString;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.external.biz.base64Coder.Base64Coder;

public class InvUtils {

    /**
     * The loop compares this limit to a zero-based counter before it adds each node, so a rank's
     * lore lists up to seven nodes (indices 0 to 6) before the overflow line.
     */
    public static final int maxPermsPerRank = 6;

    /**
     * Main ranks get MAIN_MAT and honorary ranks get HONO_MAT in getContentForRank; rank types
     * matched by neither case are never given a material there.
     */
    public static final Material MAIN_MAT = Material.DIAMOND_PICKAXE;
    public static final Material HONO_MAT = Material.SPECTRAL_ARROW;
    public static final Material PERM_MAT = Material.PAPER;

    /**
     * Passes an empty prefix, so the item identifier is just the rank's full identifier.
     */
    public static InventoryContent getContentForRank(RankBase r, Player opener) {
        return getContentForRank(r, opener, "");
    }

    /**
     * The lore is built in sections split by "§f" lines: identity, visuals, type-specific details,
     * permission nodes, then inheritances. The prefix only changes the identifier, not the
     * displayed text.
     */
    public static InventoryContent getContentForRank(RankBase r, Player opener, String identifierPrefix) {

        InventoryContent content = new InventoryContent(identifierPrefix + r.getFullIdentifier());
        content.setName("" + Constants.getAlternateColor(r.getVisualName()));

        List<String> lores = Lists.newArrayList();

        lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.identifier"), r.getIdentifier()));
        lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.power"), "" + r.getPower()));
        // The default marker uses reference equality with the manager's default rank for this
        // rank's type.
        lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.default"),
                (CrazyPerms.MAN.getDefault(r.getType()) == r) ? "§a" + CrazyPerms.I18N.get(opener, "value.true") : "§c" + CrazyPerms.I18N.get(opener, "value.false"))
        );
        lores.add("§f"); //separator

        lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.visualchat"), r.getVisualChat()));
        lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.visualtablist"), r.getVisualTablist()));
        lores.add("§f"); //separator

        // The casts rely on getType() matching the rank's class. Types other than MAIN and HONO
        // add no lines here, so two separator lines end up next to each other.
        switch(r.getType()) {
            case MAIN:
                lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.main.chatformat"), ((MainRank) r).getChatFormat()));
                lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.main.tablistformat"), ((MainRank) r).getTablistFormat()));
                content.setMat(MAIN_MAT);
                break;
            case HONO:
                // Milliseconds are divided by 1000 to show seconds. The next line shows the total
                // time the manager computes for this rank's identifier.
                lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.hono.timetoget"), "" + Math.floor(((HonoRank) r).getMsToPass() / 1000L)));
                lores.add("§f - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.hono.totaltimetoget"), "" + Math.floor(CrazyPerms.MAN.getTotalTimeForHonoRank(r.getIdentifier()) / 1000L)));
                content.setMat(HONO_MAT);
                break;
            default: break;
        }

        lores.add("§f"); //separator

        int index = 0;
        lores.add("§f - " + CrazyPerms.I18N.get(opener, "gui.rank.nodes"));
        for(PermissionNode node : r.getPermissions()) {

            // Worked case: with 10 nodes, indices 0 to 6 are listed; at index 7 the "more" line
            // shows 10 - 1 - 6 = 3, which is the three nodes left unlisted, and the loop stops.
            if(index > maxPermsPerRank) {
                lores.add("§f   - " + String.format(CrazyPerms.I18N.get(opener, "gui.rank.node.more"), "" + (r.getPermissions().size() - 1 - maxPermsPerRank)));
                break;
            }

            // The worlds are turned into an array so that Arrays.toString prints them as a
            // bracketed list. That list only appears when the node is not set for all worlds.
            String[] worldList = node.getEffectivesWorlds().toArray(new String[node.getEffectivesWorlds().size()]);
            String nodeType = CrazyPerms.I18N.get(opener, "gui.rank.node.type." + node.getNodeType().name().toLowerCase());

            lores.add("§f   - " + node.getPermissionString() + "§r " + nodeType + "§r " + ((!node.isAllWorlds()) ? "§2" + String.format(CrazyPerms.I18N.get(opener, "gui.rank.node.worlds"), Arrays.toString(worldList)) : ""));
            index++;
        }

        lores.add("§f"); //separator

        lores.add("§f - " + CrazyPerms.I18N.get(opener, "gui.rank.inheritances"));
        for (String inherit : r.getInheritances()) {

            // Inheritance strings that getRankInfosByFullIdentifier cannot parse are skipped.
            // Parsed ones are shown as the raw string and are never looked up, so an unloaded rank
            // still appears.
            Map.Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(inherit);

            if (rankInfos == null) continue;

            lores.add("§f   - " + inherit + "§r");

        }

        content.setLores(lores);
        content.setFlags(InventoryContent.allFlags);

        return content;
    }

    /**
     * Builds one paper item per node, identified by the node's UUID. Its lore is the node type,
     * plus the world list when the node is limited to some worlds.
     */
    public static InventoryContent getContentForPermission(PermissionNode node, Player opener) {

        InventoryContent perm = new InventoryContent("perm:" + node.getUuid().toString());
        perm.setName("§a" + node.getPermissionString());
        perm.setMat(PERM_MAT);
        perm.setFlags(InventoryContent.allFlags);

        List<String> lores = new ArrayList<>();
        lores.add("§f" + String.format(CrazyPerms.I18N.get(opener, "gui.rank.node.type"), CrazyPerms.I18N.get(opener, "gui.rank.node.type." + node.getNodeType().name().toLowerCase())));

        if(!node.isAllWorlds()) {
            lores.add("§f" + String.format(CrazyPerms.I18N.get(opener, "gui.rank.node.worlds"), Arrays.toString(node.getEffectivesWorlds().toArray(new String[node.getEffectivesWorlds().size()]))));
        }

        perm.setLores(lores);

        return perm;
    }

    /**
     * Builds a player head from only a UUID and nickname; its lore is just the UUID in grey. It
     * uses the same "player:" identifier as getContentForPlayer, so both describe the same entry.
     */
    public static InventoryContent getSimpleContentForPlayer(UUID uuidPlayer, String nickname, Player opener) {

        InventoryContent playerContent = new InventoryContent("player:" + uuidPlayer.toString());
        playerContent.setName("§b" + nickname);
        playerContent.setMat(Material.SKULL_ITEM);
        playerContent.setData((short) 3);
        playerContent.setFlags(InventoryContent.allFlags);

        playerContent.setLores(Arrays.asList("§7" + uuidPlayer.toString()));

        // The modifier receives the built item, edits an NMS copy of it, and returns a Craft
        // mirror of that copy, so its result replaces the item it was given. The NBT it writes is
        // SkullOwner{Id, Name, Properties{textures:[{Value}]}}.
        playerContent.setModifier(new InventoryContentModifier() {
            @Override
            public ItemStack modifier(ItemStack item) {
                net.minecraft.server.v1_11_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);

                // The copied stack's tag is used without a null check, so this assumes the item
                // already carries a tag when the modifier runs.
                NBTTagCompound compound = stack.getTag();
                NBTTagCompound SkullOwner = new NBTTagCompound();
                compound.set("SkullOwner", SkullOwner);
                NBTTagString uuid = new NBTTagString(uuidPlayer.toString());
                SkullOwner.set("Id", uuid);
                NBTTagString name = new NBTTagString(nickname);
                SkullOwner.set("Name", name);
                NBTTagCompound Properties = new NBTTagCompound();
                SkullOwner.set("Properties", Properties);
                NBTTagList textures = new NBTTagList();
                Properties.set("textures", textures);
                NBTTagCompound tex = new NBTTagCompound();
                textures.add(tex);
                // Value is the Base64 of a JSON texture object whose skin URL is built from the
                // nickname, so the skin shown follows the name, not the UUID.
                String base64Value = Base64Coder.encodeString("{\"textures\":{\"SKIN\":{\"url\":\"http://skins.minecraft.net/MinecraftSkins/"+ nickname +".png\"}}}");
                NBTTagString value = new NBTTagString(base64Value);
                tex.set("Value", value);

                return CraftItemStack.asCraftMirror(stack);
            }
        });

        return playerContent;
    }

    /**
     * Builds the full player entry from stored PlayerData: current ranks, play time, subranks and
     * bought ranks with their remaining time. The head is given the same skull NBT as
     * getSimpleContentForPlayer.
     */
    public static InventoryContent getContentForPlayer(PlayerData pdata, Player opener) {

        InventoryContent playerContent = new InventoryContent("player:" + pdata.getUuid().toString());
        playerContent.setName("§b" + pdata.getNickname());
        playerContent.setMat(Material.SKULL_ITEM);
        playerContent.setData((short) 3);
        playerContent.setFlags(InventoryContent.allFlags);

        List<String> lores = new ArrayList<>();

        // getRank can return null for an identifier that is no longer loaded; the lore lines below
        // fall back to the stored identifier.
        MainRank mrank = (MainRank) CrazyPerms.MAN.getRank(RankType.MAIN, pdata.getMainRank());
        HonoRank hrank = (HonoRank) CrazyPerms.MAN.getRank(RankType.HONO, pdata.getHonoRank());

        // A rank no longer loaded shows as the identifier the player data holds.
        lores.add("§f" + String.format(CrazyPerms.I18N.get(opener, "gui.playerdata.mainrank"), Constants.getAlternateColor(mrank == null ? pdata.getMainRank() : mrank.getVisualName())));
        lores.add("§f" + String.format(CrazyPerms.I18N.get(opener, "gui.playerdata.honorank"), Constants.getAlternateColor(hrank == null ? pdata.getHonoRank() : hrank.getVisualName())));
        lores.add("§f");

        // Elapsed milliseconds become whole seconds; the int cast drops the fraction from
        // Math.floor, so 125,400 ms shows as 125.
        lores.add("§f" + String.format(CrazyPerms.I18N.get(opener, "gui.playerdata.totaltime"), "" + (int) Math.floor(pdata.getElapsed() / 1000L)));
        lores.add("§f");

        // The header appears whenever the list is non-empty, even if every entry is skipped below.
        // An empty list shows a red "none" line instead.
        if(pdata.getSubranks().size() > 0) {
            lores.add("§f" + CrazyPerms.I18N.get(opener, "gui.playerdata.subranks"));
            for (String subRankStr : pdata.getSubranks()) {

                // Entries that cannot be parsed, or whose rank is not loaded, are left out. Listed
                // subranks show the full identifier, not the visual name.
                Map.Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(subRankStr);

                if (rankInfos == null) continue;

                RankBase r = CrazyPerms.MAN.getRank(rankInfos.getKey(), rankInfos.getValue());

                if (r == null) continue;

                lores.add("§f - §a" + r.getFullIdentifier());

            }
        }else{
            lores.add("§c" + CrazyPerms.I18N.get(opener, "gui.playerdata.nosubranks"));
        }
        lores.add("");

        // Unlike subranks, an empty bought-rank list adds no line at all.
        if(pdata.getBoughtRankInfos().size() > 0) {
            lores.add("§f" + CrazyPerms.I18N.get(opener, "gui.playerdata.boughtranks"));
            for (BoughtRankInfos bri : pdata.getBoughtRankInfos()) {

                Map.Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(bri.getFullRankIdentifier());

                if (rankInfos == null) continue;

                RankBase rank = CrazyPerms.MAN.getRank(rankInfos.getKey(), rankInfos.getValue());

                if (rank == null) continue;

                lores.add("§f -§r " + Constants.getAlternateColor(rank.getVisualName()) + "§r :");

                String remainStr = "";

                // END_AT_TIME stores a wall-clock deadline in milliseconds. END_AT_ELAPSED stores
                // a play-time target, so with a value of 3,600,000 and 600,000 elapsed, 3,000,000
                // ms remain. Any other type leaves remainStr empty.
                if (bri.getType() == BoughtRankType.END_AT_TIME) {
                    long remainTime = bri.getValue() - CrazyUtils.getTimeMillis();
                    remainStr = PeriodUtils.getPeriod(remainTime, true, opener, CrazyPerms.I18N);
                } else if (bri.getType() == BoughtRankType.END_AT_ELAPSED) {
                    long remainTime = bri.getValue() - pdata.getElapsed();
                    remainStr = PeriodUtils.getPeriod(remainTime, true, opener, CrazyPerms.I18N);
                }

                // The type's own translation is formatted with the remaining time first, then
                // placed into the outer "type" template.
                lores.add("§f     " + String.format(CrazyPerms.I18N.get(opener, "gui.playerdata.boughtranks.type"), String.format(CrazyPerms.I18N.get(opener, "boughtranks.type." + bri.getType().name().toLowerCase()), remainStr)));

            }
        }

        playerContent.setLores(lores);

        // The same skull NBT as in getSimpleContentForPlayer, except the UUID and nickname are
        // read from pdata each time the modifier runs.
        playerContent.setModifier(new InventoryContentModifier() {
            @Override
            public ItemStack modifier(ItemStack item) {
                net.minecraft.server.v1_11_R1.ItemStack stack = CraftItemStack.asNMSCopy(item);

                NBTTagCompound compound = stack.getTag();
                NBTTagCompound SkullOwner = new NBTTagCompound();
                compound.set("SkullOwner", SkullOwner);
                NBTTagString uuid = new NBTTagString(pdata.getUuid().toString());
                SkullOwner.set("Id", uuid);
                NBTTagString name = new NBTTagString(pdata.getNickname());
                SkullOwner.set("Name", name);
                NBTTagCompound Properties = new NBTTagCompound();
                SkullOwner.set("Properties", Properties);
                NBTTagList textures = new NBTTagList();
                Properties.set("textures", textures);
                NBTTagCompound tex = new NBTTagCompound();
                textures.add(tex);
                String base64Value = Base64Coder.encodeString("{\"textures\":{\"SKIN\":{\"url\":\"http://skins.minecraft.net/MinecraftSkins/"+ pdata.getNickname() +".png\"}}}");
                NBTTagString value = new NBTTagString(base64Value);
                tex.set("Value", value);

                return CraftItemStack.asCraftMirror(stack);
            }
        });

        return playerContent;
    }

}
