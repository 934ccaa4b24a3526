package fr.belronor.crazyperms.commands;

import com.earth2me.essentials.spawn.EssentialsSpawn;
import com.earth2me.essentials.spawn.IEssentialsSpawn;
import com.earth2me.essentials.spawn.SpawnStorage;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.Permissions;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Removes one named spawn from EssentialsSpawn's storage, reaching its non-public "spawns" field
 * through reflection because there is no public accessor here.
 */
public class CmdDelSpawn extends CmdBase {

	public CmdDelSpawn (CrazyPerms cp) {
		super (cp);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onCommand (CommandSender sender, Command cmd, String label, String[] args) {

		// Only acts when the command is the one registered for this handler; any other command
		// falls through and returns false.
		if (cmd.getName().equalsIgnoreCase (cp.cmdDelSpawn.getName ())) {
			
			if (Permissions.hasPermission (sender, "crazyperms.spawn.delete") == false) {
				sender.sendMessage (Permissions.no_perm_msg ());
				return false;
			}

			// Both plugins must be loaded before their internal storage is read, otherwise the
			// reflective access below would find no usable instance.
			if (cp.essSpawn.isLoaded () == false || cp.ess.isLoaded () == false) {
				sender.sendMessage ("§cEssentials ou EssentialsSpawn n'est pas chargé");
				return false;
			}
			
			if (args.length > 0) {
				String spawnname = args[0];
				// -------------------------- //
				sender.sendMessage ("§6Accès au stockage de spawns de EssentialsSpawn...");
				IEssentialsSpawn essSpawn = cp.essSpawn.plugin; // On récupère l'instance essentialsSpawn
				// The final true lets FieldUtils return a non-public field; a null result means
				// EssentialsSpawn has no field named "spawns".
				Field spawnStorage = FieldUtils.getField (EssentialsSpawn.class, "spawns", true); // On récupére le field spawn storage
				if (spawnStorage == null) {
					sender.sendMessage ("§cEchec..");
					return false; // Si il est null, alors on ne peut pas lire les données de spawns.
				}
				spawnStorage.setAccessible (true); // On rend ce field accessible
				SpawnStorage spawns = null;
				try {
					spawns = (SpawnStorage) spawnStorage.get (essSpawn); // On essait d'acquérir la SpawnStorage instance
				} catch (IllegalArgumentException | IllegalAccessException e) {
					// En cas d'erreur général
					sender.sendMessage ("§cErreur ... " + e.getMessage ());
					return false;
				}
				if (spawns == null || (spawns instanceof SpawnStorage) == false) {
					// Si le field n'a pas réussis à être initialisé ou qu'il est d'une autre classe que celle souhaité (bizarre enfaite)
					sender.sendMessage ("§cEchec..");
					return false;
				}
				// -------------------------- //
				Map<String, Location> spawnsMap = spawns.getData ().getSpawns (); // On récupère directement la map de spawn (nom, location)
				if (spawnsMap != null) {
					// On s'assure qu'il y est pas null
					boolean success = false;
					// A new map is built instead of removing from the live one, so spawnsMap is
					// never changed while it is being iterated. Each kept Location is cloned, so
					// the new map shares no Location object with the old one.
					Map<String, Location> futureSpawns = new HashMap<String, Location> ();
					// On itère sur les spawns, en reconstruisant une map à partir des donnés originales, excepté celle à supprimer 
					Iterator<Map.Entry<String, Location>> iterator = spawnsMap.entrySet ().iterator ();
					while ( iterator.hasNext ()) {
						Map.Entry <String, Location> locs = iterator.next ();
						// The match is exact and case-sensitive: "Hub" does not remove "hub".
						// Every entry whose key equals the name is left out.
						if (locs.getKey ().equals (spawnname) == false) {
							futureSpawns.put (locs.getKey ().toString (), locs.getValue ().clone ());
						} else {
							// On marque comme execution réussis.
							success = true;
						}
					}
					// Storage is replaced only when the name was found, so an unknown name leaves
					// the stored spawns untouched.
					if (success) {
						// On ne supprime les spawns que si spawns marqué a été trouvé,
						// Cad qu'il existe
						spawns.acquireWriteLock (); // On mes un lock pendant l'écriture des données.
						// The lock is taken before the try, so unlock only runs once the lock is
						// held; the finally releases it even if setSpawns throws.
						try {
							spawns.getData ().setSpawns (futureSpawns);
						} finally {
							spawns.unlock ();
						}
						sender.sendMessage ("§eLe spawn '"+spawnname+"' a été supprimé");
					} else {
						sender.sendMessage ("§eLe spawn '"+spawnname+"' n'a pas été trouvé !");
					}
				} else {
					sender.sendMessage ("§cEchec..");
					return false;
				}

			} else {
				// With no argument the usage line is shown and false is returned.
				sender.sendMessage ("§c/delspawn <spawnname> (try /listspawns to get spawn name)");
				return false;
			}
			
			// True once a name was given and storage was reached, including when the name was not
			// found.
			return true;
		}

		return false;
	}

	@Override public List<String> onTabComplete (CommandSender sender, Command cmd, String label, String[] args) {
		// TODO Complétion
		return null;
	}

}
