// Stand-in for Bukkit's InventoryClickEvent: a click in an open inventory, fired before the change.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryInteractEvent {
    public InventoryClickEvent(HumanEntity whoClicked, Inventory inventory) {
        super(whoClicked, inventory);
    }
}
