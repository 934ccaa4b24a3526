/*
 * Orders ranks by ascending power by subtracting the second rank's power from the first's.
 */
package fr.belronor.crazyperms.ranks;

import java.util.Comparator;

public class RankComparatorByPower implements Comparator<Rank> {

	@Override
	public int compare(Rank r1, Rank r2) {
		return r1.power - r2.power;
	}
	
}
