// Stand-in for WorldGuard's RegionContainer: the regions of every world.
package com.sk89q.worldguard.protection.regions;

import java.util.ArrayList;
import java.util.List;

public class RegionContainer {
    private final List<ProtectedCuboidRegion> regions = new ArrayList<ProtectedCuboidRegion>();

    /** Host side: defines a region. */
    public void addRegion(ProtectedCuboidRegion region) {
        regions.add(region);
    }

    public RegionQuery createQuery() {
        return new RegionQuery(regions);
    }
}
