/*
 * Runs one guarded round trip under WorldGuard and under Towny. With a guard plugin registered
 * before Main is enabled, the first listener is Events for WorldGuard and EventsTowny for Towny,
 * the latter chosen even when WorldGuard is also loaded. roundTrip checks that eve, who has no
 * rights at 0, 65, 0, cannot place, open or break there, while ann places and opens and bob
 * breaks. Each test boots its own world and sets up regions or claims before enabling Main.
 */
package me.bradelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palmergames.bukkit.towny.Towny;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import host.Start;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The listeners registered when WorldGuard or Towny is loaded. */
class GuardTest {
    /**
     * A new empty plugins folder for each test.
     */
    @TempDir
    File plugins;

    /** eve may not act at the chest at 0, 65, 0; ann places and opens it, bob breaks it open. */
    private void roundTrip(World world, Main main, Player eve, Block eveClicks, BlockFace eveFace) {
        // ann and bob have rights at 0, 65, 0 in both tests, as WorldGuard member and owner or as
        // Towny residents; eve has none.
        Player ann = Scene.join(world, "ann", 3.5, 3.5);
        Player bob = Scene.join(world, "bob", 3.5, -3.5);
        Block chest = world.getBlockAt(0, 65, 0);
        eve.getInventory().setItemInMainHand(Scene.item(main, "chest"));
        eve.rightClick(eveClicks, eveFace);
        // Three entities means only the three players: eve's try spawned no stand, and her item
        // stays unspent.
        assertEquals(3, world.getEntities().size());
        assertEquals(1, eve.getInventory().getItemInMainHand().getAmount());

        // ann first tries a paper without model data, which places nothing, then the real item.
        ann.getInventory().setItemInMainHand(Scene.plainPaper());
        ann.rightClick(world.getBlockAt(0, 64, 0), BlockFace.UP);
        ann.getInventory().setItemInMainHand(Scene.item(main, "chest"));
        ann.rightClick(world.getBlockAt(0, 64, 0), BlockFace.UP);
        eve.rightClick(chest, BlockFace.UP);
        eve.leftClick(chest, BlockFace.UP);
        assertNull(eve.getOpenInventory());
        // An empty dispatch list shows neither ann's place nor eve's refused right click ran the
        // command lines.
        assertTrue(Bukkit.getServer().dispatched.isEmpty());
        assertEquals(Material.BARRIER, chest.getType());
        // Four entities: the three players and the chest's stand, so eve's left click broke
        // nothing.
        assertEquals(4, world.getEntities().size());

        ann.rightClick(chest, BlockFace.UP);
        // ann's open runs the two default command lines.
        assertEquals(2, Bukkit.getServer().dispatched.size());
        ann.putItem(new ItemStack(Material.DIAMOND, 1));
        // The click reached the listener, which keeps a snapshot of the contents.
        assertNotNull(main.chests.get(chest.getLocation()));
        // bob breaks the chest while ann still has it open.
        bob.leftClick(chest, BlockFace.UP);
        assertNull(ann.getOpenInventory());
        assertEquals(Material.AIR, chest.getType());
        assertEquals(3, world.getEntities().size());
        // The diamond and the furniture paper with closed model data 1001.
        assertEquals(2, world.drops.size());
        assertEquals(1001, world.drops.get(1).getItemMeta().getCustomModelData());
    }

    @Test
    void worldGuardLetsOnlyMembersOwnersAndOpsActInARegion() throws Exception {
        World world = Start.boot();
        PluginManager manager = Bukkit.getServer().getPluginManager();
        WorldGuardPlugin worldGuard = new WorldGuardPlugin();
        manager.addPlugin(worldGuard);
        // The region spans x and z 0 to 7 at every height, so 0, 65, 0 is inside and eve at -3.5,
        // -3.5 stands outside.
        ProtectedCuboidRegion region = new ProtectedCuboidRegion(world, 0, 0, 0, 7, 255, 7);
        region.getOwners().add("bob");
        region.getMembers().add("ann");
        worldGuard.getRegionContainer().addRegion(region);
        Main main = Scene.enable(plugins);
        assertInstanceOf(Events.class, manager.listeners.get(0));

        Player eve = Scene.join(world, "eve", -3.5, -3.5);
        roundTrip(world, main, eve, world.getBlockAt(0, 64, 0), BlockFace.UP);

        // The round trip left the block air and eve's item unspent, so as op she can now place at
        // 0, 65, 0 without owning or belonging to the region.
        eve.setOp(true);
        eve.rightClick(world.getBlockAt(0, 64, 0), BlockFace.UP);
        assertEquals(Material.BARRIER, world.getType(0, 65, 0));
    }

    @Test
    void townyLetsOnlyResidentsActInAClaimedTownBlock() throws Exception {
        World world = Start.boot();
        PluginManager manager = Bukkit.getServer().getPluginManager();
        Towny towny = new Towny();
        // Claims town block 0, 0, which covers x and z 0 to 15, for a town of ann and bob.
        towny.claim(world, 0, 0, "ann", "bob");
        manager.addPlugin(towny);
        // WorldGuard is loaded too, yet Towny's listener is expected first.
        manager.addPlugin(new WorldGuardPlugin());
        Main main = Scene.enable(plugins);
        assertInstanceOf(EventsTowny.class, manager.listeners.get(0));

        Player eve = Scene.join(world, "eve", -3.5, -3.5);
        // -1, 64, 0 lies in unclaimed town block -1, 0; its east face points into the claimed town
        // block 0, 0.
        roundTrip(world, main, eve, world.getBlockAt(-1, 64, 0), BlockFace.EAST);
    }
}
