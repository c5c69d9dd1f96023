/*
 * Turns the local player's movement, floor block, water and rain into dust and wetness levels, and
 * publishes them to CsmRenderSurfaceRuntimeState once per tick. The last horizontal position and
 * both accumulators are static and carry over between calls, so tick must run once per client tick
 * in order, and reset clears all of them together. Dust builds on sandy, earthy or grassy floors
 * and fades on other floors. Wetness builds in water or in rain under open sky and dries
 * otherwise. It is published only while CsmRainRuntimeState reports rain enabled.
 */
package net.norterio.jaltalix.client.runtime;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Records lightweight client runtime state that affects dynamic material surfaces.
 */
public final class CsmSurfaceRuntimeTracker {
    private static float dustAccumulation = 0.0f;
    private static double lastPosX = 0.0d;
    private static double lastPosZ = 0.0d;
    private static boolean lastPosValid = false;
    private static float wetAccumulation = 0.0f;

    private CsmSurfaceRuntimeTracker() {
    }

    public static void tick(Minecraft minecraft) {
        if (minecraft.player == null || minecraft.level == null) {
            CsmRenderSurfaceRuntimeState.setWetLevel(0.0f);
            CsmRenderSurfaceRuntimeState.setRainExposureLevel(0.0f);
            return;
        }

        double dx = minecraft.player.getX() - lastPosX;
        double dz = minecraft.player.getZ() - lastPosZ;
        // The first tick after a reset reports zero distance, so the jump from the origin to the
        // player's real position adds no dust.
        double horizontalDistance = lastPosValid ? Math.sqrt(dx * dx + dz * dz) : 0.0d;
        lastPosX = minecraft.player.getX();
        lastPosZ = minecraft.player.getZ();
        lastPosValid = true;

        BlockPos floorPos = minecraft.player.blockPosition().below();
        Block floorBlock = minecraft.level.getBlockState(floorPos).getBlock();
        float dustWeight = getDustWeight(floorBlock);
        if (dustWeight > 0.0f && horizontalDistance > 0.05d) {
            // Movement counts only above 0.05 blocks per tick and is capped at 0.5. For example,
            // on sand (weight 1.0) a 0.3 step adds 0.3 * 1.0 * 0.02 = 0.006. A teleport adds at
            // most 0.01.
            dustAccumulation = Math.min(1.0f, dustAccumulation + (float) (Math.min(horizontalDistance, 0.5d) * dustWeight * 0.02d));
        }
        // Standing still adds dust only on floors weighted above 0.5, which are sand, red sand,
        // dirt, coarse dirt and gravel. On sand this adds 0.001 per tick.
        if (dustWeight > 0.5f && minecraft.player.onGround()) {
            dustAccumulation = Math.min(1.0f, dustAccumulation + dustWeight * 0.001f);
        }
        // Dust decays only on floors with zero weight. On a dusty floor the level holds steady or
        // grows.
        if (dustWeight <= 0.0f) {
            dustAccumulation = Math.max(0.0f, dustAccumulation - 0.005f);
        }
        CsmRenderSurfaceRuntimeState.setDustLevel(dustAccumulation);

        boolean submerged = minecraft.player.isInWater();
        boolean exposedToRain = !submerged && minecraft.level.isRaining() && minecraft.level.canSeeSky(minecraft.player.blockPosition());
        if (submerged || exposedToRain) {
            // Wetness goes from 0 to full in 60 ticks and dries from full to 0 in 100 ticks at
            // 0.01 per tick.
            wetAccumulation = Math.min(1.0f, wetAccumulation + (1.0f / 60.0f));
        } else {
            wetAccumulation = Math.max(0.0f, wetAccumulation - 0.01f);
        }

        // The accumulator keeps updating while rain is off, so when rain is turned back on the
        // current value is published at once.
        if (!CsmRainRuntimeState.isRainEnabled()) {
            CsmRenderSurfaceRuntimeState.setWetLevel(0.0f);
            CsmRenderSurfaceRuntimeState.setRainExposureLevel(0.0f);
            return;
        }

        // A negative wet level marks submersion, and a positive one marks rain or lingering
        // wetness.
        CsmRenderSurfaceRuntimeState.setWetLevel(submerged ? -wetAccumulation : wetAccumulation);
        CsmRenderSurfaceRuntimeState.setRainExposureLevel(exposedToRain ? wetAccumulation : 0.0f);
    }

    public static void reset() {
        dustAccumulation = 0.0f;
        lastPosX = 0.0d;
        lastPosZ = 0.0d;
        lastPosValid = false;
        wetAccumulation = 0.0f;
        CsmRenderSurfaceRuntimeState.setDustLevel(0.0f);
        CsmRenderSurfaceRuntimeState.setWetLevel(0.0f);
        CsmRenderSurfaceRuntimeState.setRainExposureLevel(0.0f);
    }

    /**
     * Each floor block maps to a dust weight: 1.0 for sand, 0.6 for dirt and gravel, 0.3 for grass
     * and paths, and 0 for anything else.
     */
    private static float getDustWeight(Block block) {
        if (block == Blocks.SAND || block == Blocks.RED_SAND) {
            return 1.0f;
        }
        if (block == Blocks.DIRT || block == Blocks.COARSE_DIRT || block == Blocks.GRAVEL) {
            return 0.6f;
        }
        if (block == Blocks.GRASS_BLOCK || block == Blocks.DIRT_PATH) {
            return 0.3f;
        }
        return 0.0f;
    }
}
