/*
 * Drives Main end to end on a freshly booted test server: each test enables the plugin from a
 * temporary plugins folder, joins players, acts through clicks, item puts and closes, then checks
 * blocks, entities, open inventories, sounds, dispatched commands and the contents kept in
 * main.chests. The start helper sets the shared world, main and alice fields that place, stand and
 * bothOpen read, so every test calls it first. Positions follow the boot floor of stone at y 64,
 * so furniture is expected at y 65.
 */
package me.bradelia.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Start;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Furniture through Main and the listener it registers when neither guard is loaded. */
class EventsClearTest {
    /**
     * JUnit gives each test a new empty directory here, used as the plugins folder, so
     * ChestsPlus/config.yml is absent unless a test writes it before start.
     */
    @TempDir
    File plugins;

    /**
     * Set by start; null before it runs.
     */
    private World world;
    private Main main;
    private Player alice;

    /**
     * Each call boots a new server and world, so a second call in one test reloads the plugin from
     * the same folder and rejoins alice into the new world.
     */
    private void start() throws Exception {
        world = Start.boot();
        main = Scene.enable(plugins);
        // alice stands inside block 3, 65, 3, which the first test uses as a target she occupies.
        alice = Scene.join(world, "alice", 3.5, 3.5);
    }

    /** alice places the furniture of this type on top of the floor block at x, z. */
    private Block place(String type, int x, int z) {
        // The block at y 65 is returned whether or not anything was placed, so callers must check
        // its type or stand() themselves.
        alice.getInventory().setItemInMainHand(Scene.item(main, type));
        alice.rightClick(world.getBlockAt(x, 64, z), BlockFace.UP);
        return world.getBlockAt(x, 65, z);
    }

    /**
     * Gives the first ArmorStand in the list the world returns, or null when none exists; players
     * in that list are skipped.
     */
    private ArmorStand stand() {
        for (Entity entity : world.getEntities()) {
            if (entity instanceof ArmorStand) {
                return (ArmorStand) entity;
            }
        }
        return null;
    }

    @Test
    void placeSetsStandAndBarrierOnlyOnAnEmptyAirTarget() throws Exception {
        start();
        // Four clicks that must place nothing: paper with no meta, paper with meta but no model
        // data, a real item aimed through the east face at 1, 64, 0, which is stone, and one aimed
        // at 3, 65, 3, where alice stands.
        alice.getInventory().setItemInMainHand(new ItemStack(Material.PAPER, 1));
        alice.rightClick(world.getBlockAt(0, 64, 0), BlockFace.UP);
        alice.getInventory().setItemInMainHand(Scene.plainPaper());
        alice.rightClick(world.getBlockAt(0, 64, 0), BlockFace.UP);
        alice.getInventory().setItemInMainHand(Scene.item(main, "chest"));
        alice.rightClick(world.getBlockAt(0, 64, 0), BlockFace.EAST);
        alice.rightClick(world.getBlockAt(3, 64, 3), BlockFace.UP);
        assertNull(stand());
        assertEquals(Material.AIR, world.getType(3, 65, 3));

        // The same item, still unspent after the refused tries, now places at 0, 65, 0.
        alice.rightClick(world.getBlockAt(0, 64, 0), BlockFace.UP);
        ArmorStand stand = stand();
        assertEquals(Material.BARRIER, world.getType(0, 65, 0));
        // The stand sits at the block centre in x (0 + 0.5) and on the block's floor in y.
        assertEquals(0.5, stand.getLocation().getX());
        assertEquals(65.0, stand.getLocation().getY());
        assertTrue(stand.isInvisible() && stand.isSmall());
        assertFalse(stand.hasGravity() || stand.isCollidable() || stand.getCanPickupItems());
        // 1001 is the model data the tests expect while no one has the piece open.
        assertEquals(1001, stand.getEquipment().getHelmet().getItemMeta().getCustomModelData());
        assertEquals(1, stand.getEquipment().getHelmet().getAmount());
        assertEquals(Material.AIR, alice.getInventory().getItemInMainHand().getType());

        // Clicking the south face of the barrier targets 0, 65, 1, so the new stand is third in
        // the entity list, after alice and the chest's stand, at the centre z of 1.5.
        alice.getInventory().setItemInMainHand(Scene.item(main, "none"));
        alice.rightClick(world.getBlockAt(0, 65, 0), BlockFace.SOUTH);
        ArmorStand turned = (ArmorStand) world.getEntities().get(2);
        assertEquals(180, Math.round(Math.toDegrees(turned.getHeadPose().getY())));
        assertEquals(1.5, turned.getLocation().getZ());
    }

