// Stand-in for Bukkit's InventoryHolder; the plugin passes null.
package org.bukkit.inventory;

public interface InventoryHolder {
}
