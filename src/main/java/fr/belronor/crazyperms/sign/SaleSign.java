/*
 * Describes a sale sign at a world location, carrying a SaleType, a cost, a free-form info map, an
 * identifying UUID and a list of description lines. It is stored and restored through Bukkit
 * configuration serialization: serialize writes each field under a fixed key and deserialize reads
 * the same keys back. The type goes out as its enum name and the UUID as a string, and both are
 * parsed back on load. No constructor takes descriptions, so they are added through
 * getDescriptions after construction, as deserialize does.
 */
package fr.belronor.crazyperms.sign;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;

/**
 * The alias is the name Bukkit records with serialized entries, so saved data stays tied to
 * "SaleSign" even if the class moves.
 */
@SerializableAs("SaleSign")
public class SaleSign implements ConfigurationSerializable {

    private final Location signLocation;
    private final SaleType type;
    private final float cost;
    private final Map<String, Object> infos;
    private final UUID uuid;
    /**
     * Starts empty and is handed out by reference, so callers fill it with
     * getDescriptions().addAll(...).
     */
    private final List<String> descriptions = new ArrayList<>();

    public SaleSign(Location signLocation, SaleType type, float cost, Map<String, Object> infos, UUID uuid) {

        this.signLocation = signLocation;
        this.type = type;
        this.cost = cost;
        this.infos = infos;
        this.uuid = uuid;

    }

    /**
     * Creates a new sign with a fresh random UUID; the five-argument constructor is for restoring
     * a sign whose id is already known.
     */
    public SaleSign(Location signLocation, SaleType type, float cost, Map<String, Object> infos) {
        this(signLocation, type, cost, infos, UUID.randomUUID());
    }

    public float getCost() {
        return this.cost;
    }

    public Location getSignLocation() {
        return this.signLocation;
    }

    public SaleType getType() {
        return this.type;
    }

    /**
     * Rejects a sign whose location, type or info map is null, whose block is none of the three
     * sign materials, or whose cost is negative; a cost of exactly 0 passes.
     */
    public boolean valid() {

        if(this.signLocation == null || this.type == null || this.infos == null) {
            return false;
        }

        Material mat = this.signLocation.getBlock().getType();

        if(mat != Material.WALL_SIGN && mat != Material.SIGN_POST && mat != Material.SIGN) {
            return false;
        }

        if(this.cost < 0) {
            return false;
        }

        return true;

    }

    public Map<String, Object> getInfos() {
        return this.infos;
    }

    public UUID getUuid() {
        return this.uuid;
    }

    @Override
    public Map<String, Object> serialize() {

        Map<String, Object> map = new HashMap<>();
        map.put("location", this.getSignLocation());
        // Storing the enum name (e.g. "PERM") and the UUID string lets deserialize rebuild them
        // with valueOf and fromString.
        map.put("type", this.getType().name());
        map.put("cost", this.getCost());
        map.put("infos", this.getInfos());
        map.put("uuid", this.getUuid().toString());
        map.put("descriptions", this.getDescriptions());

        return map;

    }

    public static SaleSign deserialize(Map<String, Object> map) {

        Location loc = (Location) map.get("location");
        String typeStr = (String) map.get("type");
        SaleType type = null;
        try {
            // Upper-casing lets "perm" match PERM; a missing or unknown type throws here, and the
            // catch turns the whole sign into null rather than a sign with no type.
            type = SaleType.valueOf(typeStr.toUpperCase());
        } catch(Exception e) {
            return null;
        }

        double cost = (double) map.get("cost");

        String uuidStr = (String) map.get("uuid");
        UUID uuid = UUID.fromString(uuidStr);

        Map<String, Object> infos = (Map<String, Object>) map.get("infos");
        List<String> descriptions = (List<String>) map.get("descriptions");

        // The saved UUID is passed through so the sign keeps its identity across a save and
        // reload, and the double cost is narrowed to the float field.
        SaleSign sign = new SaleSign(loc, type, Double.valueOf(cost).floatValue(), infos, uuid);
        sign.getDescriptions().addAll(descriptions);

        return sign;

    }

    public List<String> getDescriptions() {
        return this.descriptions;
    }

}
