// Stand-in for Minecraft's Direction: the six block faces, with yaw conversions for the horizontal
// ones (south = 0 degrees, west = 90, north = 180, east = 270).
package net.minecraft.core;

import net.minecraft.util.Mth;

public enum Direction {
    DOWN(-1, 0, -1, 0),
    UP(-1, 0, 1, 0),
    NORTH(2, 0, 0, -1),
    SOUTH(0, 0, 0, 1),
    WEST(1, -1, 0, 0),
    EAST(3, 1, 0, 0);

    private static final Direction[] BY_2D_DATA = {SOUTH, WEST, NORTH, EAST};

    private final int data2d;
    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int data2d, int stepX, int stepY, int stepZ) {
        this.data2d = data2d;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public static Direction fromYRot(double yRot) {
        return BY_2D_DATA[Mth.floor(yRot / 90.0 + 0.5) & 3];
    }

    /**
     * The face whose normal points most along the vector.
     */
    public static Direction getApproximateNearest(double x, double y, double z) {
        Direction nearest = NORTH;
        // A zero vector gives DOWN here; Minecraft starts above zero and keeps NORTH.
        double best = Double.NEGATIVE_INFINITY;
        for (Direction direction : values()) {
            double dot = x * direction.stepX + y * direction.stepY + z * direction.stepZ;
            if (dot > best) {
                best = dot;
                nearest = direction;
            }
        }
        return nearest;
    }

    public float toYRot() {
        return (data2d & 3) * 90;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepZ() {
        return stepZ;
    }
}
