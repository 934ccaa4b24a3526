/*
 * A Rank that adds an integer timeToGet, which starts at 0, through a getter and setter.
 */
package fr.belronor.crazyperms.ranks;

public class HonorificRank extends Rank {

	private int timeToGet = 0;
	
	public HonorificRank(String name) {
		super(name);
	}
	
	public int getTimeToGet() {
		return this.timeToGet;
	}
	
	public void setTimeToGet(int timeToGet) {
		this.timeToGet = timeToGet;
	}
}
