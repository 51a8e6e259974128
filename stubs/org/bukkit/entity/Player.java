// Stand-in for Bukkit's Player, with the clicks and inventory edits a client would send; each
// fires its events as the server does.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;

public class Player extends HumanEntity implements CommandSender {
    private boolean sneaking;
    private boolean op;
    private String resourcePack;

    public Player(String name, Location location) {
        super(name, location);
    }

    public boolean isSneaking() {
        return sneaking;
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public void setResourcePack(String link) {
        resourcePack = link;
    }

    /** Host side: the link last sent to this player, or null. */
    public String getResourcePack() {
        return resourcePack;
    }

    /** A right click on a block face fires the interact event for the main hand, then the off hand. */
    public void rightClick(Block block, BlockFace face) {
        PluginManager plugins = Bukkit.getServer().getPluginManager();
        plugins.callEvent(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.HAND, block, face));
        plugins.callEvent(new PlayerInteractEvent(this, Action.RIGHT_CLICK_BLOCK, EquipmentSlot.OFF_HAND, block, face));
    }

    public void leftClick(Block block, BlockFace face) {
        Bukkit.getServer().getPluginManager().callEvent(new PlayerInteractEvent(this, Action.LEFT_CLICK_BLOCK, EquipmentSlot.HAND, block, face));
    }

    /** Puts an item into the first empty slot of the open inventory: the event fires, then the change. */
    public void putItem(ItemStack item) {
        Bukkit.getServer().getPluginManager().callEvent(new InventoryClickEvent(this, getOpenInventory()));
        // No cancel is checked, so the item is always placed; in Bukkit a cancelled click leaves
        // the slot unchanged.
        ItemStack[] contents = getOpenInventory().getContents();
        int slot = 0;
        while (contents[slot] != null) {
            slot++;
        }
        getOpenInventory().setItem(slot, item);
    }
}
