// Stand-in for the WorldGuard plugin: a Plugin named WorldGuard that holds the regions.
package com.sk89q.worldguard.bukkit;

import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class WorldGuardPlugin implements Plugin {
    private final RegionContainer regionContainer = new RegionContainer();

    public static WorldGuardPlugin inst() {
        return (WorldGuardPlugin) Bukkit.getServer().getPluginManager().getPlugin("WorldGuard");
    }

    public String getName() {
        return "WorldGuard";
    }

    public RegionContainer getRegionContainer() {
        return regionContainer;
    }

    /**
     * Unlike WorldGuard's LocalPlayer, which also has UUID and permissions, this keeps only the
     * name.
     */
    public LocalPlayer wrapPlayer(Player player) {
        return new LocalPlayer(player.getName());
    }
}
