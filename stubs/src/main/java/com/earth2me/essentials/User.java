// Compile-only shape of Essentials' user, used only by legacy code.
package com.earth2me.essentials;

public class User {

    private boolean afk = false;

    public boolean isAfk() {
        return afk;
    }
}
