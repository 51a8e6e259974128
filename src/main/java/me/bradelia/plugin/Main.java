/*
 * Bukkit plugin entry point that loads the furniture menu entries and saved container contents
 * from the config, then registers one interaction listener chosen by which protection plugin is
 * installed. The menu list and the chests snapshot map are public so the listener can read and
 * update them while the server runs. On shutdown, the config's saved section is rebuilt from
 * chests, leaving out locations whose contents are all empty.
 */
package me.bradelia.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

public final class Main extends JavaPlugin {
    /**
     * Matching walks this list in config order, and listeners refer to entries by their index.
     */
    public ArrayList<Chest> menu = new ArrayList<Chest>();
    /**
     * Block location to the last known contents of a furniture container; this is what gets
     * written to and read from the "saved" section.
     */
    public Map<Location, ItemStack[]> chests = new HashMap<Location, ItemStack[]>();
    public String resourcePackLink;
    /**
     * Kept as text; both this class and the listener compare it to "true".
     */
    public String resourcePackEnabled;

    @Override
    public void onEnable(){
        getConfig().options().copyDefaults(true);
        resourcePackEnabled = getConfig().get("resourcePack.enabled").toString();
        if(resourcePackEnabled.equals("true")) {
            resourcePackLink = getConfig().get("resourcePack.link").toString();
        }
        // Each key under options becomes one menu entry, in the order the section lists them.
        getConfig().getConfigurationSection("options").getKeys(false).forEach(key -> {
                Bukkit.getConsoleSender().sendMessage("LOADING chest with id:" + key);
                Chest chest = new Chest(getConfig().get("options." + key +".id").toString(),
                        Integer.parseInt(getConfig().get("options." + key +".data").toString()),
                        Integer.parseInt(getConfig().get("options." + key +".size").toString()),
                        Integer.parseInt(getConfig().get("options." + key +".openSound.volume").toString()),
                        Integer.parseInt(getConfig().get("options." + key +".openSound.pitch").toString()),
                        Integer.parseInt(getConfig().get("options." + key +".closeSound.volume").toString()),
                        Integer.parseInt(getConfig().get("options." + key +".closeSound.pitch").toString()),
                        Integer.parseInt(getConfig().get("options." + key +".animationData").toString()),
                        getConfig().get("options." + key +".type").toString(),
                        getConfig().get("options." + key +".name").toString(),

                        getConfig().get("options." + key +".openSound.name").toString(),
                        getConfig().get("options." + key +".closeSound.name").toString(),
                        Boolean.parseBoolean(getConfig().get("options." + key +".isOnRightClickCommand").toString()),
                        Boolean.parseBoolean(getConfig().get("options." + key +".animationOpen").toString()));


                // Commands are read only when the flag is set, one per key under
                // onRightClickCommand; null values are skipped.
                if(chest.isOnRightClickCommand){
                    getConfig().getConfigurationSection("options." + key + ".onRightClickCommand").getKeys(false).forEach(commandKey -> {
                        if(getConfig().get("options." + key +".onRightClickCommand." + commandKey) != null){
                            chest.addCommandLine(getConfig().get("options." + key +".onRightClickCommand." + commandKey).toString());
                        }
                    });
                }
                chest.print();
                menu.add(chest);
        });


        // Each saved key has the form x,y,z,world, e.g. "10,64,-3,world" becomes block (10, 64,
        // -3) in the world named "world".
        getConfig().getConfigurationSection("saved").getKeys(false).forEach(key -> {
            // Bukkit's config deserializes the stored list back into ItemStacks.
            ItemStack[] items = ((List<?>) getConfig().get("saved." + key)).toArray(new ItemStack[0]);
            String[] parts = key.split(",");
            // Whole coordinates and no rotation make this equal to the Block.getLocation() keys
            // the listener uses.
            Location location = new Location(Bukkit.getServer().getWorld(parts[3]), Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
           chests.put(location, items);
        });

        // Only one listener is registered, and Towny is preferred over WorldGuard when both are
        // present.
        if(Bukkit.getServer().getPluginManager().getPlugin("Towny") != null){
            Bukkit.getServer().getPluginManager().registerEvents(new EventsTowny(this), this);
            Bukkit.getConsoleSender().sendMessage("[ChestsPlus] TOWNY found!");
        } else if(Bukkit.getServer().getPluginManager().getPlugin("WorldGuard") != null){
            Bukkit.getServer().getPluginManager().registerEvents(new Events(this), this);
            Bukkit.getConsoleSender().sendMessage("[ChestsPlus] WORLDGUARD found!");
        } else {
            Bukkit.getServer().getPluginManager().registerEvents(new EventsClear(this), this);
        }




        saveConfig();
    }

    /**
     * Kept as a field because the lambda in onDisable cannot update a local counter.
     */
    int removeCount = 0;

    @Override
    public void onDisable(){
        // Rereads the file and clears the saved section so only the current contents are written.
        reloadConfig();
        getConfig().set("saved", null);
        // Чистим от пустых
        Location[] remover = new Location[chests.size()];
        Bukkit.getConsoleSender().sendMessage("[ChestsPlus] SAVING!");
        // Empty entries are collected first because removing from the map inside forEach would
        // throw ConcurrentModificationException.
        chests.forEach((key, items) -> {
            boolean hasItems = false;
            for (int j = 0; j < items.length; j++) {
                if (items[j] != null) {
                    hasItems = true;
                    break;
                }
            }
            if (!hasItems) {
                remover[removeCount] = key;
                removeCount++;
            }
        });
        // Slots are filled from index 0, so the first null marks the end of the collected keys.
        for (int i = 0; i < remover.length; i++) {
            if (remover[i] != null) {
                chests.remove(remover[i]);
            } else {
                break;
            }
        }
        // Сохраняем непустые
        for (Map.Entry<Location, ItemStack[]> entry : chests.entrySet()) {
            boolean hasItems = false;
            for (ItemStack stack : entry.getValue()) {
                if (stack != null) {
                    hasItems = true;
                }
            }
            if (hasItems) {
                // The key uses the same x,y,z,world format that onEnable parses.
                getConfig().set("saved." + entry.getKey().getBlockX() + "," + entry.getKey().getBlockY() + "," + entry.getKey().getBlockZ() + "," + entry.getKey().getWorld().getName(), entry.getValue());
            }
        }
        saveConfig();
    }
}
