/*
 * Places, uses, breaks and syncs furniture, where each piece is an invisible small armor stand
 * wearing the item as its helmet inside a barrier block, found again by searching a thin box at
 * the barrier's centre. Right-clicks flow through BlockSelect into OnBuild, UseBlock and
 * commandExecutor, each choosing a menu entry with matchesMenu and then reading it through the
 * shared menuIndex. Container contents are kept in step across three maps: the live Inventory per
 * block in inventorySave, an ItemStack array per block in main.chests, and viewerLocations, which
 * links each open view back to its block. Clicks, closes and breaking write those contents back to
 * main.chests or drop them.
 */
package me.bradelia.plugin;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldguard.LocalPlayer;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.bukkit.WorldGuardPlugin;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.flags.Flags;
import com.sk89q.worldguard.protection.flags.StateFlag;
import com.sk89q.worldguard.protection.regions.RegionContainer;
import com.sk89q.worldguard.protection.regions.RegionQuery;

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

public class Events implements Listener {
	private final Main main;
	public Events(Main main) {
		this.main = main;
	}
	/**
	 * Keyed by player name; an entry exists only while that player has a furniture container open,
	 * and handlers ignore players without one.
	 */
	private Map<String, Location> viewerLocations = new HashMap<String, Location>();
	/**
	 * Created on a block's first open and kept until it is broken, so every viewer of a block
	 * shares one Inventory object.
	 */
	private Map<Location, Inventory> inventorySave = new HashMap<Location, Inventory>();
	/**
	 * Normally 1; OnBuild sets 2 so the next interact event skips right-click handling once and
	 * resets it to 1.
	 */
	int skipInteract = 1;
	/**
	 * Shared across all players; set by matchesMenu and read right after, so the call order matters.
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
	 * Stores the clicker's current contents under their block in main.chests, then reopens every
	 * other viewer through chestOpener, which reloads the shared inventory from that array; the
	 * clicker's own view stays open.
	 */
	public void onInventoryUniversal(InventoryInteractEvent event) {
		if(viewerLocations.containsKey(event.getWhoClicked().getName())) {
			Object[] arr = event.getViewers().toArray();
			main.chests.put(viewerLocations.get(event.getWhoClicked().getName()), event.getInventory().getContents());
			for(int i = 0;i < arr.length;i++){
				// Compared by name because viewerLocations is keyed by name.
				if(!((HumanEntity) arr[i]).getName().equals(event.getWhoClicked().getName())) {
					chestOpener(Bukkit.getPlayer(((HumanEntity) arr[i])
							.getName()), viewerLocations.get(((HumanEntity) arr[i])
							.getName()), event.getInventory());
				}
			}
		}
	}
	
	/**
	 * For a mapped player: if they are the last viewer the helmet goes back from the open model to
	 * the entry's base model, then contents are written to the shared inventory and main.chests,
	 * the close sound plays at the block location and the mapping is dropped.
	 */
	@EventHandler
	void MenuClose(InventoryCloseEvent event) {
		if(viewerLocations.containsKey(event.getPlayer().getName())) {
			HumanEntity pl = event.getPlayer();
			// The closing player is still counted among viewers here, so 1 means nobody else is
			// looking.
			if(event.getViewers().toArray().length == 1) {
				Location clicked = viewerLocations.get(event.getPlayer().getName()).clone();
				clicked.setX(clicked.getX() + 0.5);
				clicked.setY(clicked.getY() + 0.5);
				clicked.setZ(clicked.getZ() + 0.5);
				// The stand sits on the block floor at its x/z centre; this box, 0.1 wide and 0.2
				// tall around the block centre, meets it.
				Collection<Entity> nearbyEntites = pl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
				ArmorStand armor = (ArmorStand) nearbyEntites.toArray()[0];
				// Mode 2 also accepts the animation model, so the open-state helmet resolves to
				// its entry and menuIndex points there.
				matchesMenu(armor.getEquipment().getHelmet(), 2);
				ItemStack drop = new ItemStack(Material.valueOf(main.menu.get(menuIndex).id), 1);
				ItemMeta meta = drop.getItemMeta();
				meta.setCustomModelData(main.menu.get(menuIndex).data);
				drop.setItemMeta(meta);
				armor.getEquipment().setHelmet(drop);
			}
			if(inventorySave.containsKey(viewerLocations.get(event.getPlayer().getName()))) {
				inventorySave.get(viewerLocations.get(event.getPlayer().getName())).setContents(event.getInventory().getContents());
			}
			// When the branch above did not run, menuIndex holds whatever the latest matchesMenu
			// call left.
			pl.getWorld().playSound(viewerLocations.get(event.getPlayer().getName()), Sound.valueOf(main.menu.get(menuIndex).closeSoundName), main.menu.get(menuIndex).closeVolume, main.menu.get(menuIndex).closePitch);
			main.chests.put(viewerLocations.get(event.getPlayer().getName()), event.getInventory().getContents());
			viewerLocations.remove(pl.getName());
		}
	}
	
