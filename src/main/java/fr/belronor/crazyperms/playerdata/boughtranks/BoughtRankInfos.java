/*
 * One bought rank of a player, turned into text by repr and read back by parse as
 * identifier;type;value. For example, main:vip;end_at_time;1000 has its type written in lowercase.
 */
package fr.belronor.crazyperms.playerdata.boughtranks;

import fr.belronor.crazyapi.utils.CrazyUtils;
import fr.belronor.crazyperms.rank.RankType;

import java.util.Map;

public class BoughtRankInfos {
	
	private final String fullRankIdentifier;// "{type}:{rankIdentifier}"
	private long value = 0;
	private BoughtRankType type = BoughtRankType.INFINITE;
	
	public BoughtRankInfos(String fullRankIdentifier) {
		this.fullRankIdentifier = fullRankIdentifier;
	}

	public long getValue() {
		return value;
	}

	public BoughtRankInfos setValue(long value) {
		this.value = value;
		return this;
	}

	public BoughtRankType getType() {
		return type;
	}

	public BoughtRankInfos setType(BoughtRankType type) {
		this.type = type;
		return this;
	}

	public String getFullRankIdentifier() {
		return fullRankIdentifier;
	}
	
	@Override
	public String toString() {
		return repr(this);
	}
	
	public static String repr(BoughtRankInfos obj) {
		return new StringBuilder(String.valueOf(obj.getFullRankIdentifier()))
				.append(";").append(obj.getType().name().toLowerCase())
				.append(";").append(Long.valueOf(obj.getValue()).toString())
				.toString();
	}
	
	public static BoughtRankInfos parse(String str) {
		String[] parts = str.split(";");
		// Any count other than three parts gives null. Because split drops trailing empty parts,
		// main:vip;infinite; also fails.
		if(parts.length == 3) {
			Map.Entry<RankType, String> rankInfos = RankType.getRankInfosByFullIdentifier(parts[0]);
			// Part 0 must be a known type and a name, such as hono:beginner.
			if(rankInfos == null)
				return null;
			BoughtRankType type = null;
			// An unknown or misspelled type falls back to INFINITE instead of rejecting the line.
			try {type = BoughtRankType.valueOf(parts[1].toUpperCase());} catch(Exception ex) {}
			if(type == null)
				type = BoughtRankType.INFINITE;
			long value = CrazyUtils.getLong(parts[2],true);
			return new BoughtRankInfos(parts[0])
					.setType(type)
					.setValue(value);
		}
		return null;
	}

}
