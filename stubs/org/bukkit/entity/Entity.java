// Stand-in for Bukkit's Entity: a place in a world, a bounding box rising from the feet, and
// passengers.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.World;

public abstract class Entity {
    private final Location location;
    private final List<Entity> passengers = new ArrayList<Entity>();
    private Entity vehicle;

    protected Entity(Location location) {
        this.location = location;
    }

    public abstract double getWidth();

    public abstract double getHeight();

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location.clone();
    }

    public void remove() {
        getWorld().removeEntity(this);
    }

    /**
     * This always succeeds here, with no check and no event, where Bukkit can refuse a passenger
     * and return false.
     */
    public boolean addPassenger(Entity passenger) {
        passengers.add(passenger);
        passenger.vehicle = this;
        return true;
    }

    public List<Entity> getPassengers() {
        return new ArrayList<Entity>(passengers);
    }

    public boolean isInsideVehicle() {
        return vehicle != null;
    }
}
