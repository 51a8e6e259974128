// Stand-in for Bukkit's ItemMeta: custom model data only.
package org.bukkit.inventory.meta;

public class ItemMeta {
    private int customModelData;

    public int getCustomModelData() {
        return customModelData;
    }

    public void setCustomModelData(int customModelData) {
        this.customModelData = customModelData;
    }

    @Override
    public ItemMeta clone() {
        ItemMeta copy = new ItemMeta();
        copy.customModelData = customModelData;
        return copy;
    }
}
