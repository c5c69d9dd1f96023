package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.norterio.jaltalix.client.runtime.CsmRainRuntimeState;
import net.norterio.jaltalix.client.runtime.CsmRenderSurfaceRuntimeState;
import net.norterio.jaltalix.client.runtime.CsmSurfaceRuntimeTracker;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The surface tracker's rules, one tick at a time: dust from the floor while moving, wetness from
 * water and rain.
 */
class CsmSurfaceRuntimeTrackerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own level and player.
     */
    private final Minecraft minecraft = new Minecraft(new Window(854, 480, 2));
    private final Level level = new Level();
    private final LocalPlayer player = new LocalPlayer(level);

    @BeforeEach
    void enterLevel() {
        minecraft.level = level;
        minecraft.player = player;
        // The tracker keeps state from tick to tick, so it is reset before each test.
        CsmSurfaceRuntimeTracker.reset();
    }

    @Test
    void dustGathersWhileMovingOnSandOrDirtAndFadesElsewhere() {
        // Floor blocks at y 63 under x 0, 1 and 2; the player moves at y 64 along z 0.5.
        floor(0, Blocks.SAND);
        floor(1, Blocks.DIRT);
        floor(2, Blocks.GRASS_BLOCK);
        assertDustAfterTickAt(0.2, 0f);      // the first tick's jump from the origin is no movement
        assertDustAfterTickAt(0.5, 0.006f);  // 0.3 blocks on sand: 0.3 * 1.0 * 0.02
        player.setOnGround(true);
        assertDustAfterTickAt(0.5, 0.007f);  // standing on sand adds 0.001
        player.setOnGround(false);
        // Running total: 0.006 + 0.001 + 0.006 = 0.013.
        assertDustAfterTickAt(1.5, 0.013f);  // 1 block on dirt, capped at 0.5: 0.5 * 0.6 * 0.02
        assertDustAfterTickAt(2.5, 0.016f);  // grass: 0.5 * 0.3 * 0.02
        assertDustAfterTickAt(2.52, 0.016f); // 0.02 blocks is standing still
        assertDustAfterTickAt(5.5, 0.011f);  // no dusty floor: fades by 0.005
    }

    @Test
    void wetnessRisesInWaterOrRainUnlessRainIsOff() {
        player.setPos(0.5, 64, 0.5);
        player.wasTouchingWater = true;
        assertWetAfterTick(-1 / 60f, 0f);        // submerged: negative
        player.wasTouchingWater = false;
        level.setRainLevel(1.0f);
        assertWetAfterTick(2 / 60f, 2 / 60f);    // rain under the sky: positive, and exposed
        // A block above the player's column at y 70 is a roof against the rain.
        level.setBlockAndUpdate(new BlockPos(0, 70, 0), Blocks.SAND.defaultBlockState());
        assertWetAfterTick(2 / 60f - 0.01f, 0f); // under a roof it dries
        level.setBlockAndUpdate(new BlockPos(0, 70, 0), Blocks.AIR.defaultBlockState());

        // The rain debug mode is not reset before each test; the assertion checks that two cycles
        // reached Rain off.
        CsmRainRuntimeState.cycleDebugMode();
        CsmRainRuntimeState.cycleDebugMode();
        assertEquals("Rain off", CsmRainRuntimeState.getDebugName());
        // With rain off both levels read 0.
        assertWetAfterTick(0f, 0f);
        CsmRainRuntimeState.cycleDebugMode();
        assertWetAfterTick(4 / 60f - 0.01f, 4 / 60f - 0.01f); // it kept gathering while rain was off

        // With no player the tick sets both levels to 0.
        minecraft.player = null;
        CsmSurfaceRuntimeTracker.tick(minecraft);
        assertEquals(0f, CsmRenderSurfaceRuntimeState.getWetLevel());
        assertEquals(0f, CsmRenderSurfaceRuntimeState.getRainExposureLevel());
    }

    /**
     * y 63 is the block under a player standing at y 64.
     */
    private void floor(int x, Block block) {
        level.setBlockAndUpdate(new BlockPos(x, 63, 0), block.defaultBlockState());
    }

    private void assertDustAfterTickAt(double x, float dust) {
        player.setPos(x, 64, 0.5);
        CsmSurfaceRuntimeTracker.tick(minecraft);
        assertEquals(dust, CsmRenderSurfaceRuntimeState.getDustLevel(), 1e-6f);
    }

    private void assertWetAfterTick(float wet, float exposure) {
        CsmSurfaceRuntimeTracker.tick(minecraft);
        assertEquals(wet, CsmRenderSurfaceRuntimeState.getWetLevel(), 1e-6f);
        assertEquals(exposure, CsmRenderSurfaceRuntimeState.getRainExposureLevel(), 1e-6f);
    }
}
