package me.bradelia.plugin;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Test scene on the stand-in server: the plugin enabled by the loader, furniture items and
 * players.
 */
class Scene {
    /**
     * Loads and enables Main from this plugins folder.
     */
    static Main enable(File plugins) throws Exception {
        return (Main) Bukkit.getServer().getPluginManager().loadPlugin(plugins);
    }

    /** One item of the entry of this type, as a player would hold it. */
    static ItemStack item(Main main, String type) {
        for (Chest entry : main.menu) {
            if (entry.type.equals(type)) {
                // Throws when the entry's id names no Material.
                ItemStack item = new ItemStack(Material.valueOf(entry.id), 1);
                ItemMeta meta = item.getItemMeta();
                meta.setCustomModelData(entry.data);
                item.setItemMeta(meta);
                return item;
            }
        }
        throw new IllegalArgumentException(type);
    }

    /** A paper that carries meta but no model data, as a renamed one does. */
    static ItemStack plainPaper() {
        ItemStack item = new ItemStack(Material.PAPER, 1);
        item.setItemMeta(item.getItemMeta());
        return item;
    }

    static Player join(World world, String name, double x, double z) {
        // At y 65 the player stands on the floor at y 64.
        Player player = new Player(name, new Location(world, x, 65, z));
        Bukkit.getServer().join(player);
        return player;
    }
}
