// Stand-in for Minecraft's Level: the blocks the host placed (every block a full cube, air
// elsewhere), rain, sky access and ray casts against those blocks.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class Level {
    private static final double CLIP_STEP = 0.01;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private float rainLevel;

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    /**
     * Stores only; Minecraft also notifies neighbours and clients.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        blocks.put(pos, state);
        return true;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    /**
     * True when no block is at or above the position.
     */
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos block = entry.getKey();
            if (block.getX() == pos.getX() && block.getZ() == pos.getZ() && block.getY() >= pos.getY()
                    && !entry.getValue().isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Walks the ray in 0.01-block steps and stops in the first non-air block; the hit face is the
     * one facing back along the ray. Without a hit, a miss at the ray's end.
     */
    public BlockHitResult clip(ClipContext context) {
        // Ignores block and fluid modes; Minecraft traces exact shapes, not 0.01 steps.
        Vec3 from = context.getFrom();
        Vec3 delta = context.getTo().subtract(from);
        Direction face = Direction.getApproximateNearest(-delta.x, -delta.y, -delta.z);
        int steps = Math.max(1, (int) Math.ceil(delta.length() / CLIP_STEP));
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.add(delta.scale((double) i / steps));
            BlockPos pos = BlockPos.containing(point);
            if (!getBlockState(pos).isAir()) {
                return new BlockHitResult(point, face, pos, false);
            }
        }
        return BlockHitResult.miss(context.getTo(), face, BlockPos.containing(context.getTo()));
    }
}
