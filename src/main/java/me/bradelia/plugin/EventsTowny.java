/*
 * Turns a small invisible armor stand wearing a configured item, set inside a barrier block, into
 * placeable furniture that can be a shared container, a workbench, a chair or a command trigger.
 * Right clicks place furniture and then use it, and left clicks on a barrier break it, with each
 * action checked against Towny's cached permissions. matchesMenu finds the menu entry for an item
 * and stores its position in menuIndex, which the code that runs next reads, so each action calls
 * it first. Open containers are tracked in viewerLocations and inventorySave, and their contents
 * are copied into main.chests so Main can save them.
 */
package me.bradelia.plugin;

import com.palmergames.bukkit.towny.object.TownyPermission;
import com.palmergames.bukkit.towny.utils.PlayerCacheUtil;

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

public class EventsTowny implements Listener {
    /**
     * Shared with the plugin class; it holds the configured menu entries and the per-location
     * content snapshots.
     */
    private final Main main;
    public EventsTowny(Main main){
        this.main = main;
    }

    /**
     * Player name to the block location of the container that player has open; an entry exists
     * only between opening through openContainer and the close or break that removes it.
     */
    private Map<String, Location> viewerLocations = new HashMap<>();
    /**
     * Block location to the live Inventory of one furniture container, created on first open and
     * removed on break; every viewer of that location opens this same object.
     */
    private Map<Location, Inventory> inventorySave = new HashMap<Location, Inventory>();
    /**
     * One value for all players: OnBuild sets it to 2, and the next interact event from any player
     * with any action puts it back to 1 instead of being handled as a right click.
     */
    int selectState = 1;
    //1 - handle right clicks
    //2 - skip the next right click after placing
    int menuIndex = 0;
    /**
     * Set by matchesMenu on any id and model data match, even when it then returns false for a "none"
     * entry; menuIndex is set only on a true result.
     */
    int matchIndex = 0;

