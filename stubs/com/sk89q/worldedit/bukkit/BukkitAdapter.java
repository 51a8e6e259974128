// Stand-in for WorldEdit's BukkitAdapter: the region query here takes Bukkit locations as they are.
package com.sk89q.worldedit.bukkit;

import org.bukkit.Location;

public class BukkitAdapter {
    /**
     * WorldEdit returns its own Location type; this gives a Bukkit copy.
     */
    public static Location adapt(Location location) {
        return location.clone();
    }
}
