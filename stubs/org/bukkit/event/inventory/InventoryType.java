// Stand-in for Bukkit's InventoryType, with each type's default size.
package org.bukkit.event.inventory;

public enum InventoryType {
    CHEST(27), DISPENSER(9), HOPPER(5), WORKBENCH(10);

    private final int defaultSize;

    InventoryType(int defaultSize) {
        this.defaultSize = defaultSize;
    }

    public int getDefaultSize() {
        return defaultSize;
    }
}
