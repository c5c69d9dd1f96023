package jaltalix;

import org.joml.Quaternionf;

/**
 * A mutable rotation quaternion (x, y, z, w) for model previews and bone poses. Angles are in
 * degrees.
 */
public final class FacingRotation {
    public float x;
    public float y;
    public float z;
    public float w;

    private FacingRotation(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public static FacingRotation identity() {
        // Returns a fresh object each call, because instances are mutable.
        return new FacingRotation(0.0f, 0.0f, 0.0f, 1.0f);
    }

    /**
     * Yaw about Y, then pitch about X, then roll about Z, as the game orders its camera angles.
     */
    public static FacingRotation fromEuler(float pitch, float yaw, float roll) {
        // Arguments are in degrees. rotationYXZ takes radians in yaw, pitch, roll order.
        return of(new Quaternionf().rotationYXZ((float) Math.toRadians(yaw), (float) Math.toRadians(pitch), (float) Math.toRadians(roll)));
    }

    public static FacingRotation fromAxisAngle(float ax, float ay, float az, float angleDeg) {
        return of(new Quaternionf().fromAxisAngleDeg(ax, ay, az, angleDeg));
    }

    /**
     * Sets this to this * other, so other turns in this rotation's local frame.
     */
    public FacingRotation multiply(FacingRotation other) {
        // Both operands are read before any field is written, so q.multiply(q) squares q.
        Quaternionf product = new Quaternionf(x, y, z, w).mul(other.x, other.y, other.z, other.w);
        x = product.x;
        y = product.y;
        z = product.z;
        w = product.w;
        return this;
    }

    private static FacingRotation of(Quaternionf q) {
        return new FacingRotation(q.x, q.y, q.z, q.w);
    }
}
