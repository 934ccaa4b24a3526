package fr.belronor.crazyperms.listeners;

import fr.belronor.crazyperms.CrazyPerms;

import org.bukkit.event.Listener;

public abstract class ListenerBase implements Listener {

	/**
	 * Read once when this class initialises. CrazyPerms.INSTANCE must already be set before any
	 * listener class loads, or cp stays null.
	 */
	public static final CrazyPerms cp = CrazyPerms.INSTANCE;
	
}
