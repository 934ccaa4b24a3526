package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/**
 * Jobs 3 and 6: a joining player gets the default ranks, the permissions of his ranks and their
 * inheritances per world, the main rank's chat and tab-list formats, and quit keeps his data. The
 * ranks are written into the tables between a first start, which creates them, and a second one.
 */
public class PlayerJoinTest extends HostTest {

	/** First start, then the ranks: default inherits base, which inherits root and an unknown rank. */
	private void startOnRanks(String... more) throws Exception {
		this.start();
		this.stop();
		this.sql("UPDATE crazyperms_mainranks SET chatformat = '[{main}|{hono}] {nick} > {msg} @{world}', tablistformat = '{main} {nick}',"
						+ " visualchat = '&c100%$1', visualtablist = '&7Def', inheritances = 'main:base',"
						+ " permissions = 'own.perm;+,over.ride;+,conflict.x;-,nether.only;+;nether' WHERE identifier = 'default'",
				MAIN + "('base', 'Base', 'Base', 'Base', 'main:root,main:nothere', 'base.perm;+,over.ride;-', 5, 0, '', '')",
				MAIN + "('root', 'Root', 'Root', 'Root', '', 'root.perm;+', 6, 0, '', '')",
				"UPDATE crazyperms_honoranks SET permissions = 'hono.perm;+,conflict.x;_,ign.only;_' WHERE identifier = 'beginner'");
		this.sql(more);
		this.start();
	}

	@Test
	public void joinAppliesRanksPermissionsPerWorldAndFormats() throws Exception {
		this.startOnRanks();
		this.run("join bob");
		assertEquals("true", this.run("has bob own.perm"));
		assertEquals("true", this.run("has bob base.perm"));
		assertEquals("true", this.run("has bob hono.perm"));
		assertEquals("false", this.run("has bob nether.only"));
		this.run("world bob nether");
		assertEquals("true", this.run("has bob nether.only"));
		this.run("world bob world");
		assertEquals("false", this.run("has bob nether.only"));
		assertTrue(this.run("info bob").contains("tab-list name: §7Def bob"));
		assertEquals("[bob] [§c100%$1|§aBeginner§r] bob > hi @world", this.run("chat bob hi"));
		this.run("quit bob");
		this.stop();
		assertEquals(Arrays.asList("default beginner"), this.query("SELECT mainrank || ' ' || honorank FROM crazyperms_playerdatas WHERE nickname = 'bob'"));
	}

	/** Conflicts and IGNORE, inheritance, a % and $ in a visual name and in a message, unknown ranks. */
	@Test
	public void permissionFormatAndUnknownRankRules() throws Exception {
		// A stored player whose ranks no longer exist gets the defaults
		this.startOnRanks("INSERT INTO crazyperms_playerdatas(uuid, nickname, mainrank, honorank, subranks, firstconnected, elapsed, permissions, boughtranks)"
				+ " VALUES ('00000000-0000-0000-0000-00000000000e', 'eve', 'gone', 'gone', '', 5, 7, '', '')");
		this.run("join bob");
		// DENY of the main rank beats IGNORE of the honorific one; IGNORE alone gives true
		assertEquals("false", this.run("has bob conflict.x"));
		assertEquals("true", this.run("has bob ign.only"));
		// A rank's own node beats the inherited one; inheritance goes two levels deep past an unknown rank
		assertEquals("true", this.run("has bob over.ride"));
		assertEquals("true", this.run("has bob root.perm"));
		assertEquals("[bob] [§c100%$1|§aBeginner§r] bob > 50% $2 %s @world", this.run("chat bob 50% $2 %s"));
		this.run("quit bob");
		this.run("join eve 00000000-0000-0000-0000-00000000000e");
		assertEquals("true", this.run("has eve root.perm"));
		assertEquals("[eve] [§c100%$1|§aBeginner§r] eve > hi @world", this.run("chat eve hi"));
		this.run("quit eve");
		this.stop();
		assertEquals(Arrays.asList("default beginner 5 7"), this.query("SELECT mainrank || ' ' || honorank || ' ' || firstconnected || ' ' || elapsed FROM crazyperms_playerdatas WHERE nickname = 'eve'"));
	}

}
