/*
 * Checks one enable and disable cycle of Main: enabling from an empty plugins folder loads six
 * default menu entries in order, writes ChestsPlus/config.yml and registers a single EventsClear
 * listener when no guard is loaded. Contents put into main.chests are saved on disable and read
 * back on a second boot, keeping null slots and stack amounts.
 */
package me.bradelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainTest {
    @Test
    void enableLoadsEveryEntryAndRestoresSavedContents(@TempDir File plugins) throws Exception {
        World world = Start.boot();
        Main main = Scene.enable(plugins);
        List<String> types = new ArrayList<String>();
        for (Chest entry : main.menu) {
            types.add(entry.type);
        }
        assertEquals(List.of("chest", "dispenser", "hopper", "workbench", "chair", "none"), types);
        assertEquals(List.of("[console]say %player% opened a chest", "[player]me opens a chest"), main.menu.get(0).commands);
        assertTrue(new File(plugins, "ChestsPlus/config.yml").isFile());
        assertEquals(1, Bukkit.getServer().getPluginManager().listeners.size());
        assertInstanceOf(EventsClear.class, Bukkit.getServer().getPluginManager().listeners.get(0));

        // Slot 0 is null to check that empty slots keep their place through the save.
        main.chests.put(new Location(world, 1, 65, -2), new ItemStack[] {null, new ItemStack(Material.DIAMOND, 3)});
        Bukkit.getServer().getPluginManager().disablePlugins();

        // A new boot makes a new world object, so the lookup key is built on restarted.
        World restarted = Start.boot();
        ItemStack[] restored = Scene.enable(plugins).chests.get(new Location(restarted, 1, 65, -2));
        assertEquals(2, restored.length);
        assertEquals(null, restored[0]);
        assertEquals(Material.DIAMOND, restored[1].getType());
        assertEquals(3, restored[1].getAmount());
    }
}
