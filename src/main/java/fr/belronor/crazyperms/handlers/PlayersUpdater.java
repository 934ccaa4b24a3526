package fr.belronor.crazyperms.handlers;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.Constants;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.playerdata.PlayerData;
import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankInfos;
import fr.belronor.crazyperms.playerdata.boughtranks.BoughtRankType;
import fr.belronor.crazyperms.rank.RankBase;
import fr.belronor.crazyperms.rank.RankType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.entity.Player;

/**
 * Runs asynchronously every repeatTimeTicks: adds the play time of the online players, ends their
 * expired bought ranks and saves their data.
 */
public class PlayersUpdater implements Runnable {

	private final long repeatTimeMillis;
	private long lastTime = 0;

	public PlayersUpdater(long repeatTimeTicks) {
		// Ticks become whole seconds first, so 600 ticks give 30000 ms
		this.repeatTimeMillis = (repeatTimeTicks / 20) * 1000;
	}

	@Override
	public void run() {
		long now = CrazyUtils.getTimeMillis();
		long elapsed = now - lastTime;
		for(PlayerData pdata : CrazyPerms.MAN.getPlayerDatas()) {
			UUID uuid = pdata.getUuid();
			Player player = CrazyPerms.SERVER.getPlayer(uuid);
			if(player == null) continue;
			try {
				// The first run and runs after a long stall add no time
				if(elapsed > 0 && elapsed < repeatTimeMillis * 2)
					CrazyPerms.MAN.updateTimings(uuid, elapsed);
				endBoughtRanks(pdata, player);
				CrazyPerms.MAN.savePlayerData(uuid);
			} catch(SQLException ex) {
				CrazyPerms.LOGGER.warning("Error while updating player '" + uuid.toString() + "' : " + CrazyUtils.toString(ex));
			}
		}
		lastTime = now;
	}

	/**
	 * Removes the bought ranks whose end is reached, with their sub-rank unless another record of
	 * the same rank still runs, and tells the player.
	 */
	private void endBoughtRanks(PlayerData pdata, final Player player) {
		List<BoughtRankInfos> expired = new ArrayList<BoughtRankInfos>();
		for(BoughtRankInfos infos : new ArrayList<BoughtRankInfos>(pdata.getBoughtRankInfos())) {
			if(infos.getType() == BoughtRankType.END_AT_TIME && CrazyUtils.getTimeMillis() >= infos.getValue()
					|| infos.getType() == BoughtRankType.END_AT_ELAPSED && pdata.getElapsed() >= infos.getValue())
				expired.add(infos);
		}
		if(expired.isEmpty()) return;
		pdata.getBoughtRankInfos().removeAll(expired);
		for(BoughtRankInfos infos : expired) {
			String fullIdentifier = infos.getFullRankIdentifier();
			boolean stillBought = false;
			for(BoughtRankInfos other : pdata.getBoughtRankInfos())
				if(other.getFullRankIdentifier().equals(fullIdentifier)) stillBought = true;
			if(!stillBought) pdata.getSubranks().remove(fullIdentifier);
			Map.Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(fullIdentifier);
			RankBase rank = rankInfos == null ? null : CrazyPerms.MAN.getRank(rankInfos.getKey(), rankInfos.getValue());
			final String rankName = rank == null ? fullIdentifier : Constants.getAlternateColor(rank.getVisualName());
			CrazyPerms.SERVER.getScheduler().runTask(CrazyPerms.INSTANCE, new Runnable() {
				@Override
				public void run() {
					CrazyPerms.I18N.sendMessage(player, "user.boughtrank.end", rankName);
				}
			});
		}
		CrazyPerms.MAN.updatePlayerFormated(pdata.getUuid());
		CrazyPerms.MAN.updatePlayerPermissions(pdata.getUuid());
	}

}
