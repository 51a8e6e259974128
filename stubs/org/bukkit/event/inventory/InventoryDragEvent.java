// Stand-in for Bukkit's InventoryDragEvent: an item dragged across an open inventory, fired before the change.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryDragEvent extends InventoryInteractEvent {
    public InventoryDragEvent(HumanEntity whoClicked, Inventory inventory) {
        super(whoClicked, inventory);
    }
}
