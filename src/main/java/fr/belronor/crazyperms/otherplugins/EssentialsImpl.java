/*
 * Binds to the Essentials plugin when it exposes getUserMap. When the core plugin is CrazyPerms,
 * it then uses reflection to replace the delegate inside Essentials' own PermissionsHandler, so
 * Essentials permission checks go through a CrazyPermissionHandler. getEssUser reads users from
 * that bound plugin and throws when it is not loaded.
 */
package fr.belronor.crazyperms.otherplugins;

import com.earth2me.essentials.Essentials;
import com.earth2me.essentials.IEssentials;
import com.earth2me.essentials.User;
import com.earth2me.essentials.perm.IPermissionsHandler;
import com.earth2me.essentials.perm.PermissionsHandler;

import fr.belronor.crazyapi.pluginimpl.PluginImpl;
import fr.belronor.crazyperms.CrazyPerms;
import fr.belronor.crazyperms.permissions.CrazyPermissionHandler;

import java.lang.reflect.Field;
import java.util.UUID;
import java.util.logging.Logger;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class EssentialsImpl extends PluginImpl<IEssentials> {

	public EssentialsImpl(){ super(); }
	
	public User getEssUser(UUID uuid){
		if(this.isLoaded()) return this.plugin.getUserMap().getUser(uuid);
		else throw new RuntimeException("\"Essentials\" not loaded, can not use \"getEssUser\" method !");
	}
	
	/**
	 * Assigned just before the reflective write; it stays null when the override is never reached.
	 */
	public CrazyPermissionHandler essPermHandler = null;
	
	@Override
	public void parseFromPluginInstance(Plugin plugin, Logger logger, Plugin corePlugin){
		JavaPlugin javaPlugin = (JavaPlugin) plugin;
		if(javaPlugin instanceof Essentials){
			Essentials essentials = (Essentials) javaPlugin;
			try{
				// Only probes that the method exists; on NoSuchMethodException, this.plugin is
				// left unassigned.
				essentials.getClass().getMethod("getUserMap");
				this.plugin = essentials;
			}catch(NoSuchMethodException | SecurityException e){
				logger.info("\"Essentials\" found but method \"getUserMap\" not found ! Try to update ..");
			}
		}
		
		if(this.isLoaded() && corePlugin instanceof CrazyPerms){
			logger.info("Trying to override Essentials permission handler");
			// The true flag forces access to the private field.
			Field field = FieldUtils.getDeclaredField(Essentials.class, "permissionsHandler", true);
			// The exact type check guards the cast of the field value to PermissionsHandler below.
			if(field != null && field.getType() == PermissionsHandler.class){
				try {
					
					PermissionsHandler essHandler = (PermissionsHandler) field.get(this.plugin);
					
					Field handlerField = FieldUtils.getDeclaredField(PermissionsHandler.class, "handler", true);
					// The inner field must be declared as IPermissionsHandler for a
					// CrazyPermissionHandler to be stored in it.
					if(handlerField != null && handlerField.getType() == IPermissionsHandler.class){
						
						essPermHandler = new CrazyPermissionHandler((CrazyPerms) corePlugin);
						
						// Replaces the delegate held by the existing wrapper, so Essentials keeps
						// its own PermissionsHandler object but routes its checks to CrazyPerms.
						handlerField.set(essHandler, essPermHandler);
						
						logger.info("CrazyPermissionHandler successfuly overrided all Essentials permissions handlers");
					}
					
				} catch (IllegalArgumentException | IllegalAccessException e) {
					logger.warning("Error while overriding Essentials permission handler.");
				}
			}else{
				logger.warning("Error while overriding Essentials permission handler. Field not found");
			}
		}
	}
	
}
