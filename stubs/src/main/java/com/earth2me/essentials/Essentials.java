// Compile-only shape of Essentials' main plugin class, used only by legacy code.
package com.earth2me.essentials;

import com.earth2me.essentials.perm.PermissionsHandler;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Legacy code reads the private field permissionsHandler by reflection and looks up the public
 * getUserMap by name.
 */
public class Essentials extends JavaPlugin implements IEssentials {

    private PermissionsHandler permissionsHandler = new PermissionsHandler();

    private final UserMap userMap = new UserMap();

    @Override
    public UserMap getUserMap() {
        return userMap;
    }
}
