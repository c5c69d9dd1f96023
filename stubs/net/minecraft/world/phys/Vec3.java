// Stand-in for Minecraft's Vec3: an immutable double vector.
package net.minecraft.world.phys;

import net.minecraft.util.Mth;

/**
 * No equals or hashCode here, so two vectors with the same coordinates compare by identity, unlike
 * Minecraft's Vec3, which compares the coordinates.
 */
public class Vec3 {
    public static final Vec3 ZERO = new Vec3(0.0, 0.0, 0.0);

    public final double x;
    public final double y;
    public final double z;

    public Vec3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The unit vector for a pitch and yaw in degrees (yaw 0 points to +Z, pitch 90 down).
     */
    public static Vec3 directionFromRotation(float xRot, float yRot) {
        float cosYaw = Mth.cos(-yRot * Mth.DEG_TO_RAD - (float) Math.PI);
        float sinYaw = Mth.sin(-yRot * Mth.DEG_TO_RAD - (float) Math.PI);
        float cosPitch = -Mth.cos(-xRot * Mth.DEG_TO_RAD);
        float sinPitch = Mth.sin(-xRot * Mth.DEG_TO_RAD);
        return new Vec3(sinYaw * cosPitch, sinPitch, cosYaw * cosPitch);
    }

    public Vec3 add(Vec3 other) {
        return add(other.x, other.y, other.z);
    }

    public Vec3 add(double dx, double dy, double dz) {
        return new Vec3(x + dx, y + dy, z + dz);
    }

    public Vec3 subtract(Vec3 other) {
        return new Vec3(x - other.x, y - other.y, z - other.z);
    }

    public Vec3 scale(double factor) {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    public double dot(Vec3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    /**
     * The vector with y set to 0.
     */
    public Vec3 horizontal() {
        return new Vec3(x, 0.0, z);
    }

    public double horizontalDistanceSqr() {
        return x * x + z * z;
    }

    public double lengthSqr() {
        return x * x + y * y + z * z;
    }

    public double length() {
        return Math.sqrt(lengthSqr());
    }

    /**
     * ZERO for vectors shorter than 1e-5.
     */
    public Vec3 normalize() {
        double length = length();
        return length < 1.0E-5 ? ZERO : new Vec3(x / length, y / length, z / length);
    }

    public double distanceToSqr(Vec3 other) {
        return subtract(other).lengthSqr();
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