    @Test
    void containersOpenOneSharedInventoryFilledFromSavedContents() throws Exception {
        start();
        Block chest = place("chest", 0, 0);
        // Contents are put into main.chests under the block location before any open, so the
        // diamond seen later must come from that saved array.
        main.chests.put(chest.getLocation(), new ItemStack[] {new ItemStack(Material.DIAMOND, 2)});
        // A sneaking click opens nothing.
        alice.setSneaking(true);
        alice.rightClick(chest, BlockFace.UP);
        assertNull(alice.getOpenInventory());

        alice.setSneaking(false);
        alice.rightClick(chest, BlockFace.UP);
        // bob joins after alice has opened, so the assertSame below shows he gets her inventory
        // rather than a new one.
        Player bob = Scene.join(world, "bob", -3.5, -3.5);
        bob.rightClick(chest, BlockFace.UP);
        Inventory open = alice.getOpenInventory();
        assertSame(open, bob.getOpenInventory());
        assertEquals("Chest", open.getTitle());
        assertEquals(27, open.getSize());
        assertEquals(Material.DIAMOND, open.getContents()[0].getType());
        // One chest-open sound per open, so two viewers give two.
        assertEquals(List.of(Sound.BLOCK_CHEST_OPEN, Sound.BLOCK_CHEST_OPEN), world.sounds);
        // 1002 is the model data expected while the chest is open.
        assertEquals(1002, stand().getEquipment().getHelmet().getItemMeta().getCustomModelData());

        // alice opens these without closing the chest; getOpenInventory returns the latest.
        alice.rightClick(place("dispenser", 2, 0), BlockFace.UP);
        assertEquals(InventoryType.DISPENSER, alice.getOpenInventory().getType());
        assertEquals("Dispenser", alice.getOpenInventory().getTitle());
        alice.rightClick(place("hopper", -2, 0), BlockFace.UP);
        assertEquals(InventoryType.HOPPER, alice.getOpenInventory().getType());
    }

    @Test
    void workbenchOpensChairSeatsOneAndNoneDoesNothing() throws Exception {
        start();
        alice.rightClick(place("workbench", 0, 0), BlockFace.UP);
        assertEquals(InventoryType.WORKBENCH, alice.getOpenInventory().getType());
        alice.closeInventory();

        Block none = place("none", 0, 2);
        alice.rightClick(none, BlockFace.UP);
        assertNull(alice.getOpenInventory());
        // The only sound is the chest-open played for the workbench; neither its close nor the
        // click on none adds one.
        assertEquals(List.of(Sound.BLOCK_CHEST_OPEN), world.sounds);

        Block chair = place("chair", 2, 0);
        // Index 3 follows alice and the stands of the workbench and the none piece.
        ArmorStand seat = (ArmorStand) world.getEntities().get(3);
        alice.rightClick(chair, BlockFace.UP);
        // bob's click on the occupied chair must not add him as a second passenger.
        Scene.join(world, "bob", -3.5, -3.5).rightClick(chair, BlockFace.UP);
        assertEquals(List.of(alice), seat.getPassengers());
        assertTrue(alice.isInsideVehicle());
    }

    @Test
    void rightClickRunsPrefixedCommandLinesOnly() throws Exception {
        // The written config gives only a third command line under chest; the size of 3 shows it
        // joins the two default lines rather than replacing them.
        Files.createDirectories(plugins.toPath().resolve("ChestsPlus"));
        Files.writeString(plugins.toPath().resolve("ChestsPlus/config.yml"),
                "options:\n  chest:\n    onRightClickCommand:\n      3: say not prefixed\n");
        start();
        assertEquals(3, main.menu.get(0).commands.size());
        alice.rightClick(place("chest", 0, 0), BlockFace.UP);
        // Only the [console] and [player] lines ran, %player% filled with alice and each logged as
        // sender: command; the unprefixed line was skipped.
        assertEquals(List.of("CONSOLE: say alice opened a chest", "alice: me opens a chest"), Bukkit.getServer().dispatched);
    }

    /** alice, then bob, opens the chest. */
    private Player bothOpen(Block chest) {
        // bob joins away from the chest at -3.5, -3.5 before either click, so both open the same
        // shared inventory.
        Player bob = Scene.join(world, "bob", -3.5, -3.5);
        alice.rightClick(chest, BlockFace.UP);
        bob.rightClick(chest, BlockFace.UP);
        return bob;
    }

