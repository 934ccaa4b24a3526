package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import fr.belronor.crazyperms.inv.admin.AdminSideGUI;

import org.bukkit.entity.Player;
import org.junit.Test;

/**
 * Job 7: /crazypermsinv driven by an op through clicks and chat prompts. Slots: main menu ranks 11,
 * users 15, configs 40, back 53; rank lists create 4, ranks from 9; a rank: visual chat 29, chat
 * format 33, tab-list format 34, power 37, inheritances 42, permissions 43, remove 16.
 */
public class AdminGuiTest extends HostTest {

	private static final String FAILED = "sound ITEM_SHIELD_BREAK";

	/** The first row of a query whose columns are joined with '|'. */
	private List<String> row(String sql) throws Exception {
		return Arrays.asList(this.query(sql).get(0).split("\\|", -1));
	}

	/** Joins admin (op) and bob, opens the GUI and creates the main rank vip through its prompt. */
	private void openAndCreateVip() {
		this.run("join admin");
		this.run("op admin");
		this.run("join bob");
		this.run("cmd admin /crazypermsinv");
		this.run("click admin 11");
		this.run("click admin 20");
		this.run("click admin 4");
		this.run("chat admin vip");
		assertTrue(this.run("inv admin").contains("10: DIAMOND_PICKAXE x1 'vip'"));
	}

	@Test
	public void rankIsCreatedEditedSavedAndReachesPlayers() throws Exception {
		this.start();
		this.openAndCreateVip();
		this.run("click admin 10");
		this.run("click admin 29");
		this.run("chat admin [VIP]");
		this.run("click admin 33");
		this.run("chat admin {main} {nick}> {msg}");
		this.run("click admin 37 LEFT");
		this.run("click admin 43");
		this.run("click admin 4");
		// The prompt reads the answer as typed, before the chat breaks links for those without chat.url
		this.run("perm admin crazyperms.chat.url false");
		this.run("chat admin vip.fly");
		this.run("click admin 28");
		assertTrue(this.run("inv admin").contains("'§avip.fly' lore=[§fType de permission : §aAUTORISE"));
		this.run("click admin 53");
		this.run("click admin 53");
		this.run("click admin 53");
		assertEquals(Arrays.asList("[VIP]", "{main} {nick}> {msg}", "1", "vip.fly;+"),
				this.row("SELECT visualchat || '|' || chatformat || '|' || power || '|' || permissions FROM crazyperms_mainranks WHERE identifier = 'vip'"));

		// The default rank (bob's) inherits vip: bob gets vip.fly once the rank is left
		assertTrue(this.run("has bob vip.fly").endsWith("false"));
		this.run("click admin 9");
		this.run("click admin 42");
		this.run("click admin 36");
		assertTrue(this.run("inv admin").contains("9: DIAMOND_PICKAXE x1 'vip'"));
		this.run("click admin 53");
		this.run("click admin 53");
		assertTrue(this.run("has bob vip.fly").endsWith("true"));
		assertEquals("main:vip", this.query("SELECT inheritances FROM crazyperms_mainranks WHERE identifier = 'default'").get(0));
	}

	@Test
	public void userIsPromotedAndGivenASubRank() throws Exception {
		this.start();
		this.openAndCreateVip();
		this.run("click admin 10");
		this.run("click admin 37 LEFT");
		this.run("click admin 34");
		this.run("chat admin [V] {nick}");
		this.run("click admin 53");
		this.run("click admin 53");
		this.run("click admin 53");
		this.run("click admin 15");
		assertTrue(this.run("inv admin").contains("'§bbob'"));
		this.run("click admin 4");
		this.run("chat admin bob");
		this.run("click admin 13");
		this.run("click admin 34 LEFT");
		this.run("chat admin main:default");
		String user = this.run("inv admin");
		assertTrue(user, user.contains("Grade principal :§r vip") && user.contains("§f - §amain:default"));
		this.run("click admin 53");
		assertTrue(this.run("info bob").contains("tab-list name: [V] bob"));
		assertEquals(Arrays.asList("vip", "main:default"),
				this.row("SELECT mainrank || '|' || subranks FROM crazyperms_playerdatas WHERE nickname = 'bob'"));
	}

	/** A node limited to worlds, with none listed yet, stays limited after a restart. */
	@Test
	public void nodeWithoutWorldsStaysLimitedAfterARestart() throws Exception {
		this.start();
		this.openAndCreateVip();
		this.run("click admin 10");
		this.run("click admin 43");
		this.run("click admin 4");
		this.run("chat admin lim.node");
		this.run("click admin 34");
		this.run("click admin 53");
		this.run("click admin 53");
		this.run("click admin 53");
		this.stop();
		this.start();
		this.run("join admin");
		this.run("op admin");
		this.run("cmd admin /crazypermsinv");
		this.run("click admin 11");
		this.run("click admin 20");
		this.run("click admin 10");
		this.run("click admin 43");
		String nodes = this.run("inv admin");
		assertTrue(nodes, nodes.contains("'§alim.node' lore=[§fType de permission : §7IGNORE§r, §fMondes : []]"));
	}

