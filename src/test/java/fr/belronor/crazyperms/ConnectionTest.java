package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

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

	/** A player kicked on join has no data to save, so his quit logs no failed save. */
	@Test
	public void playerKickedOnJoinQuitsWithoutAFailedSave() throws Exception {
		this.start();
		List<String> logged = new ArrayList<>();
		CrazyPerms.LOGGER.addHandler(new Handler() {
			@Override public void publish(LogRecord record) { logged.add(record.getMessage()); }
			@Override public void flush() {}
			@Override public void close() {}
		});
		CrazyPerms.INSTANCE.connection.close();
		this.run("join bob");
		assertFalse(String.join("\n", logged), String.join("\n", logged).contains("while disconnecting"));
	}

}
