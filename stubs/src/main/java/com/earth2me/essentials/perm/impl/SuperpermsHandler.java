// Compile-only shape of Essentials' Bukkit-permissions handler, used only by legacy code.
package com.earth2me.essentials.perm.impl;

import com.earth2me.essentials.perm.IPermissionsHandler;

import java.util.Collections;
import java.util.List;

import org.bukkit.entity.Player;

/**
 * No groups; node checks go to the player's own permissions.
 */
public class SuperpermsHandler implements IPermissionsHandler {

    public SuperpermsHandler() {
    }

    @Override
    public String getGroup(Player base) {
        return null;
    }

    @Override
    public List<String> getGroups(Player base) {
        return Collections.emptyList();
    }

    @Override
    public boolean canBuild(Player base, String group) {
        return false;
    }

    @Override
    public boolean inGroup(Player base, String group) {
        return false;
    }

    @Override
    public boolean hasPermission(Player base, String node) {
        return base.hasPermission(node);
    }

    @Override
    public String getPrefix(Player base) {
        return null;
    }

    @Override
    public String getSuffix(Player base) {
        return null;
    }
}
