/*
 * Honor rank of type HONO that adds an msToPass value; def is the built-in beginner rank with
 * power 0 and msToPass 0, set up in a static block.
 */
package fr.belronor.crazyperms.rank;

public class HonoRank extends RankBase {
	
	public static final HonoRank def;
	static {
		def = new HonoRank("beginner");
		def.setPower(0);
		def.setVisualName("&aBeginner&r");
		def.setVisualChat("&aBeginner&r");
		def.setVisualTablist("&aBeginner&r");
		def.setMsToPass(0);
	}
	
	private long msToPass = 0;
	
	public HonoRank(String identifier) {
		super(identifier);
	}
	
	public long getMsToPass() {
		return msToPass;
	}

	public HonoRank setMsToPass(long msToPass) {
		this.msToPass = msToPass;
		return this;
	}

	@Override
	public RankType getType() {
		return RankType.HONO;
	}

}
