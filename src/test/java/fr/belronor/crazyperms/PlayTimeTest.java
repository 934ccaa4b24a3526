package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import org.junit.Test;

/**
 * Job 11: the players updater (every 600 ticks) adds the real time gone by between two runs and
 * promotes rank after rank, with the private and public messages and the boss bar; quit and restart
 * keep the data and the time. One run climbs every rank the time reaches. The messages come one
 * tick after the run (the run is asynchronous), so each step ticks a little past it.
 */
public class PlayTimeTest extends HostTest {

	private long elapsed(String nick) throws Exception {
		return Long.parseLong(this.query("SELECT elapsed FROM crazyperms_playerdatas WHERE nickname = '" + nick + "'").get(0));
	}

	@Test
	public void promotesRankAfterRankAndKeepsTheTime() throws Exception {
		this.start();
		this.stop();
		// novice after 1 ms of play, expert after 2 s
		this.sql(HONO + "('novice', '&bNovice', '', '', '', '', 1, 0, 1)",
				HONO + "('expert', '&eExpert', '', '', '', 'expert.perm;+', 2, 0, 1999)");
		this.start();
		this.run("join bob"); // the first run only takes the time
		Thread.sleep(100);
		String first = this.run("tick 610");
		assertTrue(first.contains("[bob] §aVous venez d'être promu§r §bNovice §r§a!"));
		assertFalse(first.contains("Expert"));
		assertEquals("false", this.run("has bob expert.perm"));
		assertTrue(this.run("info bob").contains("boss bar: 'bob §a--§r §aBeginner§r §a-->§r §bNovice' 50% WHITE NOTCHED_12"));
		this.run("join amy");
		Thread.sleep(2000);
		String second = this.run("tick 610");
		assertTrue(second.contains("[bob] §aVous venez d'être promu§r §eExpert §r§a!"));
		assertEquals("true", this.run("has bob expert.perm"));
		assertTrue(second.contains("[amy] §aLe joueur§r §ebob§r §avient d'être promu§r §eExpert §r§a!"));
		// amy, who joined since the last run, gets the same 2 s and climbs both ranks in this run
		assertTrue(second.contains("[amy] §aVous venez d'être promu§r §eExpert §r§a!"));
		assertFalse(second.contains("[amy] §aVous venez d'être promu§r §bNovice"));
		assertTrue(this.run("info amy").contains("boss bar: 'bob §a--§r §bNovice §a-->§r §eExpert' 100% WHITE NOTCHED_12"));
		assertTrue(this.run("tick 200").contains("[amy] boss bar hidden: 'bob §a--§r §bNovice §a-->§r §eExpert'"));
		this.run("quit bob");
		this.stop();
		long time = this.elapsed("bob");
		assertTrue(time >= 2000);

		this.start();
		this.run("join bob");
		assertTrue(this.run("cmd bob /rank").contains("[bob] §aRang actuel : §eExpert"));
		this.run("quit bob");
		this.stop();
		assertEquals(Long.valueOf(time), Long.valueOf(this.elapsed("bob")));
	}

}