	@EventHandler
	void BlockSelect(PlayerInteractEvent event) {
		Player pl = event.getPlayer();
		if(skipInteract == 1) {
			// Only main-hand right-clicks on a block by players not riding anything, so the
			// off-hand copy of the event and players seated on a chair are ignored.
			if(event.getAction() == Action.RIGHT_CLICK_BLOCK && pl.isInsideVehicle() == false && event.getHand().equals(EquipmentSlot.HAND)) {
				if(worldGuardCheck(pl, event.getClickedBlock().getLocation(), Flags.BUILD) == true) {
					// OnBuild may place a piece next to the clicked block; UseBlock and
					// commandExecutor then act on the clicked block itself, each re-running
					// matchesMenu before reading menuIndex.
					OnBuild(pl, event.getBlockFace(), event.getClickedBlock());
					UseBlock(event.getClickedBlock(), pl);
					commandExecutor(pl, event.getClickedBlock());
				}
			}
		}else {
			skipInteract = 1;
		}
		// Left-click breaking is checked on every event, whatever skipInteract holds.
		if(event.getAction() == Action.LEFT_CLICK_BLOCK && event.getClickedBlock().getType() == Material.BARRIER) {
			if(worldGuardCheck(pl, event.getClickedBlock().getLocation(), Flags.BUILD) == true) {
				BreakBlock(event.getClickedBlock(), pl);
			}
		}
	}
	
	/**
	 * Reloads the shared inventory from main.chests, then closes and reopens it so the player's
	 * view shows the saved contents; the close runs MenuClose, which saves and unmaps this viewer.
	 */
	void chestOpener(Player pl, Location loc, Inventory chest) {
		if(main.chests.containsKey(loc)) {
			inventorySave.get(loc).setContents(main.chests.get(loc));
		}
		pl.closeInventory();
		pl.openInventory(chest);
		// Closing dropped the mapping, so it is recorded again for this viewer.
		viewerLocations.put(pl.getName(), loc);
	}
	
	/**
	 * Walks entries in order and stops at the first whose material and base model data equal the
	 * item's, selecting it when mode is 1 or its type is not "none", else returning false without
	 * trying later entries. Only mode 2 also accepts an entry whose animationData matches while
	 * animationOpen is set. Items without custom model data never match. Example: an item carrying
	 * one entry's animationData fails mode 0 but selects that entry in mode 2.
	 */
	private boolean matchesMenu(ItemStack item, int mode) {
		for(int i = 0;i < main.menu.size();i++) {
			if(item.hasItemMeta() && item.getItemMeta().hasCustomModelData()) {
				if(item.getType().equals(Material.valueOf(main.menu.get(i).id)) && item.getItemMeta().getCustomModelData() == main.menu.get(i).data) {
					matchIndex = i;
					if(mode == 1 || main.menu.get(i).type.equals("none") == false) {
						menuIndex = i;
						return true;
					}
					return false;
				}
				else if(mode == 2 && main.menu.get(i).animationOpen == true && item.getType().equals(Material.valueOf(main.menu.get(i).id)) && item.getItemMeta().getCustomModelData() == main.menu.get(i).animationData) {
					menuIndex = i;
					return true; 
				}
			}
		}
		return false;
	}
	
