package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;


import org.junit.Test;

/** Job 12: the Vault Permission and Chat services answer for a joined player and for ranks, as another plugin asks them. */
public class VaultTest extends HostTest {

	@Test
	public void answersGroupsAndPrefixes() throws Exception {
		this.start();
		this.stop();
		this.sql("UPDATE crazyperms_mainranks SET tablistformat = '&c[VIP] {nick} &7*' WHERE identifier = 'default'");
		this.start();
		this.run("join amy");
		assertEquals("[main:default, hono:beginner]", this.run("vault allgroups"));
		assertEquals("[main:default, hono:beginner]", this.run("vault groups amy"));
		assertEquals("main:default", this.run("vault primary amy"));
		assertEquals("true", this.run("vault ingroup amy hono:beginner"));
		assertEquals("false", this.run("vault ingroup amy main:vip"));
		assertEquals("§c[VIP] ", this.run("vault prefix amy"));
		assertEquals(" §7*", this.run("vault suffix amy"));
		assertEquals("§c[VIP] ", this.run("vault gprefix main:default"));
		assertEquals(" §7*", this.run("vault gsuffix main:default"));
		// Unknown players and groups
		assertEquals("null", this.run("vault groups nobody"));
		assertEquals("false", this.run("vault ingroup nobody main:default"));
		assertEquals("", this.run("vault prefix nobody"));
		assertEquals("null", this.run("vault gprefix main:nothing"));
	}

	/** With no economy plugin on the server only the sale signs are lost: the services still answer. */
	@Test
	public void answersWithoutAnEconomy() throws Exception {
		System.setProperty("host.economy", "false");
		try {
			this.start();
		} finally {
			System.clearProperty("host.economy");
		}
		this.run("join amy");
		assertEquals("[main:default, hono:beginner]", this.run("vault groups amy"));
		assertEquals("", this.run("vault prefix amy"));
	}

}
