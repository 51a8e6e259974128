// Stand-in for a Minecraft world: block types by coordinates (AIR where none is set), its
// entities with their bounding boxes, and the drops and sounds it was given.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final Map<String, Material> blocks = new HashMap<String, Material>();
    private final List<Entity> entities = new ArrayList<Entity>();
    public final List<ItemStack> drops = new ArrayList<ItemStack>();
    public final List<Sound> sounds = new ArrayList<Sound>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Block getBlockAt(int x, int y, int z) {
        return new Block(this, x, y, z);
    }

    public Material getType(int x, int y, int z) {
        return blocks.getOrDefault(x + "," + y + "," + z, Material.AIR);
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(x + "," + y + "," + z, type);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    /** Entities, in spawn order, whose box (rising from the feet) meets centre +- d. */
    public List<Entity> getNearbyEntities(Location centre, double dx, double dy, double dz) {
        List<Entity> found = new ArrayList<Entity>();
        for (Entity entity : entities) {
            Location feet = entity.getLocation();
            double half = entity.getWidth() / 2;
            if (feet.getX() - half < centre.getX() + dx && feet.getX() + half > centre.getX() - dx
                    && feet.getY() < centre.getY() + dy && feet.getY() + entity.getHeight() > centre.getY() - dy
                    && feet.getZ() - half < centre.getZ() + dz && feet.getZ() + half > centre.getZ() - dz) {
                found.add(entity);
            }
        }
        return found;
    }

    public <T extends Entity> T spawn(Location location, Class<T> type) {
        // Whatever class is asked for, an ArmorStand is made, and the cast throws for a type it
        // does not fit, unlike Bukkit, which spawns the class given.
        T entity = type.cast(new ArmorStand(location.clone()));
        entities.add(entity);
        return entity;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        // No item entity is spawned and nothing is returned, unlike Bukkit, which drops an item
        // entity near the location and returns it.
        drops.add(item);
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }
}