	@EventHandler
	public void onJoin(PlayerJoinEvent event) {
		// The setting is compared as the text "true"; the pack is sent 600 ticks after joining,
		// about 30 seconds at 20 ticks per second.
		if(main.resourcePackEnabled.equals("true")) {
			final Player player = event.getPlayer();
			Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(main, new Runnable () {
				public void run() { 
					player.setResourcePack(main.resourcePackLink);
				}
			}, 600);
		}
	}
	
	private boolean worldGuardCheck(Player pl, Location loc, StateFlag state) {
		RegionContainer container = WorldGuard.getInstance().getPlatform().getRegionContainer();
	    RegionQuery query = container.createQuery();
	    
	    ApplicableRegionSet set = query.getApplicableRegions(BukkitAdapter.adapt(loc));
    	LocalPlayer localPlayer = WorldGuardPlugin.inst().wrapPlayer(pl);
	    // Denies only when the flag test, ownership of every applicable region and operator status
	    // all fail; any one passing allows.
	    if(set.testState(localPlayer, state) == false && set.isOwnerOfAll(localPlayer) == false && pl.isOp() == false) {
	    	return(false);	
	    }else {
	    	return(true);
	    }
	}
	
	/**
	 * Removes a piece: the stand at the block centre is found, skipping the breaking player if
	 * listed first, its helmet and any container contents are dropped, and the barrier, stand and
	 * stored contents are removed. With no entity found nothing happens.
	 */
	private void BreakBlock(Block block, Player pl) {
		Location clicked = block.getLocation();
		clicked.setX(clicked.getX() + 0.5);
		clicked.setY(clicked.getY() + 0.5);
		clicked.setZ(clicked.getZ() + 0.5);
		Collection<Entity> nearbyEntites = block.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
		if(!nearbyEntites.isEmpty()){
			ArmorStand armor;
			if(nearbyEntites.toArray()[0] != pl) {
				armor = (ArmorStand) nearbyEntites.toArray()[0];
			}else {
				armor = (ArmorStand) nearbyEntites.toArray()[1];
			}
			ItemStack furnitureDrop = new ItemStack(armor.getEquipment().getHelmet());
			if(inventorySave.containsKey(block.getLocation())){
				// While someone still views it the helmet shows the open model, so the drop gets
				// the base model data of the entry mode 2 resolves to.
				if(inventorySave.get(block.getLocation()).getViewers().toArray().length != 0 && matchesMenu(furnitureDrop, 2) == true) {
					ItemMeta meta = armor.getEquipment().getHelmet().getItemMeta();
					meta.setCustomModelData(main.menu.get(menuIndex).data);
					furnitureDrop.setItemMeta(meta);
				}
				// Viewers are unmapped before closing so MenuClose does nothing for them and does
				// not write back.
				// Closing takes a viewer off the list, so they are walked from the last.
				for(int i = inventorySave.get(block.getLocation()).getViewers().toArray().length - 1;i >= 0;i--) {
					viewerLocations.remove(((HumanEntity) (inventorySave.get(block.getLocation()).getViewers().toArray()[i])).getName());
					((HumanEntity) (inventorySave.get(block.getLocation()).getViewers().toArray()[i])).closeInventory();
				}
				// Empty slots come back as null and are skipped.
				for(int i = 0;i < inventorySave.get(block.getLocation()).getContents().length;i++) {
					if(inventorySave.get(block.getLocation()).getContents()[i] != null) {
						ItemStack drop = inventorySave.get(block.getLocation()).getContents()[i];
						block.getWorld().dropItemNaturally(block.getLocation(), drop);
					}
				}
				main.chests.remove(block.getLocation());
			}
			block.getWorld().dropItemNaturally(block.getLocation(), furnitureDrop);
			armor.remove();
			inventorySave.remove(block.getLocation());
			block.setType(Material.AIR);	
			main.chests.remove(block.getLocation());
		}
	}
	
