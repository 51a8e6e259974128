// Stand-in for Bukkit's HumanEntity: 0.6 by 1.8, a name, an inventory and the one inventory it
// has open, if any.
package org.bukkit.entity;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;

public class HumanEntity extends Entity {
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private Inventory openInventory;

    public HumanEntity(String name, Location location) {
        super(location);
        this.name = name;
    }

    public double getWidth() {
        return 0.6;
    }

    public double getHeight() {
        return 1.8;
    }

    public String getName() {
        return name;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    /** Host side: the inventory this player has open, or null. */
    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        inventory.getViewers().add(this);
    }

    /** Fires InventoryCloseEvent while this player is still a viewer, then leaves. */
    public void closeInventory() {
        if (openInventory != null) {
            Bukkit.getServer().getPluginManager().callEvent(new InventoryCloseEvent(this, openInventory));
            openInventory.getViewers().remove(this);
            openInventory = null;
        }
    }

    /**
     * Ignores both arguments and always opens; Bukkit opens nothing where force is false and no
     * workbench stands there.
     */
    public void openWorkbench(Location location, boolean force) {
        openInventory(new Inventory(InventoryType.WORKBENCH, InventoryType.WORKBENCH.getDefaultSize(), "Crafting"));
    }
}
