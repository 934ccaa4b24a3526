package fr.belronor.crazyperms.commands;

import com.earth2me.essentials.spawn.EssentialsSpawn;
import com.earth2me.essentials.spawn.IEssentialsSpawn;
import com.earth2me.essentials.spawn.SpawnStorage;

import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.Permissions;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/**
 * Lists every EssentialsSpawn spawn with its coordinates and world, reaching storage through
 * reflection in the same way as CmdDelSpawn.
 */
public class CmdListSpawns extends CmdBase {

	public CmdListSpawns (CrazyPerms cp) {
		super (cp);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean onCommand (CommandSender sender, Command cmd, String label, String[] args) {

		// Only acts when the command is the one registered for this handler; any other command
		// returns false.
		if (cmd.getName().equalsIgnoreCase (cp.cmdListSpawns.getName ())) {
			
			if (Permissions.hasPermission (sender, "crazyperms.spawn.list") == false) {
				sender.sendMessage (Permissions.no_perm_msg ());
				return false;
			}

			if (cp.essSpawn.isLoaded () == false || cp.ess.isLoaded () == false) {
				sender.sendMessage ("§cEssentials ou EssentialsSpawn n'est pas chargé");
				return false;
			}

			// -------------------------- //
			sender.sendMessage ("§6Accès au stockage de spawns de EssentialsSpawn...");
			IEssentialsSpawn essSpawn = cp.essSpawn.plugin; // On récupère l'instance essentialsSpawn
			// The final true lets FieldUtils return a non-public field; null means no field named
			// "spawns" exists.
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
			// An empty map still prints the header line, just with no entries under it.
			if (spawnsMap != null) {
				sender.sendMessage ("§aListe des spawns EssentialsSpawn :");
				for (Map.Entry<String, Location> locs : spawnsMap.entrySet ()) {
					Location loc = locs.getValue ();
					// The "##.##" pattern prints at most two decimals and drops trailing zeros,
					// for example 12.5 gives "12.5", 100.456 gives "100.46" and 3.0 gives "3".
					sender.sendMessage (" §a-§r §e" + locs.getKey () + "§r §a- x:§r§e" + new DecimalFormat ("##.##").format (loc.getX ()) + "§r§a,y:§r§e" + new DecimalFormat ("##.##").format (loc.getY ()) + "§r§a,z:§r§e" + new DecimalFormat ("##.##").format (loc.getZ ()) + "§r§a,world:§r§e" + loc.getWorld ().getName ());
				}
			} else {
				sender.sendMessage ("§cEchec..");
				return false;
			}
			
			return true;
		}

		return false;
	}

	@Override public List<String> onTabComplete (CommandSender sender, Command cmd, String label, String[] args) {
		// TODO Complétion
		return null;
	}

}
