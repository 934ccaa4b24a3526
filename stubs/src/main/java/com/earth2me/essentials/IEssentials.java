// Compile-only shape of Essentials' main plugin interface, used only by legacy code.
package com.earth2me.essentials;

import org.bukkit.plugin.Plugin;

public interface IEssentials extends Plugin {

    UserMap getUserMap();
}
