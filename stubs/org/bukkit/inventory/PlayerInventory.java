// Stand-in for Bukkit's PlayerInventory: the main hand; a stack whose amount fell to 0 leaves it
// empty.
package org.bukkit.inventory;

import org.bukkit.Material;

public class PlayerInventory {
    private ItemStack mainHand = new ItemStack(Material.AIR, 0);

    public ItemStack getItemInMainHand() {
        if (mainHand.getAmount() <= 0) {
            mainHand = new ItemStack(Material.AIR, 0);
        }
        return mainHand;
    }

    public void setItemInMainHand(ItemStack item) {
        mainHand = item;
    }
}
