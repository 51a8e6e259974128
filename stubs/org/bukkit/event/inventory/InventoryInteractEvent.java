// Stand-in for Bukkit's InventoryInteractEvent: a player acting on an open inventory. It is the
// parent of a click and a drag and is never fired itself.
package org.bukkit.event.inventory;

import java.util.List;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

/**
 * No cancel flag, unlike Bukkit's cancellable one.
 */
public abstract class InventoryInteractEvent {
    private final HumanEntity whoClicked;
    private final Inventory inventory;

    public InventoryInteractEvent(HumanEntity whoClicked, Inventory inventory) {
        this.whoClicked = whoClicked;
        this.inventory = inventory;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public List<HumanEntity> getViewers() {
        return inventory.getViewers();
    }
}