	@Test
	public void configToggleIsSavedAndSurvivesAReload() throws Exception {
		this.start();
		this.run("join admin");
		this.run("op admin");
		this.run("cmd admin /crazypermsinv");
		this.run("click admin 40");
		this.run("click admin 28");
		assertTrue(this.run("inv admin").contains("plugin dans la console, §aOui]"));
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(new File(this.dataFolder(), "crazyperms.properties"))) {
			saved.load(in);
		}
		assertEquals("true", saved.getProperty("debug"));
		assertTrue(this.run("click admin 10").contains("Propriétés rechargés"));
		assertTrue(this.run("inv admin").contains("plugin dans la console, §aOui]"));
	}

	/**
	 * The host loads the plugin's classes through the test class path, so one test method can leave
	 * changes on the built-in default rank (MainRank.def) for the next: this one does not rely on it.
	 */
	@Test
	public void menusRefuseWhatWouldBreakTheData() throws Exception {
		this.start();
		this.openAndCreateVip();
		this.run("click admin 4");
		this.run("chat admin staff");
		// A name with ':' and an escaped prompt create nothing
		this.run("click admin 4");
		assertTrue(this.run("chat admin a:b").contains(FAILED));
		this.run("click admin 4");
		assertTrue(this.run("chat admin !esc").contains("§cEscaped"));
		assertFalse(this.run("inv admin").contains("12: "));

		// staff (power 2) inherits vip (power 1), so vip is not offered staff (a cycle)
		this.run("click admin 11");
		this.run("click admin 37 LEFT");
		this.run("click admin 37 LEFT");
		this.run("click admin 42");
		this.run("click admin 37");
		this.run("click admin 53");
		this.run("click admin 53");
		this.run("click admin 10");
		this.run("click admin 37 LEFT");
		this.run("click admin 42");
		String candidates = this.run("inv admin");
		assertTrue(candidates, candidates.contains("SPECTRAL_ARROW x1 '§aBeginner") && !candidates.contains("'staff'"));
		this.run("click admin 53");
		this.run("click admin 53");

		// The last honorific rank cannot be removed
		this.run("click admin 53");
		this.run("click admin 24");
		this.run("click admin 9");
		this.run("click admin 16");
		assertTrue(this.run("click admin 16").contains(FAILED));
		assertEquals(Collections.singletonList("beginner"), this.query("SELECT identifier FROM crazyperms_honoranks"));

		// An unknown user is refused; bob cannot go below default nor above staff
		this.run("click admin 53");
		this.run("click admin 53");
		this.run("click admin 53");
		this.run("click admin 15");
		this.run("click admin 4");
		assertTrue(this.run("chat admin nobody").contains(FAILED));
		this.run("click admin 4");
		this.run("chat admin bob");
		assertTrue(this.run("click admin 31").contains(FAILED));
		assertFalse(this.run("click admin 13").contains(FAILED));
		assertFalse(this.run("click admin 13").contains(FAILED));
		assertTrue(this.run("click admin 13").contains(FAILED));
		assertTrue(this.run("inv admin").contains("Grade principal :§r staff"));
	}

	@Test
	public void rankThatCannotBeSavedIsReportedOnLeaving() throws Exception {
		this.start();
		this.openAndCreateVip();
		this.run("click admin 10");
		this.run("click admin 37 LEFT");
		CrazyPerms.INSTANCE.connection.close();
		assertTrue(this.run("click admin 53").contains(FAILED));
	}

	@Test
	public void removingTheDefaultRankSavesTheRankItTookTheDefaultFrom() throws Exception {
		this.start();
		this.openAndCreateVip();
		this.run("click admin 4");
		this.run("chat admin staff");
		// vip is made the default and saved so; staff then takes it from vip and is removed
		this.run("click admin 10");
		this.run("click admin 38");
		this.run("click admin 53");
		this.run("click admin 11");
		this.run("click admin 38");
		this.run("click admin 16");
		this.run("click admin 16");
		assertEquals(Collections.singletonList("default"), this.query("SELECT identifier FROM crazyperms_mainranks WHERE isdefault = 1"));
	}

	@Test
	public void guiOpenedOverAnOpenGuiKeepsItsClicks() throws Exception {
		this.start();
		this.run("join admin");
		this.run("op admin");
		this.run("cmd admin /crazypermsinv");
		Player admin = this.server.getPlayerExact("admin");
		CrazyPerms.INSTANCE.invManager.openInventory(admin, new AdminSideGUI(CrazyPerms.INSTANCE.invManager, admin));
		assertTrue(this.run("click admin 11").contains("click cancelled"));
		assertTrue(this.run("inv admin").contains("'§aRangs'"));
	}

	/** Slot 56 is the player's own storage slot 11, below the ranks button; slot 81 his first hotbar slot. */
	@Test
	public void clicksInThePlayersOwnInventoryFireNoButtonAndAreCancelled() throws Exception {
		this.start();
		this.run("join admin");
		this.run("op admin");
		this.run("cmd admin /crazypermsinv");
		assertTrue(this.run("click admin 56").contains("click cancelled"));
		assertTrue(this.run("click admin 81").contains("click cancelled"));
		assertTrue(this.run("inv admin").contains("'§cCrazyPerms'"));
	}

}
