/*
 * Runs the same start-up as on SQLite, but with db_mode=MYSQL against a local MariaDB, each table
 * name carrying a test prefix. One test starts, joins and quits a player, stops, and then reads
 * the default ranks and the saved player straight from the server. The other uses a wrong password
 * and checks that the plugin stays disabled and that the log shows the refusal before the
 * no-connection message. The tables are dropped after each test so that every run starts empty.
 */
package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Test;

/** Job 2: the same start with db_mode=MYSQL against the MariaDB of this machine (127.0.0.1:3306, root, database test). */
public class MySqlStartTest extends HostTest {

	/**
	 * The prefix keeps the test's tables apart from any others in the test database, and
	 * dropTables relies on it to find them.
	 */
	static final String PREFIX = "cptest_";
	static final String URL = "jdbc:mysql://127.0.0.1:3306/test?useSSL=false";

	/**
	 * Runs after every test, including the one with the wrong password, so no prefixed table
	 * survives into the next run.
	 */
	@After
	public void dropTables() throws Exception {
		try (Connection connection = DriverManager.getConnection(URL, "root", "")) {
			for(String table : Arrays.asList("playerdatas", "mainranks", "honoranks", "infos"))
				connection.createStatement().execute("DROP TABLE IF EXISTS " + PREFIX + table);
		}
	}

	/**
	 * Writes only the connection keys; the plugin fills the rest of crazyperms.properties with its
	 * defaults at start.
	 */
	private void mysqlProperties(String pass) throws Exception {
		Map<String, String> properties = new HashMap<>();
		properties.put("db_mode", "MYSQL");
		properties.put("db_host", "127.0.0.1");
		properties.put("db_port", "3306");
		properties.put("db_name", "test");
		properties.put("db_user", "root");
		properties.put("db_pass", pass);
		properties.put("db_table_prefix", PREFIX);
		this.properties(properties);
	}

	@Test
	public void startsOnMysql() throws Exception {
		// Also drops the tables before starting, so rows left by an interrupted earlier run cannot
		// add a second default rank or player.
		this.dropTables();
		this.mysqlProperties("");
		this.start();
		assertTrue(this.run("plugins").contains("CrazyPerms vRelease-1.1.0 (enabled)"));
		this.run("join bob");
		this.run("quit bob");
		this.stop();

		try (Connection connection = DriverManager.getConnection(URL, "root", "")) {
			// Exactly one default main rank and one default honorific rank must have been created
			// on the empty database.
			assertEquals(Collections.singletonList("default"), column(connection, "SELECT identifier FROM " + PREFIX + "mainranks WHERE isdefault"));
			assertEquals(Collections.singletonList("beginner"), column(connection, "SELECT identifier FROM " + PREFIX + "honoranks WHERE isdefault"));
			assertEquals(Collections.singletonList("bob"), column(connection, "SELECT nickname FROM " + PREFIX + "playerdatas"));
		}
	}

	/** A refused connection disables the plugin in onLoad; onEnable still runs and says so. */
	@Test
	public void wrongPasswordLeavesThePluginDisabled() throws Exception {
		this.mysqlProperties("wrong");
		List<String> log = new ArrayList<>();
		Handler handler = new Handler() {
			@Override
			public void publish(LogRecord record) {
				log.add(record.getMessage());
			}

			@Override
			public void flush() {}

			@Override
			public void close() {}
		};
		// The handler is attached to the server logger before the start so that it captures the
		// messages logged during onLoad and onEnable.
		Logger.getLogger("Minecraft").addHandler(handler);
		try {
			this.start();
		} finally {
			// Removing the handler in finally stops it from collecting messages after this test,
			// even when the start throws.
			Logger.getLogger("Minecraft").removeHandler(handler);
		}
		assertTrue(this.run("plugins").contains("CrazyPerms vRelease-1.1.0 (disabled)"));
		String text = String.join("\n", log);
		// The access-denied error from onLoad must come before the message onEnable logs when it
		// finds no connection; indexOf compares their first positions in the joined log.
		assertTrue(text, text.contains("Access denied") && text.indexOf("Access denied") < text.indexOf("No connection with database found"));
	}

}
