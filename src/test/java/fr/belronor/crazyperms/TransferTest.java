package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/**
 * Job 15: with transfer.txt, the legacy ranks.yml and users.yml are migrated into the database at
 * the next start: ranks with inheritances, denied and world-limited nodes, players with sub-ranks.
 * The ranks marked default are the defaults, and only the migrated ranks remain, after a restart
 * too; a rank listed before the one it inherits gets its nodes at once.
 */
public class TransferTest extends HostTest {

	private void write(String name, String... lines) throws Exception {
		this.dataFolder().mkdirs();
		Files.write(new File(this.dataFolder(), name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	@Test
	public void migratesLegacyRanksAndPlayersOnce() throws Exception {
		this.write("transfer.txt");
		this.write("ranks.yml",
				"ranks:",
				"  main:",
				"    mod: {visualname: Mod, power: 10, visualchat: '&cMod', format: '<{main}> {nick}: {msg}', inheritances: ['main:member'], permissions: [mod.kick]}",
				"    member: {power: 0, default: true, permissions: [chat.talk, -chat.shout, 'build.place§-§world§;§nether§;§']}",
				"    helper: {power: 5, permissions: [help.desk]}",
				"  honoriphic:",
				"    veteran: {power: 1, timetoget: 3600, inheritances: ['hono:newbie'], permissions: [vet.badge]}",
				"    newbie: {power: 0, default: true, permissions: [hono.one]}");
		// amy's offline-mode UUID
		this.write("users.yml",
				"players:",
				"  658836de-106c-3e1c-a838-4769737dd728: {mainRank: mod, honorificRank: veteran, lastSeenName: amy,",
				"    firstConnected: 1500000000000, elapsed: 4000000, subranks: ['main:helper']}");
		this.start();
		assertFalse(new File(this.dataFolder(), "transfer.txt").exists());
		this.checkMigratedRanks("dan");
		this.run("join amy");
		assertEquals("[main:mod, hono:veteran, main:helper]", this.run("vault groups amy"));
		assertTrue(this.run("chat amy hi").contains("[amy] <§cMod> amy: hi"));
		for(String granted : new String[] {"mod.kick", "chat.talk", "help.desk", "vet.badge", "hono.one", "build.place"})
			assertEquals(granted, "true", this.run("has amy " + granted));
		assertEquals("false", this.run("has amy chat.shout"));
		this.run("world amy nether");
		assertEquals("true", this.run("has amy build.place"));
		this.run("world amy end");
		assertEquals("false", this.run("has amy build.place"));
		this.stop();

		assertEquals(Arrays.asList("member", "newbie"), this.query("SELECT identifier FROM crazyperms_mainranks WHERE isdefault = 1 UNION ALL SELECT identifier FROM crazyperms_honoranks WHERE isdefault = 1"));
		this.start();
		this.checkMigratedRanks("eve");
		this.stop();
		assertEquals(Arrays.asList("main:member chat.talk;_,chat.shout;-,build.place;_;world:nether"),
				this.query("SELECT m.inheritances || ' ' || b.permissions FROM crazyperms_mainranks m, crazyperms_mainranks b WHERE m.identifier = 'mod' AND b.identifier = 'member'"));
		assertEquals(Arrays.asList("mod veteran main:helper 1500000000000"),
				this.query("SELECT mainrank || ' ' || honorank || ' ' || subranks || ' ' || firstconnected FROM crazyperms_playerdatas WHERE nickname = 'amy'"));
	}

	/** Only the migrated ranks exist, and a new player joins on the ranks marked default. */
	private void checkMigratedRanks(String newcomer) {
		assertEquals("[main:mod, main:member, main:helper, hono:veteran, hono:newbie]", this.run("vault allgroups"));
		this.run("join " + newcomer);
		assertEquals("[main:member, hono:newbie]", this.run("vault groups " + newcomer));
	}

}
