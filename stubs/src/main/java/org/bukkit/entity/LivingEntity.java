// Stand-in for the Bukkit API type org.bukkit.entity.LivingEntity (Bukkit 1.11).
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Material;
import org.bukkit.block.Block;

public interface LivingEntity extends Entity {

    /**
     * The block in the line of sight, at most maxDistance blocks away (never null: AIR when none).
     * The only two-argument overload on purpose: a call with a null first argument must not be
     * ambiguous.
     */
    Block getTargetBlock(Set<Material> transparent, int maxDistance);
}
