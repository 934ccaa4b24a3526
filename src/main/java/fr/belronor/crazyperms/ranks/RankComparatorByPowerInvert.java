/*
 * Orders ranks by descending power, subtracting the first rank's power from the second's.
 */
package fr.belronor.crazyperms.ranks;

import java.util.Comparator;

public class RankComparatorByPowerInvert implements Comparator<Rank> {

	@Override
	public int compare(Rank r1, Rank r2) {
		return r2.power - r1.power;
	}
	
}
