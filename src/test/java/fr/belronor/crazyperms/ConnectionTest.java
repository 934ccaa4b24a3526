package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** Job 16: a lost database connection is restored by the next connection checker run (every 1200 ticks). */
public class ConnectionTest extends HostTest {

	@Test
	public void lostConnectionIsRestoredWithinACheckerRun() throws Exception {
		this.start();
		CrazyPerms.INSTANCE.connection.close();
		assertTrue(this.run("join bob").contains("[bob] kicked: §c[CrazyPerms] SQL Internal error."));
		this.run("tick 1200");
		assertEquals("[bob] bob joined the game", this.run("join bob"));
		this.run("quit bob");
		this.stop();
		assertEquals(Arrays.asList("bob"), this.query("SELECT nickname FROM crazyperms_playerdatas"));
	}

}
