/*
 * Checks the player commands /rank, /rankinv and /crazypermstest against a database seeded between
 * a first start, which creates the tables, and a second start, which reads the rows. The test
 * joins bob and amy with fixed UUIDs so that they pick up their stored rows. It then compares the
 * console output with the expected French messages, except for one line that a base.lang file
 * rewords.
 */
package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/** Job 9 and the two other player commands: /rank [player], /rankinv and /crazypermstest. */
public class CommandsTest extends HostTest {

	/**
	 * Runs the whole scenario in order, since each later check depends on the players, permissions
	 * and language file set up before it.
	 */
	@Test
	public void rankRankinvAndTestCommands() throws Exception {
		this.start();
		this.stop();
		// bob has played 1 day 1 h 1 min 1 s; novice, the top rank, comes at 1 day 3 h 46 min 40 s
		String row = "INSERT INTO crazyperms_playerdatas(uuid, nickname, mainrank, honorank, subranks, firstconnected, elapsed, permissions, boughtranks) VALUES ";
		// The novice honorific rank is reached after 100000000 ms of play, which is 100000 s, or 1
		// day 3 h 46 min 40 s. bob's elapsed of 90061000 ms is 1 day 1 h 1 min 1 s, so he still
		// ranks beginner. amy is already novice, the top rank.
		this.sql(HONO + "('novice', '&bNovice', '', '', '', '', 1, 0, 100000000)",
				row + "('00000000-0000-0000-0000-00000000000b', 'bob', 'default', 'beginner', '', 5, 90061000, '', '')",
				row + "('00000000-0000-0000-0000-00000000000a', 'amy', 'default', 'novice', '', 5, 0, '', '')");
		// A .lang file for the default language rewords a /rank line
		new File(this.dataFolder(), "langs").mkdirs();
		// The file is named 'en', the default language, so it overrides only cmd.rank.actualrank
		// for everyone, and every other /rank line stays in French.
		Files.write(new File(this.dataFolder(), "langs/base.lang").toPath(), "#name#'en'\ncmd.rank.actualrank=Rank now: %1$s\n".getBytes(StandardCharsets.UTF_8));
		this.start();
		// Joining with the UUID of the inserted row makes the plugin load bob's stored ranks and
		// play time rather than create a new player.
		this.run("join bob 00000000-0000-0000-0000-00000000000b");
		this.run("join amy 00000000-0000-0000-0000-00000000000a");

		String own = this.run("cmd bob /rank");
		assertTrue(own.contains("[bob] Rank now: §aBeginner"));
		assertTrue(own.contains("[bob] §aProchain rang : §r§bNovice"));
		// The time left is 100000000 - 90061000 = 9939000 ms, which is 9939 s: 2 h (7200 s), 45
		// min (2700 s) and 39 s, printed as 2H45m39s.
		assertTrue(own.contains("[bob] §aDans : 2H45m39s"));
		assertTrue(own.contains("[bob] §aTemps actuel : 1J1H1m1s"));
		assertTrue(this.run("cmd amy /rank").contains("[amy] §6Vous êtes au rang maximal !"));

		// Looking up another player needs crazyperms.cmd.rank.other, so the first try is refused
		// and the same command works once the node is granted.
		assertTrue(this.run("cmd bob /rank amy").contains("[bob] Vous n'avez pas la permission d'executer cette commande ! (crazyperms.cmd.rank.other)"));
		this.run("perm bob crazyperms.cmd.rank.other true");
		String other = this.run("cmd bob /rank amy");
		assertTrue(other.contains("[bob] §aJoueur : amy '00000000-0000-0000-0000-00000000000a'"));
		assertTrue(other.contains("[bob] §6Vous êtes au rang maximal !"));
		assertTrue(this.run("cmd bob /rank nobody").contains("[bob] §cCe joueur n'est pas reconnu !"));
		// /rank from the console without a player name is refused, because it has no player of its
		// own to show.
		assertTrue(this.run("console rank").contains("[console] §cVous n'êtes pas un joueur"));

		// The menu opened by /rankinv is checked through the host's inv command, which prints the
		// inventory title and its item texts.
		this.run("cmd bob /rankinv");
		String inv = this.run("inv bob");
		assertTrue(inv.startsWith("inventory of bob: 'Joueur bob'"));
		assertTrue(inv.contains("§fGrade honorifique :§r §aBeginner§r"));

		// Without a permission, bob is refused; from the console the command is refused outright
		// because it runs only for players.
		assertTrue(this.run("cmd bob /crazypermstest").endsWith("[bob] §cVous n'avez pas la permission"));
		assertEquals("[console] §cCommande seulement executable par un joueur", this.run("console crazypermstest"));
	}

}
