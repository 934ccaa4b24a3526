// Stand-in for the Vault plugin: its private hooks that register permission and chat providers.
package net.milkbowl.vault;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The hooks are private, as in the real plugin; other plugins reach them by reflection. Each one
 * registers its provider only if every named class can be loaded (through the hook class's loader).
 */
public class Vault extends JavaPlugin {

    private void hookPermission(String name, Class<? extends Permission> hookClass, ServicePriority priority, String... packages) {
        if (!packagesExist(hookClass.getClassLoader(), packages)) {
            return;
        }
        try {
            Permission permission = hookClass.getConstructor(Plugin.class).newInstance(this);
            getServer().getServicesManager().register(Permission.class, permission, this, priority);
            getLogger().info(String.format("[Permission] %s found: %s", name, permission.isEnabled() ? "Loaded" : "Waiting"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().severe(String.format("[Permission] There was an error hooking %s - check to make sure you're using a compatible version!", name));
        }
    }

    private void hookChat(String name, Class<? extends Chat> hookClass, ServicePriority priority, String... packages) {
        if (!packagesExist(hookClass.getClassLoader(), packages)) {
            return;
        }
        try {
            RegisteredServiceProvider<Permission> registration = getServer().getServicesManager().getRegistration(Permission.class);
            Permission permission = registration == null ? null : registration.getProvider();
            Chat chat = hookClass.getConstructor(Plugin.class, Permission.class).newInstance(this, permission);
            getServer().getServicesManager().register(Chat.class, chat, this, priority);
            getLogger().info(String.format("[Chat] %s found: %s", name, chat.isEnabled() ? "Loaded" : "Waiting"));
        } catch (ReflectiveOperationException | RuntimeException e) {
            getLogger().severe(String.format("[Chat] There was an error hooking %s - check to make sure you're using a compatible version!", name));
        }
    }

    private static boolean packagesExist(ClassLoader loader, String... packages) {
        for (String pkg : packages) {
            try {
                // Looks the class up without initialising it, while Vault's own check calls
                // Class.forName(pkg), which initialises the class through the caller's loader.
                Class.forName(pkg, false, loader);
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
        return true;
    }
}
