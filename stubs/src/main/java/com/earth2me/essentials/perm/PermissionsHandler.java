// Compile-only shape of Essentials' permission handler, used only by legacy code.
package com.earth2me.essentials.perm;

import com.earth2me.essentials.perm.impl.SuperpermsHandler;

import java.util.List;

import org.bukkit.entity.Player;

/**
 * Delegates to the inner handler, which legacy code replaces by reflection (field handler).
 */
public class PermissionsHandler implements IPermissionsHandler {

    private IPermissionsHandler handler = new SuperpermsHandler();

    @Override
    public String getGroup(Player base) {
        return handler.getGroup(base);
    }

    @Override
    public List<String> getGroups(Player base) {
        return handler.getGroups(base);
    }

    @Override
    public boolean canBuild(Player base, String group) {
        return handler.canBuild(base, group);
    }

    @Override
    public boolean inGroup(Player base, String group) {
        return handler.inGroup(base, group);
    }

    @Override
    public boolean hasPermission(Player base, String node) {
        return handler.hasPermission(base, node);
    }

    @Override
    public String getPrefix(Player base) {
        return handler.getPrefix(base);
    }

    @Override
    public String getSuffix(Player base) {
        return handler.getSuffix(base);
    }
}
