// Stand-in for the Bukkit API type org.bukkit.enchantments.Enchantment (Bukkit 1.11): the constants used, with their ids.
package org.bukkit.enchantments;

import java.util.HashMap;
import java.util.Map;

public abstract class Enchantment {

    private static final Map<Integer, Enchantment> BY_ID = new HashMap<Integer, Enchantment>();
    private static final Map<String, Enchantment> BY_NAME = new HashMap<String, Enchantment>();

    /** Power. */
    public static final Enchantment ARROW_DAMAGE = new Known(48, "ARROW_DAMAGE");

    private final int id;

    public Enchantment(int id) {
        this.id = id;
    }

    @Deprecated
    public int getId() {
        return id;
    }

    public abstract String getName();

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Enchantment && ((Enchantment) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "Enchantment[" + id + ", " + getName() + "]";
    }

    @Deprecated
    public static Enchantment getById(int id) {
        return BY_ID.get(id);
    }

    public static Enchantment getByName(String name) {
        return name == null ? null : BY_NAME.get(name);
    }

    private static final class Known extends Enchantment {
        private final String name;

        Known(int id, String name) {
            super(id);
            this.name = name;
            BY_ID.put(id, this);
            BY_NAME.put(name, this);
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
