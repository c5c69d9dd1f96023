/*
 * Follows one game through the mod's lifecycle. Boot registers keys, starts the native engine and
 * loads the config; ticks report the player's position to the graph pipeline and update the
 * surface state; quit tears everything down. The tests must run in this order because they share
 * the booted game and the last one stops it. After the stop, ticks, keys and frames are checked to
 * do nothing.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltalix.DevClientModelSource;
import jaltalix.ModelAdapter;
import jaltalix.NativeContext;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.main.Main;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.client.runtime.CsmClientDebugHooksAccess;
import net.norterio.jaltalix.client.runtime.CsmClientHotkeyDefaults;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.client.runtime.CsmGameplayPlaybackAccess;
import net.norterio.jaltalix.client.runtime.CsmRenderSurfaceRuntimeState;
import net.norterio.jaltalix.core.GraphPipelineManager;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * The mod's start, its per-tick chain and its stop, in that order in one game.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JaltaLixNeoForgeTest {
    @Test
    @Order(1)
    void startWiresTheHooksStartsTheEngineAndLoadsTheConfig() {
        TestGame.boot();
        // A nonzero native handle shows the engine started during boot.
        assertEquals(16, Main.keyMappings.size());
        assertTrue(NativeContext.handle > 0);
        assertNotNull(ModelAdapter.instance);
        assertInstanceOf(DevClientModelSource.class, CsmClientDebugHooksAccess.hooks());
        // The config loaded at boot names the test body model at scale 1.
        assertEquals("body/body.pmx", CsmClientRuntime.config().modelPath);
        assertEquals(1.0f, CsmClientRuntime.config().scale);

        // A production build registers only the keys that are not for development.
        RegisterKeyMappingsEvent production = new RegisterKeyMappingsEvent();
        // createBindings(false) is the production set: only these six names are registered, in
        // this order.
        CsmClientHotkeyDefaults.createBindings(false).forEach(production::register);
        assertEquals(List.of("key.jaltalix.gui", "key.jaltalix.toggle_battle_mode", "key.jaltalix.snapshot_record",
                        "key.jaltalix.snapshot_marker", "key.jaltalix.snapshot_export", "key.jaltalix.radial_menu"),
                production.getMappings().stream().map(KeyMapping::getName).toList());
    }

    @Test
    @Order(2)
    void tickReportsThePlayerToThePipelineAndTracksTheSurface() {
        GraphPipelineManager pipeline = CsmClientRuntime.graphPipeline();
        // Earlier activity has already advanced the counter, so it is read first and only the
        // difference is checked.
        int ticks = pipeline.getCompletedTicks();
        // Sand beneath both tick positions and full rain let the dust and wetness levels rise
        // above zero.
        Main.minecraft.level.setBlockAndUpdate(new BlockPos(3, 63, 0), Blocks.SAND.defaultBlockState());
        Main.minecraft.level.setRainLevel(1.0f);

        TestGame.run("pos 3.2 64 0.5", "tick", "pos 3.5 64 0.5", "tick");
        assertEquals(ticks + 2, pipeline.getCompletedTicks());
        // Each tick reports once: after two ticks the count is up by 2 and the second position is
        // the last one reported.
        assertArrayEquals(new float[] {3.5f, 64f, 0.5f}, pipeline.getLastTickPosition());
        assertTrue(CsmRenderSurfaceRuntimeState.getDustLevel() > 0);
        assertTrue(CsmRenderSurfaceRuntimeState.getWetLevel() > 0);

        // On the title screen there is no player: nothing is reported and the wetness is cleared.
        LocalPlayer player = Main.minecraft.player;
        // The player is restored right after so the stop test still has one.
        Main.minecraft.player = null;
        TestGame.run("tick");
        Main.minecraft.player = player;
        assertEquals(ticks + 2, pipeline.getCompletedTicks());
        assertEquals(0f, CsmRenderSurfaceRuntimeState.getWetLevel());
    }

    @Test
    @Order(3)
    void stopEndsPlaybackFreesTheModelAndClosesTheEngine() throws Exception {
        // A 300-frame motion is scheduled so that playback is pending when the game quits.
        Path motion = TestFiles.vmd(TestGame.models().resolve("body/dance.vmd"), 300);
        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();
        assertTrue(controller.schedule(motion.toString(), false, true));

        // Quitting clears the controller, model, pipeline, config and debug hooks and zeroes the
        // engine handle, but the ModelAdapter instance stays.
        TestGame.run("quit");
        assertFalse(controller.isPlaybackActiveOrPending());
        assertNull(CsmClientRuntime.model());
        assertNull(CsmClientRuntime.graphPipeline());
        assertNull(CsmClientRuntime.config());
        assertEquals(0, NativeContext.handle);
        assertFalse(CsmClientDebugHooksAccess.isAvailable());
        assertNull(CsmGameplayPlaybackAccess.controller());
        assertNotNull(ModelAdapter.instance);

        // Ticks, keys and frames after the stop do nothing and do not throw.
        List<String> out = TestGame.run("tick 3", "key B", "frame");
        // No line starting with action bar: means no hotkey acted, and engine draws: 0 means the
        // frame reached no model.
        assertTrue(out.stream().noneMatch(line -> line.startsWith("action bar:")), out.toString());
        assertTrue(out.contains("engine draws: 0"), out.toString());
    }
}
