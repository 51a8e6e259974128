/*
 * Turns hand-held items whose type and custom model data match a configured menu entry into
 * furniture: an invisible small armor stand wearing the item, standing in a barrier block.
 * Right-clicking a barrier looks up the stand at that block's center and runs the entry's
 * behavior: workbench, shared container, chair or commands. Left-clicking a barrier breaks the
 * furniture and drops its item and contents. Container state is kept three ways: live Inventory
 * objects per block location, arrays of contents in main.chests, and a map from player name to the
 * block each player has open. Clicks, drags and closes keep these in step across every viewer of
 * one block.
 */
package me.bradelia.plugin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.inventory.InventoryInteractEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class EventsClear implements Listener {

    /**
     * Plugin instance supplying the menu entries, the chests map of saved contents and the
     * resource pack settings.
     */
    private final Main main;

    public EventsClear(Main main) {
        this.main = main;
    }

    /**
     * Player name to the block location of the furniture inventory that player has open; MenuClose
     * and BreakBlock remove entries, openContainer and chestOpener add them.
     */
    private Map<String, Location> viewerLocations = new HashMap<String, Location>();
    /**
     * One Inventory per furniture block, created lazily by openContainer, so every viewer of a
     * block opens the same object.
     */
    private Map<Location, Inventory> inventorySave = new HashMap<Location, Inventory>();

    /**
     * Set to 2 after a placement; the next interact event from any player then skips right-click
     * handling and sets it back to 1.
     */
    int selectState = 1;
    /**
     * Index of the last entry matched by matchesMenu; callers read main.menu.get(menuIndex) right
     * after calling it.
     */
    int menuIndex = 0;
    int matchIndex = 0;

    // Clicks and drags each keep their own handler list, so both are listened to and share the sync.
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        onInventoryUniversal(event);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        onInventoryUniversal(event);
    }

    /**
     * Stores the clicked inventory's contents under the clicker's block in main.chests, then
     * reopens that inventory for each other viewer through chestOpener so they are shown the
     * stored contents.
     */
    public void onInventoryUniversal(InventoryInteractEvent event) {
        // Only players mapped to a block in viewerLocations are syncing a placed furniture menu.
        if (viewerLocations.containsKey(event.getWhoClicked().getName())) {
            Object[] arr = event.getViewers().toArray();
            main.chests.put(viewerLocations.get(event.getWhoClicked().getName()), event.getInventory().getContents());

            // Viewers are compared by name so the clicker is skipped and only the others are
            // reopened.
            for (int i = 0; i < arr.length; i++)
                if (((HumanEntity) arr[i]).getName().equals(event.getWhoClicked().getName()) == false)
                    chestOpener(Bukkit.getPlayer(((HumanEntity) arr[i]).getName()), viewerLocations.get(((HumanEntity) arr[i]).getName()), event.getInventory());
        }
    }

    @EventHandler
    void MenuClose(InventoryCloseEvent event) {
        // Only handled for players mapped to a furniture block; others closing any inventory are
        // ignored.
        if (viewerLocations.containsKey(event.getPlayer().getName())) {
            HumanEntity pl = event.getPlayer();
            // A viewer count of one is taken to mean the closing player is the last one, so only
            // then is the stand's helmet turned back to the closed model.
            if (event.getViewers().toArray().length == 1) {
                Location clicked = viewerLocations.get(event.getPlayer().getName()).clone();
                clicked.setX(clicked.getX() + 0.5);
                clicked.setY(clicked.getY() + 0.5);
                clicked.setZ(clicked.getZ() + 0.5);
                Collection<Entity> nearbyEntites = pl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
                ArmorStand armor = (ArmorStand) nearbyEntites.toArray()[0];
                // Mode 2 matches the helmet whether it shows the closed or the open-animation
                // model, leaving menuIndex on that entry for the reset below.
                matchesMenu(armor.getEquipment().getHelmet(), 2);
                ItemStack drop = new ItemStack(Material.valueOf(main.menu.get(menuIndex).id), 1);

                ItemMeta meta = drop.getItemMeta();
                meta.setCustomModelData(main.menu.get(menuIndex).data);
                drop.setItemMeta(meta);
                armor.getEquipment().setHelmet(drop);
            }
            if (inventorySave.containsKey(viewerLocations.get(event.getPlayer().getName())))
                inventorySave.get(viewerLocations.get(event.getPlayer().getName())).setContents(event.getInventory().getContents());
            // The close sound comes from whichever entry menuIndex was last set to, which is the
            // stand's entry only when the branch above ran.
            pl.getWorld().playSound(viewerLocations.get(event.getPlayer().getName()), Sound.valueOf(main.menu.get(menuIndex).closeSoundName), main.menu.get(menuIndex).closeVolume, main.menu.get(menuIndex).closePitch);
            // Saving before the mapping is removed keeps main.chests current for the next
            // openContainer or chestOpener call.
            main.chests.put(viewerLocations.get(event.getPlayer().getName()), event.getInventory().getContents());
            viewerLocations.remove(pl.getName());
        }
    }

    @EventHandler
    void BlockSelect(PlayerInteractEvent event) {
        Player pl = event.getPlayer();

        if (selectState == 1) {
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK && !pl.isInsideVehicle() && event.getHand().equals(EquipmentSlot.HAND)) {
                // OnBuild runs first; UseBlock and commandExecutor then act on the clicked block,
                // not on a block just placed.
                OnBuild(pl, event.getBlockFace(), event.getClickedBlock());
                UseBlock(event.getClickedBlock(), pl);
                commandExecutor(pl, event.getClickedBlock());
            }
        } else {
            selectState = 1;
        }

        // Breaking is checked outside the selectState test, so a left click on a barrier works
        // right after a placement too.
        if (event.getAction() == Action.LEFT_CLICK_BLOCK && event.getClickedBlock().getType() == Material.BARRIER)
            BreakBlock(event.getClickedBlock(), pl);
    }

    /**
     * Refreshes the shared inventory from main.chests and reopens it for one player;
     * closeInventory fires MenuClose, which removes this player's mapping.
     */
    void chestOpener(Player pl, Location loc, Inventory chest) {
        if (main.chests.containsKey(loc))
            inventorySave.get(loc).setContents(main.chests.get(loc));
        pl.closeInventory();
        pl.openInventory(chest);
        // Closing dropped the mapping, so it is recorded again for this viewer.
        viewerLocations.put(pl.getName(), loc);
    }

    // Mode 1 also accepts entries of type "none"; mode 2 also accepts the open-animation model.
    private boolean matchesMenu(ItemStack item, int mode) {
        // An item without meta or custom model data fails the inner test on every pass, so the
        // result is false.
        for (int i = 0; i < main.menu.size(); i++) {
            if (item.hasItemMeta() && item.getItemMeta().hasCustomModelData()) {
                if (item.getType().toString().equals(main.menu.get(i).id) && item.getItemMeta().getCustomModelData() == main.menu.get(i).data) {
                    matchIndex = i;
                    // Mode 1 goes on to set menuIndex and return true even for "none".
                    if (mode != 1 && main.menu.get(i).type.equals("none")) {
                        return false;
                    }
                    menuIndex = i;
                    return true;
                } else if (mode == 2 && main.menu.get(i).animationOpen) {
                    if (item.getType().equals(Material.valueOf(main.menu.get(i).id)) && item.getItemMeta().getCustomModelData() == main.menu.get(i).animationData) {
                        menuIndex = i;
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // The setting is compared as the text "true", not as a boolean.
        if (main.resourcePackEnabled.equals("true")) {
            final Player player = e.getPlayer();
            // The delay is 600 server ticks, 30 seconds at the nominal 20 ticks per second.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, new Runnable() {
                public void run() {
                    player.setResourcePack(main.resourcePackLink);
                }
            }, 600L);
        }
    }

    /**
     * Finds the stand at the barrier's center, drops its helmet item and any stored contents, then
     * removes the stand, the inventory, the saved contents and the barrier.
     */
    private void BreakBlock(Block block, Player pl) {
        Location clicked = block.getLocation();
        clicked.setX(clicked.getX() + 0.5);
        clicked.setY(clicked.getY() + 0.5);
        clicked.setZ(clicked.getZ() + 0.5);
        Collection<Entity> nearbyEntites = block.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
        if (nearbyEntites.isEmpty() == false) {
            ArmorStand armor;
            // A player seated on a chair can fall in the search box, so when the first entity is
            // the player the second is used.
            if (nearbyEntites.toArray()[0] != pl)
                armor = (ArmorStand) nearbyEntites.toArray()[0];
            else
                armor = (ArmorStand) nearbyEntites.toArray()[1];
            ItemStack furnitureDrop = new ItemStack(armor.getEquipment().getHelmet());
            if (inventorySave.containsKey(block.getLocation())) {
                // With viewers open the helmet holds the open model, so it is reset to the closed
                // model before dropping.
                if (inventorySave.get(block.getLocation()).getViewers().toArray().length != 0 && matchesMenu(furnitureDrop, 2)) {
                    ItemMeta meta = armor.getEquipment().getHelmet().getItemMeta();
                    meta.setCustomModelData(main.menu.get(menuIndex).data);
                    furnitureDrop.setItemMeta(meta);
                }

                // Viewers are unmapped before closing so MenuClose skips its save and helmet
                // handling for a block being removed.
                // Closing takes a viewer off the list, so they are walked from the last.
                for (int i = inventorySave.get(block.getLocation()).getViewers().toArray().length - 1; i >= 0; i--) {
                    viewerLocations.remove(((HumanEntity) inventorySave.get(block.getLocation()).getViewers().toArray()[i]).getName());
                    ((HumanEntity) inventorySave.get(block.getLocation()).getViewers().toArray()[i]).closeInventory();
                }

                // Only non-null slots are dropped at the block's corner location via
                // dropItemNaturally.
                for (int i = 0; i < inventorySave.get(block.getLocation()).getContents().length; i++) {
                    if (inventorySave.get(block.getLocation()).getContents()[i] != null) {
                        ItemStack drop = inventorySave.get(block.getLocation()).getContents()[i];
                        block.getWorld().dropItemNaturally(block.getLocation(), drop);
                    }
                }

                main.chests.remove(block.getLocation());
            }
            // The furniture item is dropped whether or not the block had a container.
            block.getWorld().dropItemNaturally(block.getLocation(), furnitureDrop);
            armor.remove();
            inventorySave.remove(block.getLocation());
            block.setType(Material.AIR);
            main.chests.remove(block.getLocation());
        }
    }

    /**
     * Sneaking right-clicks are ignored, so a player can place furniture against a barrier without
     * opening it.
     */
    private void UseBlock(Block block, Player pl) {
        if (block.getType() == Material.BARRIER && pl.isSneaking() == false) {
            Location clicked = block.getLocation();
            clicked.setX(clicked.getX() + 0.5);
            clicked.setY(clicked.getY() + 0.5);
            clicked.setZ(clicked.getZ() + 0.5);
            // The thin box sits at the block's center; a stand spawned by OnBuild at the block's
            // floor center is the entity expected there.
            Collection<Entity> nearbyEntites = block.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
            if (nearbyEntites.isEmpty() == false) {
                ArmorStand armor = (ArmorStand) nearbyEntites.toArray()[0];
                ItemStack helmet = new ItemStack(armor.getEquipment().getHelmet());
                // Mode 0 finds the closed model but rejects "none" entries; mode 2 also finds a
                // helmet left in its open model by another viewer.
                if (matchesMenu(helmet, 0) || matchesMenu(helmet, 2)) {
                    clicked.getWorld().playSound(clicked, Sound.valueOf(main.menu.get(menuIndex).openSoundName), main.menu.get(menuIndex).openVolume, main.menu.get(menuIndex).openPitch);
                    switch (main.menu.get(menuIndex).type) {
                        case "workbench":
                            // A workbench needs no saved state, so it opens a fresh crafting view
                            // at the player's position.
                            pl.openWorkbench(null, true);
                            break;
                        case "chest":
                            openContainer(block, armor, pl, "chest");
                            break;
                        case "dispenser":
                            openContainer(block, armor, pl, "dispenser");
                            break;
                        case "hopper":
                            openContainer(block, armor, pl, "hopper");
                            break;
                        case "chair":
                            // A chair takes one rider; a second player clicking an occupied chair
                            // is ignored.
                            if (armor.getPassengers().toArray().length == 0) {
                                armor.addPassenger(pl);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Creates the block's inventory on first use, swaps the helmet to the open model if the entry
     * has one, opens the inventory and maps the player to the block so close and click handlers
     * can find it.
     */
    private void openContainer(Block block, ArmorStand armor, Player pl, String type) {
        if (inventorySave.containsKey(block.getLocation()) == false) {
            // Chests take the entry's configured size and name; dispensers and hoppers have fixed
            // layouts and take only the name.
            if (type.equals("chest"))
                inventorySave.put(block.getLocation(), Bukkit.createInventory(null, main.menu.get(menuIndex).size, main.menu.get(menuIndex).name));
            else if (type.equals("dispenser"))
                inventorySave.put(block.getLocation(), Bukkit.createInventory(null, InventoryType.DISPENSER, main.menu.get(menuIndex).name));
            else
                inventorySave.put(block.getLocation(), Bukkit.createInventory(null, InventoryType.HOPPER, main.menu.get(menuIndex).name));
            // Contents saved earlier in main.chests are loaded into the new inventory.
            if (main.chests.containsKey(block.getLocation()))
                inventorySave.get(block.getLocation()).setContents(main.chests.get(block.getLocation()));
        }
        if (main.menu.get(menuIndex).animationOpen) {
            ItemStack drop = new ItemStack(Material.valueOf(main.menu.get(menuIndex).id), 1);
            ItemMeta meta = drop.getItemMeta();
            meta.setCustomModelData(main.menu.get(menuIndex).animationData);
            drop.setItemMeta(meta);
            armor.getEquipment().setHelmet(drop);
        }
        pl.openInventory(inventorySave.get(block.getLocation()));
        // The mapping is added after opening so MenuClose and onInventoryUniversal treat this
        // player as a viewer.
        viewerLocations.put(pl.getName(), block.getLocation());
    }

    /**
     * Places furniture on the face of the clicked block when the held item matches an entry,
     * including "none" entries.
     */
    private void OnBuild(Player pl, BlockFace fc, Block bl) {
        if (matchesMenu(pl.getInventory().getItemInMainHand(), 1)) {
            Location clicked = bl.getLocation();
            clicked.setX(clicked.getX() + 0.5);
            clicked.setZ(clicked.getZ() + 0.5);

            // Yaw comes from the face: EAST gives 90, WEST 270, SOUTH 180, NORTH, UP and DOWN 0;
            // clicking the east face of a block at x 10 puts the stand at x 11.5 with head pose Y
            // of about 1.571 radians.
            int yaw = 0;
            if (fc.equals(BlockFace.EAST)) {
                clicked.setX(clicked.getX() + 1);
                yaw = 90;
            } else if (fc.equals(BlockFace.WEST)) {
                clicked.setX(clicked.getX() - 1);
                yaw = 270;
            } else if (fc.equals(BlockFace.UP))
                clicked.setY(clicked.getY() + 1);
            else if (fc.equals(BlockFace.DOWN))
                clicked.setY(clicked.getY() - 1);
            else if (fc.equals(BlockFace.NORTH))
                clicked.setZ(clicked.getZ() - 1);
            else if (fc.equals(BlockFace.SOUTH)) {
                clicked.setZ(clicked.getZ() + 1);
                yaw = 180;
            }
            // The check is centered half a block up: the target must be air and hold no entity
            // within half-extents 0.5, 0.4, 0.5.
            clicked.setY(clicked.getY() + 0.5);
            if (bl.getWorld().getNearbyEntities(clicked, 0.5, 0.4, 0.5).isEmpty() && clicked.getBlock().getType().equals(Material.AIR)) {
                // The stand spawns at the floor center of the target block, where the lookups'
                // center box finds it.
                clicked.setY(clicked.getY() - 0.5);
                ArmorStand armor = bl.getWorld().spawn(clicked, ArmorStand.class);
                armor.setGravity(false);
                armor.setCollidable(false);
                armor.setCanPickupItems(false);
                armor.setSmall(true);
                clicked.getBlock().setType(Material.BARRIER);
                armor.setInvisible(true);
                ItemStack helmet = new ItemStack(pl.getInventory().getItemInMainHand());
                // Only one item goes on the stand even when the held stack is larger.
                helmet.setAmount(1);
                armor.getEquipment().setHelmet(helmet);

                armor.setHeadPose(armor.getHeadPose().setY(Math.toRadians(yaw)));

                // The placed item is taken from the held stack; a stack of 5 is left with 4.
                pl.getInventory().getItemInMainHand().setAmount(pl.getInventory().getItemInMainHand().getAmount() - 1);
                // Stops the next interact event from running right-click handling again.
                selectState = 2;
            }
        }
    }

    /**
     * Runs the configured commands of the furniture at a barrier if its entry has right-click
     * commands on.
     */
    void commandExecutor(Player pl, Block bl) {
        if (bl.getType() == Material.BARRIER) {
            Location clicked = bl.getLocation();
            clicked.setX(clicked.getX() + 0.5);
            clicked.setY(clicked.getY() + 0.5);
            clicked.setZ(clicked.getZ() + 0.5);
            if (bl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05).size() != 0) {
                Collection<Entity> nearbyEntites = bl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
                ArmorStand armor = (ArmorStand) nearbyEntites.toArray()[0];
                // Mode 1 accepts "none" entries, so decorative furniture can still run commands;
                // mode 2 also covers a helmet in its open model.
                if (matchesMenu(armor.getEquipment().getHelmet(), 1) || matchesMenu(armor.getEquipment().getHelmet(), 2))
                    if (main.menu.get(menuIndex).isOnRightClickCommand == true) {
                        for (String command : main.menu.get(menuIndex).commands) {
                            // For "[console]give %player% diamond" clicked by player p1, the
                            // console runs "give p1 diamond".
                            if (command.startsWith("[console]")) {
                                String full = command.replace("[console]", "");
                                full = full.replace("%player%", pl.getName());
                                Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), full);
                            } else if (command.startsWith("[player]")) {
                                String full = command.replace("[player]", "");
                                full = full.replace("%player%", pl.getName());
                                Bukkit.getServer().dispatchCommand(pl, full);
                            }
                        }
                    }
            }
        }
    }
}
