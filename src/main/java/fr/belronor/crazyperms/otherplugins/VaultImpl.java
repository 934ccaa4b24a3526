/*
 * Binds to Vault when it is the given plugin, then registers CrazyPerms as both Vault's permission
 * provider and chat provider at Highest service priority. Each registration calls Vault's
 * hookPermission or hookChat method by reflection. It passes the provider class and a one-element
 * array holding that class's name. The two attempts are independent, so a failure in one is logged
 * and the other still runs.
 */
package fr.belronor.crazyperms.otherplugins;

import fr.belronor.crazyapi.pluginimpl.PluginImpl;
import fr.belronor.crazyperms.permissions.Chat_CrazyPerms;
import fr.belronor.crazyperms.permissions.Permission_CrazyPerms;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Logger;

import net.milkbowl.vault.Vault;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

public class VaultImpl extends PluginImpl<Vault> {

	public VaultImpl(){ super(); }
	
	@Override
	public void parseFromPluginInstance(Plugin plugin, Logger logger, Plugin corePlugin){
		JavaPlugin javaPlugin = (JavaPlugin) plugin;
		if(javaPlugin instanceof Vault){
			this.plugin = (Vault) javaPlugin;
		}
		if(this.isLoaded()){
			try{
				Method hookPermissionMethod = Vault.class.getDeclaredMethod("hookPermission", String.class, Class.class, 
						ServicePriority.class, String[].class);
				// setAccessible allows the call even if Vault declares the method non-public.
				hookPermissionMethod.setAccessible(true);
				// Highest is the top ServicePriority, so this provider outranks those registered
				// at lower priorities.
				hookPermissionMethod.invoke(this.plugin, "CrazyPerms", Permission_CrazyPerms.class, ServicePriority.Highest, 
						new String[]{"fr.belronor.crazyperms.permissions.Permission_CrazyPerms"});
				logger.info("Vault loaded. Permission handler hooked in");
			}catch(NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
				// The error is logged with its stack trace, and execution continues to the chat
				// hook below.
				logger.severe("Error while hook the permission handler into Vault -> " + e.getMessage());
				e.printStackTrace();
			}
			try{
				Method hookChatMethod = Vault.class.getDeclaredMethod("hookChat", String.class, Class.class, 
						ServicePriority.class, String[].class);
				hookChatMethod.setAccessible(true);
				hookChatMethod.invoke(this.plugin, "CrazyPerms", Chat_CrazyPerms.class, ServicePriority.Highest, 
						new String[]{"fr.belronor.crazyperms.permissions.Chat_CrazyPerms"});
				logger.info("Vault loaded. Chat handler hooked in");
			}catch(NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
				logger.severe("Error while hook the chat handler into Vault -> " + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
}
