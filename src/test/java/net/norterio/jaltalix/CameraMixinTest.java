/*
 * Tests the camera setup handler through a booted test game: each case sets fields on the shared
 * ModelConfig or on the local player, runs the "camera" and "frame" commands, and reads the main
 * camera's position or rotation. setUp puts the player at (0, 64, 0) before every case. The cases
 * run in @Order because they share one game and one config, and the last one swaps in a model with
 * a single bone, which the earlier camera-bone cases must not see.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import jaltalix.ModelAdapter;
import jaltalix.ModelConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.norterio.jaltalix.client.runtime.CsmClientHotLoadCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import org.joml.Vector3f;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * CameraMixin's setup handler, run by the host's frame: the camera-bone view, the skewed
 * third-person orbit and the sleep camera.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CameraMixinTest {
    private Minecraft minecraft;
    private LocalPlayer player;
    private ModelConfig config;

    @BeforeEach
    void setUp() {
        TestGame.boot();
        minecraft = Minecraft.getInstance();
        // At 1.0 the frame uses the player's current position rather than one blended with the
        // previous tick, so the expected coordinates are exact.
        minecraft.getDeltaTracker().partialTick = 1.0f;
        player = minecraft.player;
        config = CsmClientRuntime.config();
        TestGame.run("pos 0 64 0");
    }

    private Vec3 eye(String camera) {
        // The camera mode is set first, then a frame runs, and the camera's position is read after
        // that frame.
        TestGame.run("camera " + camera, "frame");
        return minecraft.gameRenderer.getMainCamera().position();
    }

    private static void assertVec(Vec3 expected, Vec3 actual) {
        // Compares the length of the difference with zero, so one 1e-3 tolerance covers all three
        // axes at once.
        assertEquals(0.0, expected.subtract(actual).length(), 1e-3, "expected " + expected + " but was " + actual);
    }

    @Test
    @Order(1)
    void firstPersonEyeSitsAtTheCameraBone() {
        config.firstPerson = true;
        TestGame.run("pos 3 70 -2");
        // The camera bone is at (0, 18, -1) in PMX axes; scale 1 is 0.08 blocks a unit, z negated.
        assertVec(new Vec3(3, 70 + 18 * 0.08, -2 + 0.08), eye("first"));
    }

    @Test
    @Order(2)
    void skewedThirdPersonOrbitStopsBeforeBlocks() {
        config.thirdPersonCameraDistance = 2.0f;
        // Eye height 1.62 over y 64 gives 65.62, and distance 2.0 doubles the 4-block orbit to 8
        // blocks behind, along -z.
        assertVec(new Vec3(0, 65.62, -8), eye("back"));
        config.thirdPersonCameraRotation = 90.0f;
        // A 90-degree rotation swings the same 8 blocks from -z round to +x.
        assertVec(new Vec3(8, 65.62, 0), eye("back"));
        config.thirdPersonCameraRotation = 0.0f;
        BlockPos wall = new BlockPos(0, 65, -4);
        minecraft.level.setBlockAndUpdate(wall, Blocks.DIRT.defaultBlockState());
        // The dirt block fills z -4 to -3, so the camera stops near its face at z -3 instead of at
        // -8.
        assertEquals(-3.0, eye("back").z, 0.1);
        minecraft.level.setBlockAndUpdate(wall, Blocks.AIR.defaultBlockState());
        config.thirdPersonCameraDistance = 1.0f;
    }

    @Test
    @Order(3)
    void sleepCameraLooksAtTheBedFromBehind() {
        player.sleeping = true;
        player.bedOrientation = Direction.EAST;
        assertVec(new Vec3(-2.3, 65.0, 0), eye("back"));
        // The camera looks down its local -z, so rotating (0, 0, -1) by the camera's rotation
        // gives its forward direction.
        Vector3f forward = new Vector3f(0, 0, -1).rotate(minecraft.gameRenderer.getMainCamera().rotation());
        // From the eye at (-2.3, 65, 0) to the point (0.15, 64.35, 0) is (2.45, -0.65, 0): east
        // towards the bed and slightly down.
        Vec3 towardsBed = new Vec3(0.15 + 2.3, 0.35 - 1.0, 0).normalize();
        assertVec(towardsBed, new Vec3(forward.x, forward.y, forward.z));
        player.sleeping = false;
        player.bedOrientation = null;
    }

    @Test
    @Order(4)
    void withoutACameraBoneTheVanillaEyeStays() throws Exception {
        TestFiles.pmx(TestGame.models().resolve("plain/plain.pmx"), TestGame.BODY_VERTICES, List.of(TestGame.BODY_BONES.getFirst()));
        ModelAdapter.instance.setModelName("plain/plain.pmx");
        // Hot loading finishes over several frames, so frames run until the coordinator no longer
        // reports loading.
        while (CsmClientHotLoadCoordinator.isLoading()) {
            TestGame.run("frame");
        }
        config.firstPerson = true;
        assertEquals(1, CsmClientRuntime.model().boneCount);
        // With no camera bone, first person keeps the vanilla eye 1.62 above the feet.
        assertVec(new Vec3(0, 64 + 1.62, 0), eye("first"));
    }
}
