package fr.belronor.crazyperms;

import fr.belronor.crazyapi.utils.CrazyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.junit.After;
import org.junit.rules.TemporaryFolder;
import org.junit.Rule;

/**
 * Starts the stand-in host on a fresh folder with the packaged plugin jar in plugins/, as a server
 * loads it, and drives it through the host's console.
 */
public abstract class HostTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	protected CraftServer server;

	/** The folder the host runs in. */
	protected File root() {
		return this.folder.getRoot();
	}

	protected File dataFolder() {
		return new File(this.root(), "plugins/CrazyPerms");
	}

	protected File db() {
		return new File(this.dataFolder(), "datas.db");
	}

	static final String MAIN = "INSERT INTO crazyperms_mainranks(identifier, visualname, visualchat, visualtablist, inheritances, permissions, power, isdefault, chatformat, tablistformat) VALUES ";
	static final String HONO = "INSERT INTO crazyperms_honoranks(identifier, visualname, visualchat, visualtablist, inheritances, permissions, power, isdefault, mstopass) VALUES ";

	/** Runs statements on the SQLite database, between two starts. */
	protected void sql(String... statements) throws SQLException {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + this.db().getPath()); Statement statement = connection.createStatement()) {
			for(String s : statements) statement.executeUpdate(s);
		}
	}

	/** The first column of a query on the SQLite database. */
	protected List<String> query(String sql) throws SQLException {
		try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + this.db().getPath())) {
			return column(connection, sql);
		}
	}

	static List<String> column(Connection connection, String sql) throws SQLException {
		List<String> values = new ArrayList<>();
		try (ResultSet rs = connection.createStatement().executeQuery(sql)) {
			while(rs.next()) values.add(rs.getString(1));
		}
		return values;
	}

	/** Writes crazyperms.properties before the start; the plugin fills the other keys with its defaults. */
	protected void properties(Map<String, String> values) throws IOException {
		Properties properties = new Properties();
		properties.putAll(values);
		this.dataFolder().mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(this.dataFolder(), "crazyperms.properties"))) {
			properties.store(out, "");
		}
	}

	protected CraftServer start() throws IOException {
		File plugins = new File(this.root(), "plugins");
		plugins.mkdirs();
		Files.copy(CrazyUtils.getClassJarFile(CrazyPerms.class).toPath(), new File(plugins, "CrazyPerms.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
		this.server = new CraftServer(this.root());
		this.server.start();
		return this.server;
	}

	protected void stop() {
		if(this.server != null && !this.server.isStopped()) this.server.stop();
	}

	/** Runs one console line and gives back what it printed, one line each. */
	protected String run(String line) {
		return String.join("\n", this.server.execute(line));
	}

	@After
	public void stopHost() {
		this.stop();
	}

}
