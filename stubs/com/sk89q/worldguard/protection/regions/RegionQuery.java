// Stand-in for WorldGuard's RegionQuery: finds the regions that hold a location.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.protection.ApplicableRegionSet;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;

public class RegionQuery {
    private final List<ProtectedCuboidRegion> regions;

    RegionQuery(List<ProtectedCuboidRegion> regions) {
        this.regions = regions;
    }

    /**
     * Unlike WorldGuard, there is no global region or priority: every cuboid holding the location
     * applies.
     */
    public ApplicableRegionSet getApplicableRegions(Location location) {
        List<ProtectedCuboidRegion> applicable = new ArrayList<ProtectedCuboidRegion>();
        for (ProtectedCuboidRegion region : regions) {
            if (region.contains(location)) {
                applicable.add(region);
            }
        }
        return new ApplicableRegionSet(applicable);
    }
}
