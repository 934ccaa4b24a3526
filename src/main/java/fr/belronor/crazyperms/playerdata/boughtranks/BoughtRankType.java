/*
 * Expiry modes of a bought rank, written lowercase by BoughtRankInfos.repr.
 */
package fr.belronor.crazyperms.playerdata.boughtranks;

public enum BoughtRankType {
	INFINITE,
	END_AT_TIME,
	END_AT_ELAPSED;
}
