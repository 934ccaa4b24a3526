/*
 * Checks the player menu opened by /rankinv: its title and main rank, and the language list behind
 * the sign at slot 19. A first start has no langs folder, so the list is empty. After .lang files
 * are written, the list shows their names and visual names. Choosing a language by chat switches
 * only that player's messages, while the file named 'en' replaces the default messages of
 * everyone.
 */
package fr.belronor.crazyperms;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Jobs 8 and 17: /rankinv shows the player's data and lists the languages of langs/*.lang (sign at
 * slot 19); choosing one switches the player's messages, and a file for the default language "en"
 * overrides the messages of everyone.
 */
public class PlayerGuiTest extends HostTest {

	/**
	 * Creates langs/ under the plugin folder if needed and writes the file as UTF-8, ready for the
	 * next start.
	 */
	private void lang(String file, String text) throws Exception {
		File langs = new File(this.dataFolder(), "langs");
		langs.mkdirs();
		Files.write(new File(langs, file).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void languageIsChosenInThePlayerMenu() throws Exception {
		this.start();
		this.run("join bob");
		this.run("cmd bob /rankinv");
		String menu = this.run("inv bob");
		assertTrue(menu, menu.contains("'Joueur bob'") && menu.contains("Grade principal :§r §7Default"));
		// With no langs folder yet, clicking the sign only reports that no language is available.
		assertTrue(this.run("click bob 19").contains("Pas de languages dispo."));
		this.stop();

		this.lang("base.lang", "#name#'en'\npermission.denied=Denied by file\n");
		this.lang("german.lang", "#name#'de'\n#visual#'Deutsch'\npermission.denied=Verboten\ngui.playerside.name=Spieler %1$s\n");
		// The .txt file carries a #name# header too, yet the list must leave it out because only
		// *.lang files count.
		this.lang("notes.txt", "#name#'txt'\n");
		this.start();
		this.run("join bob");
		this.run("join alice");
		// alice's check at the end shows that base.lang, named 'en', overrides permission.denied
		// for every player, not just one.
		assertTrue(this.run("cmd bob /crazypermsinv").contains("[bob] Denied by file"));
		this.run("cmd bob /rankinv");
		String list = this.run("click bob 19");
		// When a file has no #visual# line, its name is shown in place of a visual name, as with
		// 'en - en'.
		assertTrue(list, list.contains("§7de §f-§r Deutsch") && list.contains("§7en §f-§r en") && !list.contains("txt"));
		assertTrue(this.run("chat bob xx").contains("Language inconnu 'xx'"));
		// Clicks the sign again to reopen the language prompt before answering 'de' in chat.
		this.run("click bob 19");
		this.run("chat bob de");
		assertTrue(this.run("inv bob").contains("'Spieler bob'"));
		assertTrue(this.run("cmd bob /crazypermsinv").contains("[bob] Verboten"));
		// alice never chose a language, so she keeps the 'en' override after bob switches to
		// German.
		assertTrue(this.run("cmd alice /crazypermsinv").contains("[alice] Denied by file"));
	}

}
