/*
 * Kinds of rank, each with a short identifier, a storage name and its class. It offers lookups by
 * identifier, by type:name string and by object.
 */
package fr.belronor.crazyperms.rank;

import java.util.HashMap;
import java.util.Map;

public enum RankType {
	
	MAIN("main", "mainranks", MainRank.class),
	HONO("hono", "honoranks", HonoRank.class);
	
	private final String typeIdentifier;
	private final Class<? extends RankBase> rankClazz;
	private final String dbName;
	
	private RankType(String typeIdentifier, String dbName, Class<? extends RankBase> rankClazz) {
		this.typeIdentifier = typeIdentifier;
		this.dbName = dbName;
		this.rankClazz = rankClazz;
	}
	
	public String getTypeIdentifier() {
		return typeIdentifier;
	}
	
	public String getDbName() {
		return dbName;
	}
	
	public static RankType getTypeByIdentifier(String typeIdentifier) {
		for(RankType t : values())
			if(t.getTypeIdentifier().equals(typeIdentifier))
				return t;
		return null;
	}
	
	/**
	 * Returns null unless the text is exactly type:name with a known type; main: fails because
	 * split drops the empty tail. The single-entry map only produces a Map.Entry, so hono:beginner
	 * gives HONO mapped to beginner.
	 */
	public static Map.Entry<RankType, String> getRankInfosByFullIdentifier(String fullIdentifier) {
		String[] splited = fullIdentifier.split(":");
		if(splited.length == 2) {
			Map<RankType, String> tmpMap = new HashMap<RankType, String>();
			RankType type = RankType.getTypeByIdentifier(splited[0]);
			if(type == null)
				return null;
			tmpMap.put(type, splited[1]);
			return tmpMap.entrySet().iterator().next();
		}
		return null;
	}
	
	/**
	 * Returns the first type whose class accepts o, in declaration order, or null for null or
	 * non-rank objects.
	 */
	public static RankType getTypeByObject(Object o) {
		for(RankType t : values())
			if(t.getRankClazz().isInstance(o))
				return t;
		return null;
	}

	public Class<? extends RankBase> getRankClazz() {
		return rankClazz;
	}

}
