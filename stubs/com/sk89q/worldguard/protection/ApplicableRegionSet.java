// Stand-in for WorldGuard's ApplicableRegionSet. BUILD passes where no region applies, or where
// the player owns or is a member of every applicable region.
package com.sk89q.worldguard.protection;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import java.util.List;

public class ApplicableRegionSet {
    private final List<ProtectedCuboidRegion> regions;

    public ApplicableRegionSet(List<ProtectedCuboidRegion> regions) {
        this.regions = regions;
    }

    /**
     * The flag is ignored, unlike WorldGuard, which resolves flag values.
     */
    public boolean testState(LocalPlayer player, StateFlag flag) {
        for (ProtectedCuboidRegion region : regions) {
            if (!region.getOwners().contains(player.getName()) && !region.getMembers().contains(player.getName())) {
                return false;
            }
        }
        return true;
    }

    public boolean isOwnerOfAll(LocalPlayer player) {
        for (ProtectedCuboidRegion region : regions) {
            if (!region.getOwners().contains(player.getName())) {
                return false;
            }
        }
        return true;
    }
}
