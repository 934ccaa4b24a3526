/*
 * Contract for components that load from and save to a Config.
 */
package fr.belronor.crazyapi.manager;

import fr.belronor.crazyapi.configs.Config;

public interface Manager {

    boolean initFromConfig(Config config);
    boolean saveToConfig(Config config);

}
