// Stand-in for Bukkit's EulerAngle: angles in radians; setY returns a new angle.
package org.bukkit.util;

public class EulerAngle {
    private final double x;
    private final double y;
    private final double z;

    public EulerAngle(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double getY() {
        return y;
    }

    public EulerAngle setY(double y) {
        return new EulerAngle(x, y, z);
    }
}
