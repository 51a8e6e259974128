// Stand-in for WorldGuard's cuboid region: the blocks from one corner to the other in a world,
// with owners and members by name.
package com.sk89q.worldguard.protection.regions;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.World;

public class ProtectedCuboidRegion {
    private final World world;
    private final int[] min;
    private final int[] max;
    private final Set<String> owners = new HashSet<String>();
    private final Set<String> members = new HashSet<String>();

    public ProtectedCuboidRegion(World world, int x1, int y1, int z1, int x2, int y2, int z2) {
        this.world = world;
        this.min = new int[] {Math.min(x1, x2), Math.min(y1, y2), Math.min(z1, z2)};
        this.max = new int[] {Math.max(x1, x2), Math.max(y1, y2), Math.max(z1, z2)};
    }

    public Set<String> getOwners() {
        return owners;
    }

    public Set<String> getMembers() {
        return members;
    }

    public boolean contains(Location location) {
        int[] block = {location.getBlockX(), location.getBlockY(), location.getBlockZ()};
        for (int i = 0; i < 3; i++) {
            if (block[i] < min[i] || block[i] > max[i]) {
                return false;
            }
        }
        // WorldGuard regions hold no world, being stored per world; this stub checks the world
        // itself, by identity.
        return location.getWorld() == world;
    }
}
