// Compile-only shape of EssentialsSpawn's plugin interface, used only by legacy code.
package com.earth2me.essentials.spawn;

import org.bukkit.plugin.Plugin;

public interface IEssentialsSpawn extends Plugin {
}