    // Множественное открытие
    // Clicks and drags each keep their own handler list, so both are listened to and share the sync.
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event){
        onInventoryUniversal(event);
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event){
        onInventoryUniversal(event);
    }

    /**
     * Handles both event types through their common InventoryInteractEvent supertype.
     */
    public void onInventoryUniversal(InventoryInteractEvent event) {
        // Only players with an open container in viewerLocations are handled; each click snapshots the
        // contents into main.chests and reopens the view for every other viewer.
        if(viewerLocations.containsKey(event.getWhoClicked().getName())){
            Object[] arr = event.getViewers().toArray();
            // The snapshot is stored under the clicker's location, which is also the location of
            // every other viewer of this inventory.
            main.chests.put(viewerLocations.get(event.getWhoClicked().getName()), event.getInventory().getContents());
            for(int i = 0; i < arr.length; i++){
                if (!(((HumanEntity) arr[i]).getName().equals(event.getWhoClicked().getName()))) {
                    // Each other viewer is looked up by name and reopened; closing them fires
                    // MenuClose, which plays the close sound and removes their mapping before
                    // chestOpener records it again.
                    chestOpener(Bukkit.getPlayer(((HumanEntity) arr[i]).getName()), viewerLocations.get(((HumanEntity) arr[i]).getName()), event.getInventory());
                }
            }
        }
    }

    @EventHandler
    void MenuClose(InventoryCloseEvent event) {
        // Views that are not tracked, such as vanilla containers or the workbench, are ignored.
        if(viewerLocations.containsKey(event.getPlayer().getName())){
            HumanEntity pl = event.getPlayer();
            // Only the last viewer closing resets the helmet, turning the animated open model back
            // into the closed model of menuIndex as found by matchesMenu mode 2.
            if(event.getViewers().toArray().length == 1){
                // Cloned because this Location is also a map key, and shifting it in place would
                // break later lookups.
                Location clicked = viewerLocations.get(event.getPlayer().getName()).clone();
                // Shifted to the block centre, e.g. block (10, 64, -3) becomes (10.5, 64.5, -2.5),
                // where the stand placed by OnBuild overlaps the small search box.
                clicked.setX(clicked.getX()+0.5);
                clicked.setY(clicked.getY()+0.5);
                clicked.setZ(clicked.getZ()+0.5);
                Collection<Entity> nearbyEntites = pl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
                // The first entity found is taken as the stand.
                ArmorStand armor = (ArmorStand) nearbyEntites.toArray()[0];
                // Mode 2 also matches the open-animation model, so menuIndex points at the entry
                // whose closed model is restored below.
                matchesMenu(armor.getEquipment().getHelmet(), 2);
                ItemStack drop = new ItemStack(Material.valueOf(main.menu.get(menuIndex).id), 1);
                ItemMeta meta = drop.getItemMeta();
                meta.setCustomModelData(main.menu.get(menuIndex).data);
                drop.setItemMeta(meta);
                armor.getEquipment().setHelmet(drop);
            }
            if(inventorySave.containsKey(viewerLocations.get(event.getPlayer().getName()))){
                inventorySave.get(viewerLocations.get(event.getPlayer().getName())).setContents(event.getInventory().getContents());
            }
            // menuIndex comes from the most recent matchesMenu call; when other viewers remain,
            // that call happened before this close.
            pl.getWorld().playSound(viewerLocations.get(event.getPlayer().getName()), Sound.valueOf(main.menu.get(menuIndex).closeSoundName), main.menu.get(menuIndex).closeVolume, main.menu.get(menuIndex).closePitch);
            // Stored so Main.onDisable can save the contents when the plugin stops.
            main.chests.put(viewerLocations.get(event.getPlayer().getName()), event.getInventory().getContents());
            viewerLocations.remove(pl.getName());
        }
    }

    @EventHandler
    void BlockSelect(PlayerInteractEvent event){
        Player pl = event.getPlayer();
        //_____________Build____________
        if(selectState == 1) {
            // Only main-hand block clicks count, and not while riding, so a player seated by the
            // chair case does not use blocks.
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK && !pl.isInsideVehicle() && event.getHand().equals(EquipmentSlot.HAND)) {
                Block bl = event.getClickedBlock();
                // Runs on every such click; it places something only when the held item matches a
                // menu entry.
                OnBuild(pl, event.getBlockFace(), event.getClickedBlock());
                // Towny's SWITCH permission on the clicked block gates both opening and command
                // execution.
                if (PlayerCacheUtil.getCachePermission(pl, bl.getLocation(), bl.getType(), TownyPermission.ActionType.SWITCH)) {
                    UseBlock(event.getClickedBlock(), pl);
                    commandExecutor(pl, event.getClickedBlock());
                }
            }
            } else { selectState = 1; }

            //___________________BREAK______________________
            if (event.getAction() == Action.LEFT_CLICK_BLOCK) {
                Block bl = event.getClickedBlock();
                // Breaking is checked whatever selectState holds; only barriers can be furniture,
                // and Towny's DESTROY permission is required.
                if (event.getClickedBlock().getType() == Material.BARRIER && PlayerCacheUtil.getCachePermission(pl, bl.getLocation(),  bl.getType(), TownyPermission.ActionType.DESTROY)) {
                    BreakBlock(event.getClickedBlock(), pl);
                }
            }
    }

    void chestOpener(Player pl, Location loc, Inventory chest){
        if(main.chests.containsKey(loc)){
            // The live inventory is reset to the stored snapshot before the viewer sees it again.
            inventorySave.get(loc).setContents(main.chests.get(loc));
        }
        pl.closeInventory();
        pl.openInventory(chest);
        // Closing dropped the mapping, so it is recorded again for this viewer.
        viewerLocations.put(pl.getName(), loc);
    }

    /**
     * Mode 1 accepts any id and model data match, including entries of type "none". Mode 0 rejects
     * those entries. Mode 2 also rejects them but additionally accepts the open-animation model of
     * animated entries. Example: an entry with id CHEST, data 101, animationOpen and animationData
     * 102, checked against a CHEST helmet with data 102, fails in mode 0 and matches in mode 2
     * through the animation branch.
     */
    private boolean matchesMenu(ItemStack item, int mode) {
        for(int i = 0; i < main.menu.size(); i++){
            // Items without meta or model data never match; the check does not depend on i.
            if(item.hasItemMeta() && item.getItemMeta().hasCustomModelData()){
                // The first matching entry ends the search, so the order of entries in menu
                // decides which one wins.
                if (item.getType().toString().equals(main.menu.get(i).id) && item.getItemMeta().getCustomModelData() == main.menu.get(i).data) {
                    matchIndex = i;
                    if(mode != 1 && main.menu.get(i).type.equals("none")){
                        return false;
                    }
                    menuIndex = i;
                    return true;
                }
                else if(mode == 2 && main.menu.get(i).animationOpen){
                    // Material.valueOf throws IllegalArgumentException for an id that is not a
                    // material name.
                    if (item.getType().equals(Material.valueOf(main.menu.get(i).id)) && item.getItemMeta().getCustomModelData() == main.menu.get(i).animationData) {
                        menuIndex = i;
                        return true;
                    }
                }
            }
        }
        // No match leaves menuIndex unchanged.
        return false;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e){
        // The config value is kept as text, so only the exact string "true" enables the pack.
        if(main.resourcePackEnabled.equals("true")) {
            Player player = e.getPlayer();
            // Runs on the main thread after 600 ticks, which is 30 seconds at the normal rate of
            // 20 ticks per second.
            Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this.main, new Runnable() {
                @Override
                public void run() {
                    player.setResourcePack(main.resourcePackLink);
                }
            }, 600L);
        }
    }

    private void BreakBlock(Block block, Player pl) {
        // Block.getLocation returns a new Location, so shifting it here does not change the keys
        // used below.
        Location clicked = block.getLocation();
        clicked.setX(clicked.getX() + 0.5);
        clicked.setY(clicked.getY() + 0.5);
        clicked.setZ(clicked.getZ() + 0.5);
        Collection<Entity> nearbyEntites = block.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
        if(!nearbyEntites.isEmpty()) {
            // поиск арупр стэнда
            ArmorStand armor;
            // If the breaking player is found first, the second entity is taken as the stand.
            if(nearbyEntites.toArray()[0] != pl){
                armor = (ArmorStand) nearbyEntites.toArray()[0];
            } else {
                armor = (ArmorStand) nearbyEntites.toArray()[1];
            }
            // The dropped item is a copy of the helmet, so it keeps its model data.
            ItemStack furnitureDrop = new ItemStack(armor.getEquipment().getHelmet());
            if(inventorySave.containsKey(block.getLocation())){
                // While the container is open, the helmet shows the open-animation model; the drop
                // is given the entry's closed model data instead.
                if(inventorySave.get(block.getLocation()).getViewers().toArray().length != 0 && matchesMenu(furnitureDrop, 2)) {
                    ItemMeta meta = armor.getEquipment().getHelmet().getItemMeta();
                    meta.setCustomModelData(main.menu.get(menuIndex).data);
                    furnitureDrop.setItemMeta(meta);
                }
                // Viewers are dropped from viewerLocations before closeInventory so MenuClose skips them
                // and writes no snapshot for a block being removed.
                // Closing takes a viewer off the list, so they are walked from the last.
                for(int i = inventorySave.get(block.getLocation()).getViewers().toArray().length - 1; i >= 0; i-- ){
                    viewerLocations.remove(((HumanEntity) inventorySave.get(block.getLocation()).getViewers().toArray()[i]).getName());
                    ((HumanEntity) inventorySave.get(block.getLocation()).getViewers().toArray()[i]).closeInventory();
                }

                // The contents drop here, once.
                for(int i = 0; i < inventorySave.get(block.getLocation()).getContents().length; i++ ){
                    if(inventorySave.get(block.getLocation()).getContents()[i] != null){
                        ItemStack drop = inventorySave.get(block.getLocation()).getContents()[i];
                        block.getWorld().dropItemNaturally(block.getLocation(), drop);
                    }
                }
                // Removing the snapshot keeps onDisable from saving contents that were just
                // dropped.
                main.chests.remove(block.getLocation());
            }

            // спавн итемстека
            block.getWorld().dropItemNaturally(block.getLocation(), furnitureDrop);
            // Removing the stand, the live inventory and the barrier undoes everything OnBuild and
            // openContainer created.
            armor.remove();
            inventorySave.remove(block.getLocation());
            block.setType(Material.AIR);
            // Also clears a snapshot whose location has no live inventory, such as one loaded at
            // startup and not opened since.
            main.chests.remove(block.getLocation());
        }
    }

    private void UseBlock(Block block, Player pl){
        // Sneaking players skip this step; placement in OnBuild still runs for them.
        if(block.getType() == Material.BARRIER && !pl.isSneaking()) {
            Location clicked = block.getLocation();
            clicked.setX(clicked.getX() + 0.5);
            clicked.setY(clicked.getY() + 0.5);
            clicked.setZ(clicked.getZ() + 0.5);
            Collection<Entity> nearbyEntites = block.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
            if (!nearbyEntites.isEmpty()) {
                // поиск арупр стэнда и открытие
                ArmorStand armor = (ArmorStand) nearbyEntites.toArray()[0];
                // Mode 0 matches the closed model, and mode 2 matches it while another player has
                // the container open and the helmet shows the animation model; the || stops at the
                // first success.
                ItemStack helmet = new ItemStack(armor.getEquipment().getHelmet());
                if (matchesMenu(helmet, 0) || matchesMenu(helmet, 2)) {
                    clicked.getWorld().playSound(clicked, Sound.valueOf(main.menu.get(menuIndex).openSoundName), main.menu.get(menuIndex).openVolume, main.menu.get(menuIndex).openPitch);
                    switch (main.menu.get(menuIndex).type) {
                        case "workbench":
                            // A null location with force set to true opens a crafting view that is
                            // not tied to any crafting table block.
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
                            // A player is seated only if the stand carries no passenger.
                            if(armor.getPassengers().toArray().length == 0){
                                armor.addPassenger(pl);
                            }
                            break;
                    }
                }
            }
        }
    }

    private void openContainer(Block block, ArmorStand armor, Player pl, String type){
        // Only the first open at a location creates the inventory; later opens reuse it and keep
        // its contents.
        if (!inventorySave.containsKey(block.getLocation())) {
            if(type.equals("chest")){
                // Bukkit requires a chest size that is a multiple of 9 up to 54, and throws
                // otherwise.
                inventorySave.put(block.getLocation(), Bukkit.createInventory(null, main.menu.get(menuIndex).size, main.menu.get(menuIndex).name));
            } else if(type.equals("dispenser")){
                inventorySave.put(block.getLocation(), Bukkit.createInventory(null, InventoryType.DISPENSER, main.menu.get(menuIndex).name));
            } else {
                // Any type other than chest or dispenser gets a hopper view; from UseBlock only
                // "hopper" reaches here.
                inventorySave.put(block.getLocation(), Bukkit.createInventory(null, InventoryType.HOPPER, main.menu.get(menuIndex).name));
            }
            // A new inventory is filled from the snapshot saved by Main or left by an earlier
            // close.
            if(main.chests.containsKey(block.getLocation())){
                inventorySave.get(block.getLocation()).setContents(main.chests.get(block.getLocation()));
            }
        }
        //крутящий сундук
        if(main.menu.get(menuIndex).animationOpen){
            // While open, the helmet is swapped to the animationData model; MenuClose puts the
            // closed model back after the last viewer leaves.
            ItemStack drop = new ItemStack(Material.valueOf(main.menu.get(menuIndex).id), 1);
            ItemMeta meta = drop.getItemMeta();
            meta.setCustomModelData(main.menu.get(menuIndex).animationData);
            drop.setItemMeta(meta);
            armor.getEquipment().setHelmet(drop);
        }

        pl.openInventory(inventorySave.get(block.getLocation()));
        // Recording the location lets the inventory events and MenuClose find this view.
        viewerLocations.put(pl.getName(), block.getLocation());
    }

    private void OnBuild(Player pl, BlockFace face, Block clickedBlock){
        // Mode 1 lets entries of type "none" be placed, even though UseBlock will not open them.
        if(matchesMenu(pl.getInventory().getItemInMainHand(), 1)) {
            Location clicked = clickedBlock.getLocation();
            // Example: clicking the east face of block (10, 64, -3) gives x 11.5, z -2.5 and yaw
            // 90, and y becomes 64.5 for the free-space check.
            clicked.setX(clicked.getX() + 0.5);
            clicked.setZ(clicked.getZ() + 0.5);
            int yaw = 0;

            // вычисление сторона установки
            if(face.equals(BlockFace.EAST)){
                clicked.setX(clicked.getX()+1);
                yaw = 90;
            } else if(face.equals(BlockFace.WEST)){
                clicked.setX(clicked.getX()-1);
                yaw = 270;
            } else if(face.equals(BlockFace.UP)) {
                clicked.setY(clicked.getY()+1);
            } else if(face.equals(BlockFace.DOWN)){
                clicked.setY(clicked.getY()-1);
            } else if(face.equals(BlockFace.NORTH)){
                clicked.setZ(clicked.getZ()-1);
            } else if(face.equals(BlockFace.SOUTH)){
                clicked.setZ(clicked.getZ()+1);
                yaw = 180;
            }
            clicked.setY(clicked.getY() + 0.5);
            // The target cell must hold no entities, and Towny must allow building a barrier
            // there.
            if(clickedBlock.getWorld().getNearbyEntities(clicked, 0.5, 0.4, 0.5).isEmpty()
                    && PlayerCacheUtil.getCachePermission(pl, clicked, Material.BARRIER, TownyPermission.ActionType.BUILD)) {
                // установка арупр стэнда
                clicked.setY(clicked.getY() - 0.5);
                // The stand is spawned on the floor of the target cell, at its horizontal centre.
                ArmorStand armor = clickedBlock.getWorld().spawn(clicked, ArmorStand.class);
                armor.setGravity(false);
                armor.setCollidable(false);
                armor.setCanPickupItems(false);
                armor.setSmall(true);
                // The barrier gives the furniture a solid block that players can click and break.
                clicked.getBlock().setType(Material.BARRIER);
                armor.setInvisible(true);
                // Copied with amount 1 so the stand wears a single item while the held stack is
                // reduced by one.
                ItemStack helmet = new ItemStack(pl.getInventory().getItemInMainHand());
                helmet.setAmount(1);
                armor.getEquipment().setHelmet(helmet);
                // NORTH, UP and DOWN keep yaw 0, so the model faces the default direction.
                armor.setHeadPose(armor.getHeadPose().setY(Math.toRadians(yaw)));
                pl.getInventory().getItemInMainHand().setAmount(pl.getInventory().getItemInMainHand().getAmount() - 1);
                // Keeps the right click that just placed the furniture from also counting as a
                // use.
                selectState = 2;
            }
        }
    }

    void commandExecutor(Player pl, Block bl){
        if (bl.getType() == Material.BARRIER) {
            Location clicked = bl.getLocation();
            clicked.setX(clicked.getX() + 0.5);
            clicked.setY(clicked.getY() + 0.5);
            clicked.setZ(clicked.getZ() + 0.5);
            // The same search as the other handlers, around the block centre.
            if(bl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05).size() != 0) {
                Collection<Entity> nearbyEntites = bl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
                ArmorStand armor = (ArmorStand) nearbyEntites.toArray()[0];
                // Mode 1 also accepts entries of type "none", so they can still run commands.
                if(matchesMenu(armor.getEquipment().getHelmet(), 1) || matchesMenu(armor.getEquipment().getHelmet(), 2)) {
                    if (main.menu.get(menuIndex).isOnRightClickCommand) {
                        for (String command: main.menu.get(menuIndex).commands) {
                            // Lines without a [console] or [player] prefix are skipped. The prefix
                            // is removed and %player% is replaced by the clicker's name, so
                            // "[console]heal %player%" runs "heal" followed by that name as the
                            // console.
                            if(command.startsWith("[console]")){
                                String full = command.replace("[console]","");
                                full = full.replace("%player%",pl.getName());
                                Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), full);
                                continue;
                            }
                            if(command.startsWith("[player]")){
                                String full = command.replace("[player]","");
                                full = full.replace("%player%",pl.getName());
                                // [player] lines run with the clicking player's own permissions.
                                Bukkit.getServer().dispatchCommand(pl, full);
                            }
                        }
                    }
                }
            }
        }
    }
}
