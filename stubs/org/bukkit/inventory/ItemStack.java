// Stand-in for Bukkit's ItemStack: a type, an amount and an optional meta. In a config file a
// stack is a map marked "==: ItemStack".
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public ItemStack(ItemStack stack) {
        this(stack.type, stack.amount);
        setItemMeta(stack.meta);
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    /** A copy: changes reach the stack only through setItemMeta. */
    public ItemMeta getItemMeta() {
        // Even AIR gets an empty meta here, where Bukkit's getItemMeta gives null for AIR.
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        map.put("==", "ItemStack");
        map.put("type", type.name());
        map.put("amount", amount);
        if (meta != null && meta.hasCustomModelData()) {
            map.put("custom-model-data", meta.getCustomModelData());
        }
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        // The amount key must be present here, while Bukkit leaves out an amount of 1 when
        // serializing and reads a missing one as 1.
        ItemStack stack = new ItemStack(Material.valueOf((String) map.get("type")), (Integer) map.get("amount"));
        if (map.containsKey("custom-model-data")) {
            ItemMeta meta = stack.getItemMeta();
            meta.setCustomModelData((Integer) map.get("custom-model-data"));
            stack.setItemMeta(meta);
        }
        return stack;
    }
}
