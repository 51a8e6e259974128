// Stand-in for Towny's PlayerCacheUtil: every action passes in the wilderness, and in a claimed
// town block only for that town's residents.
package com.palmergames.bukkit.towny.utils;

import com.palmergames.bukkit.towny.Towny;
import com.palmergames.bukkit.towny.object.TownyPermission;

import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Player;

public class PlayerCacheUtil {
    public static boolean getCachePermission(Player player, Location location, Material material, TownyPermission.ActionType action) {
        Set<String> residents = ((Towny) Bukkit.getServer().getPluginManager().getPlugin("Towny")).getResidents(location);
        // Material and action are ignored, unlike Towny.
        return residents == null || residents.contains(player.getName());
    }
}
