/*
 * Sets the local player's input, items, vehicle, position, movement attribute and bed, runs one
 * frame, and reads what the frame hook fed the graph pipeline through getLastFedState and its
 * counters. Counters are compared as differences from before, because the booted game is shared
 * with other tests. For the same reason the first test undoes its T-pose and its ride at the end.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.phys.Vec2;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.core.GraphPipelineManager;
import net.norterio.jaltalix.core.GraphPipelineManager.FedState;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The per-frame player state feed: the frame hook hands the pipeline what the player does.
 */
class PlayerStateFeedTest {
    private LocalPlayer player;
    private GraphPipelineManager pipeline;

    @BeforeEach
    void setUp() {
        TestGame.boot();
        player = Minecraft.getInstance().player;
        pipeline = CsmClientRuntime.graphPipeline();
    }

    private FedState frame() {
        // Only the latest feed's state is kept, so each check must directly follow its own frame.
        TestGame.run("frame");
        return pipeline.getLastFedState();
    }

    @Test
    void eachFrameFeedsMovementJumpItemsVehicleAndCameraSwitches() {
        player.input.moveVector = new Vec2(0.0f, 1.0f);
        // Forward and jump are both held. A fresh jump press shows as jumpEdge on the first frame
        // only.
        player.input.keyPresses = new Input(true, false, false, false, true, false, false);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(new CrossbowItem(Identifier.withDefaultNamespace("crossbow"))));
        player.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(new ShieldItem(Identifier.withDefaultNamespace("shield"))));
        player.startRiding(new AbstractBoat(new EntityType(Identifier.withDefaultNamespace("oak_boat")), player.level()));

        FedState state = frame();
        // Forward at the default movement speed of 0.1 maps to 2, the walk value in the speed test
        // below.
        assertEquals(2.0f, state.desiredSpeedScaled(), 1e-4f);
        assertTrue(state.jumpEdge());
        assertEquals(7, state.mainItemClass());
        assertEquals(3, state.offItemClass());
        assertTrue(state.isBoat() && state.isRowing());
        assertEquals("minecraft:oak_boat", state.vehicleType());
        // No new press means no edge, even though the key stays down.
        assertFalse(frame().jumpEdge(), "the jump key is still held");

        TestGame.run("pos 0 64 0", "frame");
        int teleports = pipeline.getTeleportCount();
        TestGame.run("pos 6 64 0", "frame");
        // A 6-block step is over the 5-block threshold, so exactly one teleport is counted.
        assertEquals(teleports + 1, pipeline.getTeleportCount());

        TestGame.run("camera first", "frame");
        int resyncs = pipeline.getCameraResyncCount();
        TestGame.run("camera back", "frame", "frame");
        // Switching to first person and back to third counts one resync, not one for each frame
        // run.
        assertEquals(resyncs + 1, pipeline.getCameraResyncCount());

        TestGame.run("key shift+F1");
        int feeds = pipeline.getFeedCount();
        TestGame.run("frame");
        // The first shift+F1 enters a T-pose, during which frames run without feeding the
        // pipeline; the second shift+F1 leaves it.
        assertEquals(feeds, pipeline.getFeedCount(), "a T-posed pipeline is not fed");
        TestGame.run("key shift+F1");
        player.stopRiding();
    }

    @Test
    void speedIsRemappedToWalkTwoSprintFourAndStaysBelowSix() {
        player.input.moveVector = new Vec2(0.0f, 1.0f);
        double[] attributes = {0.05, 0.1, 0.13, 0.2};
        // 0.05 and 0.1 give 1 and 2, 0.13 jumps to 4, and 0.2 gives about 5.56, all below 6.
        float[] expected = {1.0f, 2.0f, 4.0f, 5.56f};
        for (int i = 0; i < attributes.length; i++) {
            player.setAttributeValue(Attributes.MOVEMENT_SPEED, attributes[i]);
            float speed = frame().desiredSpeedScaled();
            assertEquals(expected[i], speed, 0.01f, "movement speed " + attributes[i]);
            assertTrue(speed < 6.0f);
        }
        player.setAttributeValue(Attributes.MOVEMENT_SPEED, 0.1);
        player.input.moveVector = Vec2.ZERO;
        // With no movement input the speed is 0, whatever the attribute says.
        assertEquals(0.0f, frame().desiredSpeedScaled());
    }

    @Test
    void teleportNeedsMoreThanFiveBlocksHorizontally() {
        TestGame.run("pos 0 64 0", "frame");
        int teleports = pipeline.getTeleportCount();
        // From (0, 0) to (3, 4) is exactly 5 blocks and does not count. Rising 30 blocks is
        // vertical only and does not count either. From (3, 4) to (3, -1.01) is 5.01 blocks and
        // counts once.
        TestGame.run("pos 3 64 4", "frame", "pos 3 94 4", "frame", "pos 3 94 -1.01", "frame");
        assertEquals(teleports + 1, pipeline.getTeleportCount());
    }

    @Test
    void sleepAlignsWithTheBedAndOutlastsFourFrames() {
        Direction[] beds = {Direction.EAST, Direction.SOUTH, Direction.NORTH, Direction.WEST};
        // Yaws in radians are: east -3π/2, south 0, north -π, west -π/2. The sleep offsets move
        // the body 0.45 blocks along the bed's step.
        float[] yaws = {-4.712389f, 0.0f, -3.1415927f, -1.5707964f};
        for (int i = 0; i < beds.length; i++) {
            player.bedOrientation = beds[i];
            FedState state = frame();
            assertTrue(state.sleepActive());
            assertEquals(yaws[i], state.sleepYaw(), 1e-5f, beds[i].toString());
            assertEquals(beds[i].getStepX(), state.bedStepX());
            assertEquals(beds[i].getStepZ(), state.bedStepZ());
            assertEquals(0.45f * beds[i].getStepX(), state.sleepOffX(), 1e-6f);
            assertEquals(0.45f * beds[i].getStepZ(), state.sleepOffZ(), 1e-6f);
        }
        player.bedOrientation = null;
        // After leaving, the last bed (west, step x -1) is held for three frames. The fourth frame
        // reports that sleep has ended.
        for (int i = 0; i < 3; i++) {
            assertEquals(-1, frame().bedStepX(), "the last bed is held while leaving it");
        }
        assertFalse(frame().sleepActive());
    }
}
