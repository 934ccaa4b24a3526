/*
 * Helpers for permission ranks: a chat-code pattern, refreshing cached rank permissions and player
 * attachments, and resolving prefixed rank names. Refreshing recomputes every rank in the changed
 * rank's category before updating each player, so attachments use fresh permissions.
 */
package fr.belronor.crazyperms.utils;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.players.PlayerData;
import fr.belronor.crazyperms.players.PlayerManager;
import fr.belronor.crazyperms.ranks.HonorificRank;
import fr.belronor.crazyperms.ranks.MainRank;
import fr.belronor.crazyperms.ranks.Rank;
import fr.belronor.crazyperms.ranks.RankManager;

import java.util.regex.Pattern;

public class Utils {

    /**
     * Matches a section sign followed by one color or format code character.
     */
    public static final Pattern pat = Pattern.compile("(§)[0-9a-frlonmk]");

    /**
     * Only the category of the given rank matters; every rank in that category is recomputed.
     */
    public static void actualizePlayersFor(Rank rank, RankManager rankManager, PlayerManager playerManager, CrazyPerms cp) {
        if (rank instanceof MainRank) {
            for (MainRank mRank : rankManager.getMainRanks()) {
                mRank.getAllPerms(cp, true);
            }
        } else if (rank instanceof HonorificRank) {
            for (HonorificRank hRank : rankManager.getHonorificRanks()) {
                hRank.getAllPerms(cp, true);
            }
        } else {
            // Other rank types refresh nothing and leave players untouched.
            return;
        }
        for (PlayerData pData : playerManager.getPlayerDatas()) {
            pData.updateAttachment(cp);
        }
    }

    public static Rank getRank(String input, CrazyPerms plugin) {
        Rank rank = null;
        // "main:admin" splits into "" and "admin", giving length 2; a repeated prefix yields more
        // parts and returns null.
        if (input.startsWith("main:") && input.split("main:").length == 2) {
            rank = plugin.rankManager.getMainRank(input.split("main:")[1]);
        } else if (input.startsWith("hono:") && input.split("hono:").length == 2) {
            rank = plugin.rankManager.getHonorificRank(input.split("hono:")[1]);
        }
        // Null when neither prefix matches.
        return rank;
    }

}
