/*
 * Credits the real time passed between scheduled runs to every connected player and saves that
 * player's data after each credit. The gap is measured across calls, so the same instance has to
 * be reused for every run.
 */
package fr.belronor.crazyperms.players;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.CrazyPerms;

import java.util.List;

import org.bukkit.entity.Player;

public class HonorificTimingsUpdater implements Runnable {

    private final CrazyPerms cp;

    private final List<PlayerData> playerDatas;

    private long repeatTimeMillis = 0;

    public HonorificTimingsUpdater(CrazyPerms cp, List<PlayerData> playerDatas, long reapeatTimeTicks) {
        this.playerDatas = playerDatas;
        // A tick is 50 ms, so 1200 ticks give 60000 ms and 30 ticks give 1500 ms.
        this.repeatTimeMillis = reapeatTimeTicks * 1000 / 20;
        this.cp = cp;
    }

    /**
     * fTime holds this run's clock reading and lTime the previous one; lTime starts at zero, so
     * the first run's gap is the whole clock value and is checked like any other.
     */
    private long fTime = 0, lTime = 0;

    @Override
    public void run() {
        fTime = CrazyUtils.getTimeMillis();
        long pTime = fTime - lTime;
        for(PlayerData pData : playerDatas) {
            Player pl = pData.getPlayerIfConnected(cp.getServer());
            if(pl != null) {
                // A gap of zero or less, or of twice the period or more (for 1200 ticks, 120000 ms
                // and up), credits nothing, so a stalled or late run cannot add a burst of time.
                if(pTime > 0 && pTime < repeatTimeMillis * 2) {
                    pData.updateTimings(cp, pTime, cp.configs.afkSupport);
                    cp.playerManager.saveToConfig(cp.usersConfig, pData);
                }
            }
        }
        lTime = fTime;
    }
}
