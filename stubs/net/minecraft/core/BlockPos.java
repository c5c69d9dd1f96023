// Stand-in for Minecraft's BlockPos: integer block coordinates.
package net.minecraft.core;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Final and standalone here, whereas Minecraft's BlockPos extends Vec3i and has a mutable
 * subclass.
 */
public final class BlockPos {
    public static final BlockPos ZERO = new BlockPos(0, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * The block that contains the point.
     */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos(Mth.floor(x), Mth.floor(y), Mth.floor(z));
    }

    public static BlockPos containing(Vec3 point) {
        return containing(point.x, point.y, point.z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockPos below() {
        return new BlockPos(x, y - 1, z);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && x == pos.x && y == pos.y && z == pos.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
