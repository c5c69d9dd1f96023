package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jaltalix.ModelAdapter;
import jaltalix.ModelConfig;
import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.PerspectiveProjectionMatrixBuffer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.client.runtime.CsmGameplayPlaybackAccess;
import net.norterio.jaltalix.mixin.EntityRenderDispatcherMixin;
import net.norterio.jaltalix.mixin.GameRendererMixin;
import org.joml.Matrix4f;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * The scheduled playback of a motion with its camera track and music, started on the controller
 * as the main menu's Play does, then driven by client ticks and frames.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class VmdPlaybackControllerTest {
    /**
     * DIR's initialiser boots the game, so it must stay first: Minecraft.getInstance and the
     * controller are read only after the start.
     */
    private static final Path DIR = TestGame.models().resolve("body");
    private static final Minecraft MC = Minecraft.getInstance();
    private static final VmdPlaybackController CONTROLLER = CsmGameplayPlaybackAccess.controller();
    /**
     * The handlers are invoked on this instance by reflection, with the fields they read set
     * through Main.setField.
     */
    private static final GameRendererMixin RENDERER = new GameRendererMixin() {
    };

    /** A camera key with its centre at height 10, turned by yaw radians. */
    private static TestFiles.CameraKey key(int frame, float x, float distance, float yaw, int fov, boolean perspective) {
        // The helper takes x before distance, but CameraKey takes distance first; keep the order
        // when editing.
        return new TestFiles.CameraKey(frame, distance, x, 10, 0, 0, yaw, 0, fov, perspective);
    }

    private static Path motionWithCamera(String stem, int frames, TestFiles.CameraKey... keys) throws Exception {
        // The camera track goes in its own file, <stem>_Camera.vmd beside the motion; the
        // controller pairs the two by that name.
        TestFiles.vmd(DIR.resolve(stem + "_Camera.vmd"), List.of(), List.of(keys));
        return TestFiles.vmd(DIR.resolve(stem + ".vmd"), frames);
    }

    private static void assertVec(Vec3 expected, Vec3 actual) {
        // Vectors match when they are within 1e-3 blocks of each other.
        assertEquals(0.0, expected.subtract(actual).length(), 1e-3, "expected " + expected + " but was " + actual);
    }

    /** GameRendererMixin's getFov handler: the FOV it sets, or null when vanilla's stays. */
    private static Float fov() throws Exception {
        Main.setField(RENDERER, "minecraft", MC);
        // Cancellable, so the handler can set a return value; getReturnValue stays null when it
        // sets none.
        CallbackInfoReturnable<Float> cir = new CallbackInfoReturnable<>("getFov", true);
        Main.invoke(RENDERER, "csm$overrideGameplayPlaybackFov", MC.gameRenderer.getMainCamera(), 0.0f, true, cir);
        return cir.getReturnValue();
    }

    /** EntityRenderDispatcherMixin's shouldRender handler: TRUE when it forces the entity drawn. */
    private static Boolean forcedRender(LocalPlayer entity) throws Exception {
        CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("shouldRender", true);
        // The frustum and camera coordinates are dummies; only the entity's distance to the player
        // decides.
        Main.invoke(new EntityRenderDispatcherMixin(), "csm$keepPlaybackEntitiesRenderable", entity, new Frustum(), 0.0, 0.0, 0.0, cir);
        return cir.getReturnValue();
    }

    @Test
    @Order(1)
    void countdownThenMotionCameraAndMusicUntilTheMotionEnds() throws Exception {
        Path dance = motionWithCamera("dance", 30,
                key(0, 0, -20, 0, 30, true), key(30, 0, -40, (float) Math.PI, 60, true));
        String tone = TestFiles.wav(DIR.resolve("tone.wav"), 3).toString();
        ModelConfig config = CsmClientRuntime.config();
        config.playbackBgmPath = "tone.wav";
        config.playbackBgmDelaySeconds = -1.0f;
        ModelAdapter music = ModelAdapter.instance;
        TestGame.run("camera first", "pos 0 64 0");
        LocalPlayer near = new LocalPlayer(MC.level);
        LocalPlayer far = new LocalPlayer(MC.level);
        near.setPos(100, 64, 0);
        far.setPos(200, 64, 0);

        assertTrue(CONTROLLER.schedule(dance.toString(), false, true));
        assertEquals(CameraType.THIRD_PERSON_BACK, MC.options.getCameraType());
        String overlay = String.join("\n", TestGame.run("frame"));
        assertTrue(overlay.contains("\"[JaltaLix] Starting in 3\"") && overlay.contains("\"Animation: dance.vmd\"")
                && overlay.contains("\"Camera: dance_Camera.vmd | BGM: tone.wav\""), overlay);
        // A delay of -1 s starts the music when one second of the countdown is left.
        TestGame.run("tick 39");
        // The countdown is 3 s, i.e. 60 ticks; with a delay of -1 the music starts at tick 40.
        assertEquals("", music.getBgmPath());
        TestGame.run("tick 1");
        assertEquals(tone, music.getBgmPath());
        assertTrue(TestGame.run("tick 20").contains(
                "action bar: [JaltaLix] Playback started: dance.vmd / Camera dance_Camera.vmd / BGM tone.wav"));

        // Five ticks on, at frame 9. Each tick moves the music to the motion's time (frame 7.5 on
        // the last, before the motion steps) when it is more than 0.1 s off; between ticks it
        // plays on by the clock.
        long ticked = System.nanoTime();
        TestGame.run("tick 5");
        float position = music.getBgmPosition();
        float late = (System.nanoTime() - ticked) / 1e9f;
        // The music started 1 s before the motion, so its time is the motion's plus 1 s: 7.5 / 30
        // + 1 = 1.25 s.
        float motionTime = 7.5f / 30.0f + 1.0f;
        // Allows the 0.1 s resync tolerance, plus the wall time the music played on after the
        // ticks.
        assertTrue(position >= motionTime - 0.101f && position <= motionTime + 0.101f + late, position + " s");

        // The camera is 30% of the way from the first camera key to the second.
        TestGame.run("frame");
        // At scale 1 a unit is 0.08 blocks, so the centre's height of 10 units is 0.8 blocks.
        Vec3 center = new Vec3(0, 64 + 10 * 0.08, 0);
        // Frame 9 of 30 is 30% of the way: yaw 0.3π, distance -20 to -40 gives -26, i.e. 2.08
        // blocks, and fov 30 to 60 gives 39.
        double turn = 0.3 * Math.PI;
        double radius = 26 * 0.08;
        assertVec(center.add(-radius * Math.sin(turn), 0, radius * Math.cos(turn)), MC.gameRenderer.getMainCamera().position());
        assertVec(center, CONTROLLER.getLastSampledWorldCameraState().center());
        assertEquals(39.0f, fov(), 1e-3f);
        // Entities within 128 blocks of the player are drawn whatever the frustum says.
        assertEquals(Boolean.TRUE, forcedRender(near));
        // The far player is 200 blocks away, beyond the 128-block range.
        assertNull(forcedRender(far));

        // Twenty ticks carry the motion to frame 39, past its last frame, 30.
        TestGame.run("tick 20", "frame");
        assertFalse(CONTROLLER.isPlaybackActiveOrPending());
        assertEquals("", music.getBgmPath());
        assertNull(fov());
        assertNull(forcedRender(near));
    }

    @Test
    @Order(2)
    void cameraFollowsBodyYawAndModelScaleAndSwitchesToOrthographic() throws Exception {
        // Perspective up to frame 30, orthographic from the key there on.
        Path turn = motionWithCamera("turn", 60, key(0, 5, -20, 0, 40, true), key(30, 5, -20, 0, 40, false));
        ModelConfig config = CsmClientRuntime.config();
        config.scale = 2.0f;
        LocalPlayer player = MC.player;
        player.yBodyRot = player.yBodyRotO = 90.0f;
        TestGame.run("pos 0 64 0");
        assertTrue(CONTROLLER.schedule(turn.toString(), false, false));

        // Frame 9. Scale 2 makes a unit 0.16 blocks; the body faces -x, so the VMD's +x is +z.
        TestGame.run("tick 65", "frame");
        // x 5 × 0.16 = 0.8 goes to +z; y 10 × 0.16 = 1.6 gives 65.6.
        assertVec(new Vec3(0, 65.6, 0.8), CONTROLLER.getLastSampledWorldCameraState().center());
        // Distance -20 × 0.16 = -3.2 blocks, along the VMD's z axis, which the body's 90° yaw
        // turns onto x.
        assertVec(new Vec3(-3.2, 65.6, 0.8), MC.gameRenderer.getMainCamera().position());
        assertEquals(40.0f, fov(), 1e-3f);

        // Frame 30: the world projection becomes orthographic, framing what a 40° view shows at
        // the camera's distance.
        TestGame.run("tick 14", "frame");
        assertNull(fov());
        Main.setField(RENDERER, "mainCamera", MC.gameRenderer.getMainCamera());
        Main.setField(RENDERER, "levelProjectionMatrixBuffer", new PerspectiveProjectionMatrixBuffer("level"));
        Object[] values = new Object[10];
        // set and setAll write into the same array get reads, so the handler's replacement shows
        // in args.get.
        Args args = new Args(values) {
            @Override
            public <T> void set(int index, T value) {
                values[index] = value;
            }

            @Override
            public void setAll(Object... all) {
                System.arraycopy(all, 0, values, 0, all.length);
            }
        };
        Main.invoke(RENDERER, "csm$overrideGameplayPlaybackWorldProjection", args);
        Matrix4f projection = args.get(5);
        // Half of the 40° view at 20 × 0.16 = 3.2 blocks: 3.2 × tan 20° ≈ 1.165 blocks.
        float halfHeight = (float) (20 * 0.16 * Math.tan(Math.toRadians(20)));
        assertEquals(1 / halfHeight, projection.m11(), 1e-4f);
        // The width is scaled by the window aspect, 480 / 854.
        assertEquals(1 / halfHeight * 480 / 854, projection.m00(), 1e-4f);
        // m33 is 1 for an orthographic projection.
        assertEquals(1.0f, projection.m33());

        // Restores scale and body yaw so the next test starts from the defaults.
        CONTROLLER.stop(true);
        config.scale = 1.0f;
        player.yBodyRot = player.yBodyRotO = 0.0f;
    }

    @Test
    @Order(3)
    void unplayableFilesAreRefusedAndLeavingTheWorldCancelsTheCountdownAndThePlayback() throws Exception {
        Path broken = Files.writeString(DIR.resolve("broken.vmd"), "not a motion");
        Path still = TestFiles.vmd(DIR.resolve("still.vmd"), 0);
        Path lonelyCamera = TestFiles.vmd(DIR.resolve("lonely_Camera.vmd"), List.of(), List.of(key(0, 0, -20, 0, 30, true)));
        // Refused in turn: a missing file, one that is not a motion, a zero-frame motion, and a
        // camera file with no lonely.vmd beside it.
        for (Path refused : List.of(DIR.resolve("missing.vmd"), broken, still, lonelyCamera)) {
            assertFalse(CONTROLLER.schedule(refused.toString(), false, true), refused.toString());
        }
        assertFalse(CONTROLLER.isPlaybackActiveOrPending());

        // Picking the camera file plays the motion beside it. A delay of -5 s starts the music
        // with the countdown; leaving the world stops it, in the countdown and in the playback.
        CsmClientRuntime.config().playbackBgmDelaySeconds = -5.0f;
        // Tick 0 leaves the controller in the countdown; tick 61 is past the 60-tick countdown, so
        // playback is running.
        for (String ticks : List.of("tick 0", "tick 61")) {
            assertTrue(CONTROLLER.schedule(DIR.resolve("dance_Camera.vmd").toString(), false, true));
            assertEquals("dance.vmd", CONTROLLER.getPendingPlaybackOverlay().animationName());
            TestGame.run(ticks);
            // With a delay of -5, longer than the 3 s countdown, the music is already playing at
            // scheduling.
            assertFalse(ModelAdapter.instance.getBgmPath().isEmpty());
            // A null level stands for leaving the world; the level is restored for the next round.
            MC.level = null;
            TestGame.run("tick 1");
            MC.level = MC.player.level();
            assertFalse(CONTROLLER.isPlaybackActiveOrPending(), ticks);
            assertNull(CONTROLLER.getPendingPlaybackOverlay());
            assertEquals("", ModelAdapter.instance.getBgmPath(), ticks);
        }
    }
}
