package fr.belronor.crazyperms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

import net.minecraft.server.v1_11_R1.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.junit.Test;

/** Jobs 4 and 5: chat in the rank's format with the sender's rights, and @ calls, highlighted and completed. */
public class ChatTest extends HostTest {

	private void startWithHighlight() throws Exception {
		this.properties(Collections.singletonMap("hightlight_nick_enable", "true"));
		this.start();
		this.run("join bob");
		this.run("join amy");
	}

	@Test
	public void chatUsesTheRankFormatAndTheSendersRights() throws Exception {
		this.startWithHighlight();
		// Without colour and url rights: & kept as typed, every dot of the link broken; @amy highlighted
		assertTrue(this.run("chat bob &chi go to shop.example.org/a now @amy").contains("[amy] bob : &chi go to shop example org/a now §r§a§o§namy§r"));
		this.run("perm bob crazyperms.chat.color true");
		this.run("perm bob crazyperms.chat.url true");
		// The colour before the call goes on after it
		assertTrue(this.run("chat bob &chi go to shop.example.org/a now @amy there").contains("[amy] bob : §chi go to shop.example.org/a now §r§a§o§namy§r§c there"));

		// A player whose data is not loaded cannot chat
		CraftPlayer ghost = new CraftPlayer(this.server, new EntityPlayer(), "ghost", UUID.randomUUID(), new Location(this.server.createWorld("world"), 0, 64, 0));
		AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(false, ghost, "hi", new HashSet<Player>());
		this.server.getPluginManager().callEvent(event);
		assertTrue(event.isCancelled());
	}

	/** A call needs crazyperms.chat.call, and a callable target unless the sender has callforce. */
	@Test
	public void callsReachOnlyCallablePlayers() throws Exception {
		this.startWithHighlight();
		this.run("join cat");
		this.run("perm cat crazyperms.chat.callable false");
		assertEquals("[bob] completions: [@bob, @amy]", this.run("tab bob hi @"));
		assertTrue(this.run("chat bob @amy @cat @zed").contains("[amy] bob : §r§a§o§namy§r @cat @zed"));

		this.run("perm bob crazyperms.chat.callforce true");
		assertEquals("[bob] completions: [@cat]", this.run("tab bob hi @c"));
		assertTrue(this.run("chat bob @cat").contains("[amy] bob : §r§a§o§ncat§r"));

		this.run("perm bob crazyperms.chat.call false");
		assertEquals("[bob] completions: []", this.run("tab bob hi @"));
		assertTrue(this.run("chat bob @amy").contains("[amy] bob : @amy"));
	}

}
