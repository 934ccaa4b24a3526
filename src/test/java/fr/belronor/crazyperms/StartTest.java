/*
 * Starts and stops on the default SQLite settings, then inspects the files and tables left in the
 * data folder. It checks for four tables, one default rank of each kind and the saved player. It
 * then starts a second time on the same database and checks that the stored player and ranks are
 * loaded without being duplicated.
 */
package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 1: start and stop on the default settings (SQLite), and a second start on the same database. */
public class StartTest extends HostTest {

	@Test
	public void startsOnSqliteAndKeepsItsDataAcrossRestarts() throws Exception {
		this.start();
		// The plugins listing gives the version and the enabled state, which shows the jar loaded
		// and enabled without error.
		assertTrue(this.run("plugins").contains("CrazyPerms vRelease-1.1.0 (enabled)"));
		this.run("join bob");
		this.run("quit bob");
		this.stop();

		File db = new File(this.dataFolder(), "datas.db");
		assertTrue(db.isFile());
		// On SQLite, the start places the JDBC connector jar under connectors/ in the data folder.
		assertTrue(new File(this.dataFolder(), "connectors/sqlite-jdbc-3.15.1.jar").isFile());
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
			// Ordering by name makes the list of four tables comparable no matter in which order
			// they were created.
			List<String> tables = column(connection, "SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name");
			assertEquals(java.util.Arrays.asList("crazyperms_honoranks", "crazyperms_infos", "crazyperms_mainranks", "crazyperms_playerdatas"), tables);
			assertEquals(Collections.singletonList("default"), column(connection, "SELECT identifier FROM crazyperms_mainranks WHERE isdefault = 1"));
			assertEquals(Collections.singletonList("beginner"), column(connection, "SELECT identifier FROM crazyperms_honoranks WHERE isdefault = 1"));
			assertEquals(Collections.singletonList("bob"), column(connection, "SELECT nickname FROM crazyperms_playerdatas"));
		}

		// Restarts on the file just checked, so the plugin must find the existing tables and rows
		// rather than start afresh.
		this.start();
		assertTrue(this.run("plugins").contains("(enabled)"));
		this.run("join bob");
		// The console can look up a named player, and bob's stored honorific rank is shown as
		// Beginner.
		assertTrue(this.run("console rank bob").contains("Beginner"));
		this.run("quit bob");
		this.stop();
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db.getPath())) {
			// Still a single main rank after the restart, so the second start does not insert its
			// default rank again.
			assertEquals(Collections.singletonList("default"), column(connection, "SELECT identifier FROM crazyperms_mainranks"));
			assertEquals(Collections.singletonList("bob"), column(connection, "SELECT nickname FROM crazyperms_playerdatas"));
		}
	}

}
