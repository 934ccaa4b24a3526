/*
 * Checks sale signs created with /crazypermssign: placing them, adding and editing their
 * description lines, buying with money, breaking, and keeping them across a restart in signs.yml.
 * The first test sells permissions limited to worlds and a rank, and tracks the buyer's balance
 * after each purchase. The second sells a main rank three times with different end rules and
 * checks which purchases the updater run takes away. Each sign sits on a block that the player
 * looks at, so every command is preceded by a look.
 */
package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Job 10: sale signs made with /crazypermssign, bought with Vault money, broken, kept across restarts. */
public class SaleSignTest extends HostTest {

	/**
	 * Runs as one scenario across two starts, because the second start checks the signs,
	 * descriptions and purchases made in the first.
	 */
	@Test
	public void sellsAPermissionOnTheSignLookedAt() throws Exception {
		this.start();
		this.run("join bob");
		this.run("op bob");
		this.run("join amy");
		this.run("place world 5 64 5 STONE");
		this.run("look bob 5 64 5");
		// The command targets the block bob looks at, and a stone block is refused because it is
		// not a sign.
		assertTrue(this.run("cmd bob /crazypermssign perm shop.fly 10").contains("doit étre un panneau"));
		this.run("place world 6 64 5 WALL_SIGN");
		this.run("look bob 6 64 5");
		assertTrue(this.run("cmd bob /crazypermssign perm shop.fly 10").contains("Nouveau panneau de vente ajouté"));
		// A block that already holds a sale sign cannot take a second one, even for a different
		// node.
		assertTrue(this.run("cmd bob /crazypermssign perm other.node 10").contains("déjà un panneau de vente"));
		this.run("cmd bob /crazypermssign desc add Fly &afast");
		this.run("cmd bob /crazypermssign desc add tmp");
		this.run("cmd bob /crazypermssign desc set 1 Ten coins");
		assertTrue(this.run("cmd bob /crazypermssign desc set 9 gone").contains("modifié la ligne 9"));
		this.run("cmd bob /crazypermssign desc remove 2");
		// These signs go at x = 7, 8 and 9 in turn: shop.swim for nether and end, shop.swim for
		// nether only, and the beginner honorific rank for free.
		String[] more = {"perm shop.swim 10 nether,end", "perm shop.swim 10 nether", "rank hono:beginner 0"};
		for(int i = 0; i < more.length; i++) {
			this.run("place world " + (7 + i) + " 64 5 WALL_SIGN");
			this.run("look bob " + (7 + i) + " 64 5");
			this.run("cmd bob /crazypermssign " + more[i]);
		}

		this.run("look amy 6 64 5");
		assertTrue(this.run("lclick amy").contains("[amy] Fly §afast\n[amy] Ten coins\n"));
		// amy has no money yet, so the purchase is refused and no permission is granted.
		assertTrue(this.run("rclick amy").contains("pas asser d'argent"));
		assertEquals("false", this.run("has amy shop.fly"));
		this.run("money amy 25");
		// From 25.00$, this purchase leaves 15.00$, and the swim sign at x = 7 takes another
		// 10.00$.
		assertTrue(this.run("rclick amy").contains("acheté la permission 'shop.fly' pour 10.00$"));
		assertEquals("true", this.run("has amy shop.fly"));
		assertTrue(this.run("rclick amy").contains("déjà cette permission"));
		// Owned in nether and end, so the nether-only sign is refused
		this.run("look amy 7 64 5");
		this.run("rclick amy");
		assertEquals("false", this.run("has amy shop.swim"));
		this.run("look amy 8 64 5");
		assertTrue(this.run("rclick amy").contains("déjà cette permission"));
		// 25.00 - 10.00 (fly) - 10.00 (swim in nether and end) = 5.00$; the refused nether-only
		// sign charged nothing.
		assertEquals("5.00$", this.run("balance amy"));
		this.run("world amy nether");
		// shop.swim was false in the main world and is true here, because the bought node is
		// limited to its worlds.
		assertEquals("true", this.run("has amy shop.swim"));
		this.stop();

		// After the restart, amy's bought node and the sign's description lines must both come
		// back from storage.
		this.start();
		this.run("join amy");
		this.run("join bob");
		this.run("op bob");
		assertEquals("true", this.run("has amy shop.fly"));
		this.run("look amy 6 64 5");
		assertTrue(this.run("lclick amy").contains("[amy] Fly §afast\n[amy] Ten coins\n"));
		this.run("look amy 9 64 5");
		assertTrue(this.run("rclick amy").contains("acheté le rang"));
		this.run("look amy 6 64 5");
		// amy is not op, so breaking the sign is cancelled and the block stays a wall sign.
		assertTrue(this.run("break amy").contains("break cancelled"));
		assertTrue(this.run("block world 6 64 5").contains("WALL_SIGN"));
		this.run("look bob 6 64 5");
		assertTrue(this.run("break bob").contains("cassé un panneau de vente de permission"));
		this.stop();
		// Once bob breaks the sign, its node must be gone from signs.yml after the stop.
		assertFalse(new String(Files.readAllBytes(new File(this.dataFolder(), "signs.yml").toPath()), "UTF-8").contains("shop.fly"));
	}

