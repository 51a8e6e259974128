// Stand-in for WorldGuard's entry point; its platform is itself, and its regions are those of
// the loaded WorldGuard plugin.
package com.sk89q.worldguard;

import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.RegionContainer;

public class WorldGuard {
    private static final WorldGuard INSTANCE = new WorldGuard();

    public static WorldGuard getInstance() {
        return INSTANCE;
    }

    /**
     * Returns itself; WorldGuard returns a separate platform object.
     */
    public WorldGuard getPlatform() {
        return this;
    }

    public RegionContainer getRegionContainer() {
        return WorldGuardPlugin.inst().getRegionContainer();
    }
}