	private void UseBlock(Block block, Player pl) {
		// Sneaking right-clicks on a barrier are not handled here.
		if(block.getType() == Material.BARRIER && !pl.isSneaking()) {
			Location clicked = block.getLocation();
			clicked.setX(clicked.getX() + 0.5);
			clicked.setY(clicked.getY() + 0.5);
			clicked.setZ(clicked.getZ() + 0.5);
			Collection<Entity> nearbyEntites = block.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
			if(!nearbyEntites.isEmpty()) {
				ArmorStand armor = (ArmorStand) nearbyEntites.toArray()[0];
				ItemStack helmet = new ItemStack(armor.getEquipment().getHelmet());
				// Mode 0 matches base-model entries whose type is not "none"; if it fails, mode 2
				// also tries the animation model, so a piece already open for someone else can
				// still be used.
				if(matchesMenu(helmet, 0) == true || matchesMenu(helmet, 2) == true) {
					clicked.getWorld().playSound(clicked, Sound.valueOf(main.menu.get(menuIndex).openSoundName), main.menu.get(menuIndex).openVolume, main.menu.get(menuIndex).openPitch);
					// Any other type only plays the open sound.
					switch(main.menu.get(menuIndex).type){
				        case "workbench":
				        	// A null location opens the workbench at the player, and true opens it
				        	// without a crafting table there.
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
				        	// One sitter per stand; a taken chair ignores the click.
				        	if(armor.getPassengers().toArray().length == 0) {
				        		armor.addPassenger(pl);
				        	}
				        	break;
				        }
				}
			}
		}
	}
	
	/**
	 * The inventory for a block is created once and reused by every later open and viewer, filled
	 * from main.chests only at creation. The chest size comes from the entry and must be a
	 * multiple of 9; "dispenser" gives 9 slots and any other type a hopper's 5.
	 */
	private void openContainer(Block block, ArmorStand armor, Player pl, String type) {
		if(!inventorySave.containsKey(block.getLocation())){
			if(type.equals("chest")) {
				inventorySave.put(block.getLocation(), Bukkit.createInventory(null, main.menu.get(menuIndex).size, main.menu.get(menuIndex).name));
			}else if(type.equals("dispenser")) {
				inventorySave.put(block.getLocation(), Bukkit.createInventory(null, InventoryType.DISPENSER, main.menu.get(menuIndex).name));
			}else {
				inventorySave.put(block.getLocation(), Bukkit.createInventory(null, InventoryType.HOPPER, main.menu.get(menuIndex).name));
			}
			if(main.chests.containsKey(block.getLocation())) {
				inventorySave.get(block.getLocation()).setContents(main.chests.get(block.getLocation()));
			}
		}
		// Swaps in the open model; MenuClose swaps it back when the last viewer leaves.
		if(main.menu.get(menuIndex).animationOpen) {
			ItemStack drop = new ItemStack(Material.valueOf(main.menu.get(menuIndex).id), 1);
			ItemMeta meta = drop.getItemMeta();
			meta.setCustomModelData(main.menu.get(menuIndex).animationData);
			drop.setItemMeta(meta);
			armor.getEquipment().setHelmet(drop);
		}
		pl.openInventory(inventorySave.get(block.getLocation()));
		// Links later clicks, drags and the close back to this block.
		viewerLocations.put(pl.getName(), block.getLocation());
	}
	
