// Stand-in for the Bukkit API type org.bukkit.enchantments.Enchantment (Bukkit 1.11): the constants used, with their ids.
package org.bukkit.enchantments;

/**
 * Declares only ARROW_DAMAGE, and has no lookup by id or name, unlike Bukkit.
 */
public abstract class Enchantment {

    /** Power. */
    public static final Enchantment ARROW_DAMAGE = new Known(48, "ARROW_DAMAGE");

    private final int id;

    public Enchantment(int id) {
        this.id = id;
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

    private static final class Known extends Enchantment {
        private final String name;

        Known(int id, String name) {
            super(id);
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }
}
