// Compile-only shape of Essentials' user map, used only by legacy code.
package com.earth2me.essentials;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class UserMap {

    private final Map<UUID, User> users = new ConcurrentHashMap<>();

    /** Null for an unknown player. */
    public User getUser(UUID uuid) {
        return users.get(uuid);
    }
}