	/**
	 * Places a piece against the clicked face when the held item matches any entry, type "none"
	 * included. The target is the neighbouring block's x/z centre, with yaw 90 east, 270 west, 180
	 * south and 0 otherwise. Example: clicking the top of the block at 10, 64, -3 targets 10.5,
	 * 65, -2.5; the free-space check is centred at y 65.5 and the stand spawns at y 65.
	 */
	private void OnBuild(Player pl, BlockFace face, Block block) {
		if(matchesMenu(pl.getInventory().getItemInMainHand(), 1) == true){
			Location clicked = block.getLocation();
			clicked.setX(clicked.getX() + 0.5);
			clicked.setZ(clicked.getZ() + 0.5);
			int yaw = 0;
			if(face.equals(BlockFace.EAST)) {
				clicked.setX(clicked.getX() + 1.0);
				yaw = 90;
			}else if(face.equals(BlockFace.WEST)) {
				clicked.setX(clicked.getX() - 1.0);
				yaw = 270; 
			}else if(face.equals(BlockFace.UP)) {
				clicked.setY(clicked.getY() + 1.0);
			}else if(face.equals(BlockFace.DOWN)) {
				clicked.setY(clicked.getY() - 1.0);
			}else if(face.equals(BlockFace.NORTH)) {
				clicked.setZ(clicked.getZ() - 1.0);
			}else if(face.equals(BlockFace.SOUTH)) {
				clicked.setZ(clicked.getZ() + 1.0);
				yaw = 180;
			}
			clicked.setY(clicked.getY() + 0.5);
			// Half-sizes 0.5 by 0.4 cover the target block, so any entity there, a player or
			// another stand, blocks placement.
			if(block.getWorld().getNearbyEntities(clicked, 0.5, 0.4, 0.5).isEmpty()) {
				clicked.setY(clicked.getY() - 0.5);
				ArmorStand armor = block.getWorld().spawn(clicked, ArmorStand.class);
				armor.setGravity(false);
				armor.setCollidable(false);
				armor.setCanPickupItems(false);
				armor.setSmall(true);
				// The barrier is the marker the use, break and command handlers look for.
				clicked.getBlock().setType(Material.BARRIER);
				armor.setInvisible(true);
				// A one-item copy, so the stand wears the held item with its custom model data.
				ItemStack helmet = new ItemStack(pl.getInventory().getItemInMainHand());
				helmet.setAmount(1);
				armor.getEquipment().setHelmet(helmet);
				armor.setHeadPose(armor.getHeadPose().setY(Math.toRadians(yaw)));
				pl.getInventory().getItemInMainHand().setAmount(pl.getInventory().getItemInMainHand().getAmount() - 1);
				skipInteract = 2;
			}
		}
	}
	
	/**
	 * Runs an entry's command lines when its piece is right-clicked and isOnRightClickCommand is
	 * set; trying mode 1 then mode 2 lets "none" pieces and pieces showing their open model
	 * qualify.
	 */
	void commandExecutor(Player pl, Block bl) {
		if(bl.getType() == Material.BARRIER) {
			Location clicked = bl.getLocation();
			clicked.setX(clicked.getX() + 0.5);
			clicked.setY(clicked.getY() + 0.5);
			clicked.setZ(clicked.getZ() + 0.5);
			if(bl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05).size() != 0) {
				Collection<Entity>nearbyEntites = bl.getWorld().getNearbyEntities(clicked, 0.05, 0.1, 0.05);
				ArmorStand armor = (ArmorStand)nearbyEntites.toArray()[0];
				if((matchesMenu(armor.getEquipment().getHelmet(), 1) == true || matchesMenu(armor.getEquipment().getHelmet(), 2) == true) && main.menu.get(menuIndex).isOnRightClickCommand == true) {
					String line;
					for(int i = 0;i < main.menu.get(menuIndex).commands.size();i++) {
						line = main.menu.get(menuIndex).commands.get(i);
						// replace strips every occurrence of the prefix and turns each %player%
						// into the clicker's name, so "[console]heal %player%" runs heal with that
						// name as console, while [player] lines run as the player.
						if(line.startsWith("[console]")) {
							String full = line.replace("[console]", "");
							full = full.replace("%player%", pl.getName());
							Bukkit.getServer().dispatchCommand(Bukkit.getServer().getConsoleSender(), full);
						}
						else if(line.startsWith("[player]")) {
							String full = line.replace("[player]", "");
							full = full.replace("%player%", pl.getName());
							Bukkit.getServer().dispatchCommand(pl, full);
						}
					}
				}
			}
		}
	}	
}