    @Test
    void anEditReachesEveryViewerAndIsKept() throws Exception {
        start();
        Block chest = place("chest", 0, 0);
        Player bob = bothOpen(chest);
        // alice's put lands in slot 0; bob's below takes the next free slot 1.
        alice.putItem(new ItemStack(Material.DIAMOND, 1));
        assertEquals(Material.DIAMOND, bob.getOpenInventory().getContents()[0].getType());
        bob.putItem(new ItemStack(Material.STONE, 1));
        // The snapshot already holds alice's diamond, stored when her put was handled.
        assertEquals(Material.DIAMOND, main.chests.get(chest.getLocation())[0].getType());
        assertEquals(Material.STONE, alice.getOpenInventory().getContents()[1].getType());
        // A drag event on the shared inventory is expected to store the current contents as well,
        // so slot 1 holds the stone afterwards.
        Bukkit.getServer().getPluginManager().callEvent(new InventoryDragEvent(alice, alice.getOpenInventory()));
        assertEquals(Material.STONE, main.chests.get(chest.getLocation())[1].getType());
    }

    @Test
    void lastViewerToCloseRestoresTheClosedModelAndKeepsContents() throws Exception {
        start();
        Block chest = place("chest", 0, 0);
        Player bob = bothOpen(chest);
        alice.putItem(new ItemStack(Material.DIAMOND, 1));
        // With bob still viewing, the open model 1002 stays.
        alice.closeInventory();
        assertEquals(1002, stand().getEquipment().getHelmet().getItemMeta().getCustomModelData());
        bob.closeInventory();
        assertEquals(1001, stand().getEquipment().getHelmet().getItemMeta().getCustomModelData());
        // Only the last close plays the chest-close sound.
        assertEquals(Sound.BLOCK_CHEST_CLOSE, world.sounds.get(world.sounds.size() - 1));
        assertEquals(Material.DIAMOND, main.chests.get(chest.getLocation())[0].getType());
    }

    @Test
    void breakingAnOpenChestClosesItDropsEachItemOnceAndTheClosedFurniture() throws Exception {
        start();
        Block chest = place("chest", 0, 0);
        Player bob = bothOpen(chest);
        alice.putItem(new ItemStack(Material.DIAMOND, 4));
        // carol breaks the chest from 3.5, -3.5 while alice and bob both have it open.
        Scene.join(world, "carol", 3.5, -3.5).leftClick(chest, BlockFace.UP);
        // Two drops: the four diamonds once, though two players viewed them, then the furniture
        // paper with the closed model data 1001.
        assertEquals(2, world.drops.size());
        assertEquals(4, world.drops.get(0).getAmount());
        assertEquals(Material.PAPER, world.drops.get(1).getType());
        assertEquals(1001, world.drops.get(1).getItemMeta().getCustomModelData());
        assertNull(stand());
        assertNull(alice.getOpenInventory());
        assertNull(bob.getOpenInventory());
        assertEquals(Material.AIR, chest.getType());
        assertFalse(main.chests.containsKey(chest.getLocation()));
    }

    @Test
    void stopSavesNonEmptyContainersAndTheNextStartRestoresThem() throws Exception {
        start();
        Block chest = place("chest", 0, 0);
        alice.rightClick(chest, BlockFace.UP);
        alice.putItem(new ItemStack(Material.DIAMOND, 1));
        alice.closeInventory();
        alice.rightClick(place("hopper", 2, 0), BlockFace.UP);
        alice.closeInventory();
        // Disabling writes the config; saved keys take the form x,y,z,world from the block
        // location, and the empty hopper at 2, 65, 0 is left out.
        Bukkit.getServer().getPluginManager().disablePlugins();
        String saved = Files.readString(plugins.toPath().resolve("ChestsPlus/config.yml"));
        assertTrue(saved.contains("0,65,0,world:"));
        assertFalse(saved.contains("2,65,0,world"));

        // The new server has a new world object; placing a chest at the same coordinates opens the
        // diamond read back from the saved config.
        start();
        alice.rightClick(place("chest", 0, 0), BlockFace.UP);
        assertEquals(Material.DIAMOND, alice.getOpenInventory().getContents()[0].getType());
    }

    @Test
    void resourcePackIsSentSixHundredTicksAfterJoinOnlyWhenEnabled() throws Exception {
        start();
        // With the default config no pack is sent even after 600 ticks.
        Bukkit.getServer().getScheduler().advance(600);
        assertNull(alice.getResourcePack());

        // Overwrites the config the first start created, so the ChestsPlus folder already exists.
        Files.writeString(plugins.toPath().resolve("ChestsPlus/config.yml"),
                "resourcePack:\n  enabled: true\n  link: http://localhost/pack.zip\n");
        start();
        // 599 ticks after join is one short; the pack arrives only on the 600th.
        Bukkit.getServer().getScheduler().advance(599);
        assertNull(alice.getResourcePack());
        Bukkit.getServer().getScheduler().advance(1);
        assertEquals("http://localhost/pack.zip", alice.getResourcePack());
    }
}
