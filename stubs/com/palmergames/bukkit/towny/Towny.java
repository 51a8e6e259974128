// Stand-in for the Towny plugin: a Plugin named Towny holding claimed town blocks, 16 by 16
// columns of a world, each with its town's residents.
package com.palmergames.bukkit.towny;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.plugin.Plugin;

public class Towny implements Plugin {
    private final Map<String, Set<String>> townBlocks = new HashMap<String, Set<String>>();

    public String getName() {
        return "Towny";
    }

    /** Host side: claims the town block at townBlockX, townBlockZ for a town of these residents. */
    public void claim(World world, int townBlockX, int townBlockZ, String... residents) {
        townBlocks.put(world.getName() + "," + townBlockX + "," + townBlockZ, new HashSet<String>(Arrays.asList(residents)));
    }

    /** The residents of the town that claimed this location, or null in the wilderness. */
    public Set<String> getResidents(Location location) {
        return townBlocks.get(location.getWorld().getName() + "," + Math.floorDiv(location.getBlockX(), 16) + "," + Math.floorDiv(location.getBlockZ(), 16));
    }
}