	/** A bought rank applies its permissions, is sold once, and ends by time or by play time; infinite stays. */
	@Test
	public void boughtRanksEndByTheirType() throws Exception {
		this.start();
		this.stop();
		// Adds a main rank with one permission, so a purchase can be checked through vip.perk.
		this.sql(MAIN + "('vip', '&6Vip', 'Vip', 'Vip', '', 'vip.perk;+', 5, 0, '', '')");
		this.start();
		this.run("join bob");
		this.run("op bob");
		// Index i selects the end rule, the sign at x = i and the buyer: dan's sign never ends,
		// amy's ends by time and cat's ends by play time. trim drops the trailing space that the
		// empty rule would leave.
		String[] signs = {"", "end_at_time 1", "end_at_elapsed 1"};
		for(int i = 0; i < signs.length; i++) {
			this.run("place world " + i + " 64 0 SIGN_POST");
			this.run("look bob " + i + " 64 0");
			assertTrue(this.run(("cmd bob /crazypermssign rank main:vip 5 " + signs[i]).trim()).contains("Nouveau panneau"));
		}
		String[] buyers = {"dan", "amy", "cat"};
		for(int i = 0; i < buyers.length; i++) {
			this.run("join " + buyers[i]);
			this.run("money " + buyers[i] + " 100");
			this.run("look " + buyers[i] + " " + i + " 64 0");
			assertTrue(this.run("rclick " + buyers[i]).contains("acheté le rang§r §6Vip §apour 5.00$"));
			assertEquals("true", this.run("has " + buyers[i] + " vip.perk"));
		}
		assertTrue(this.run("rclick dan").contains("déjà ce rang"));
		// dan's second click is refused as a rank he already has, so only one 5.00$ purchase is
		// taken from 100.00$.
		assertEquals("95.00$", this.run("balance dan"));

		// Waits 1.1 s so that both limits are passed, then ticks 600 so an updater run checks the
		// bought ranks.
		Thread.sleep(1100);
		String ended = this.run("tick 600");
		assertTrue(ended.contains("[amy] §cVous venez de perdre votre grade§r §6Vip"));
		assertTrue(ended.contains("[cat] §cVous venez de perdre votre grade§r §6Vip"));
		// dan's sign had no end rule, so he gets no message and keeps vip.perk.
		assertFalse(ended.contains("[dan]"));
		assertEquals("false", this.run("has amy vip.perk"));
		assertEquals("false", this.run("has cat vip.perk"));
		assertEquals("true", this.run("has dan vip.perk"));
	}

}
