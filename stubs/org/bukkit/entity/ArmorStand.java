// Stand-in for Bukkit's ArmorStand: 0.5 by 1.975, or 0.25 by 0.9875 when small.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.util.EulerAngle;

public class ArmorStand extends Entity {
    private final EntityEquipment equipment = new EntityEquipment();
    private EulerAngle headPose = new EulerAngle(0, 0, 0);
    private boolean gravity = true;
    private boolean collidable = true;
    private boolean canPickupItems = true;
    private boolean small;
    private boolean invisible;

    public ArmorStand(Location location) {
        super(location);
    }

    public double getWidth() {
        return small ? 0.25 : 0.5;
    }

    public double getHeight() {
        return small ? 0.9875 : 1.975;
    }

    public EntityEquipment getEquipment() {
        return equipment;
    }

    public EulerAngle getHeadPose() {
        return headPose;
    }

    public void setHeadPose(EulerAngle headPose) {
        this.headPose = headPose;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean isCollidable() {
        return collidable;
    }

    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    public boolean getCanPickupItems() {
        return canPickupItems;
    }

    public void setCanPickupItems(boolean canPickupItems) {
        this.canPickupItems = canPickupItems;
    }

    public boolean isSmall() {
        return small;
    }

    public void setSmall(boolean small) {
        this.small = small;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public void setInvisible(boolean invisible) {
        this.invisible = invisible;
    }
}
