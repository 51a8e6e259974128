// Stand-in for Bukkit's ItemMeta: custom model data only. As on the server, reading model data
// that was never set throws, so callers ask hasCustomModelData first.
package org.bukkit.inventory.meta;

public class ItemMeta {
    private Integer customModelData;

    public boolean hasCustomModelData() {
        return customModelData != null;
    }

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
