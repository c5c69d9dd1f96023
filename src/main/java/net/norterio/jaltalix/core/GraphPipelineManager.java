package net.norterio.jaltalix.core;

import net.norterio.jaltalix.core.playback.VmdPlayerRuntime;

import com.mmd.ngengine.nodes.model.PmxSkelHandle;

import jaltalix.CsmModelHandle;
import jaltalix.ModelHolder;

import java.util.List;

/**
 * The animation-graph pipeline of the loaded model. It keeps what the game feeds it each frame and
 * tick (the active flag, battle mode, teleport notices, the last player state, equipped items and
 * frame extras) and hands out the model's skeleton.
 */
public final class GraphPipelineManager {
    /**
     * The fed values the animation reads: speeds on the remapped scale (walk 2, sprint 4, below
     * 6), the jump's rising edge, the interpolated position, vehicle and boat state, item classes
     * and the sleep alignment with the bed (yaw in radians, bed step, offset in metres).
     */
    public record FedState(
        float desiredSpeedScaled,
        float currentSpeedScaled,
        boolean jumpEdge,
        float x,
        float y,
        float z,
        boolean onVehicle,
        String vehicleType,
        boolean isBoat,
        boolean isRowing,
        boolean leftPaddle,
        boolean rightPaddle,
        int mainItemClass,
        int offItemClass,
        boolean sleepActive,
        float sleepYaw,
        int bedStepX,
        int bedStepZ,
        float sleepOffX,
        float sleepOffY,
        float sleepOffZ
    ) {
    }

    private final CsmModelHandle model;
    private boolean active = true;
    private boolean battleMode;
    /**
     * These counters only grow and are never reset while this pipeline lives.
     */
    private int teleportCount;
    private int cameraResyncCount;
    private int feedCount;
    private FedState lastFedState;
    /**
     * Empty until the first setEquippedItemIds; List.of lists cannot be changed by callers.
     */
    private List<String> equippedItemIds = List.of();
    private int physicsMode;
    private boolean firstPerson;
    private float partialTick;
    private int completedTicks;
    private float tickX;
    private float tickY;
    private float tickZ;

    /**
     * One pipeline per model: a model swap builds a new one, so every fed value and counter starts
     * over.
     */
    public GraphPipelineManager(CsmModelHandle model) {
        this.model = model;
    }

    /**
     * True = animation, false = T-pose. A new pipeline starts animating.
     */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isBattleMode() {
        return battleMode;
    }

    /**
     * Returns the new state.
     */
    public boolean toggleBattleMode() {
        battleMode = !battleMode;
        return battleMode;
    }

    /**
     * The player moved too far at once (or physics was reset by hand): counted for the physics
     * to settle again.
     */
    public void notifyTeleport() {
        teleportCount++;
    }

    public int getTeleportCount() {
        return teleportCount;
    }

    public void resyncAfterCameraSwitch() {
        cameraResyncCount++;
    }

    public int getCameraResyncCount() {
        return cameraResyncCount;
    }

    /**
     * The player state of one render frame, in the order CsmClientPlayerStateCoordinator feeds
     * it. Yaws and pitches are in radians; the second inWater and onGround repeat the first.
     */
    public void feedMinecraftState(
        float[] moveOut, float desiredSpeedScaled, boolean jumpEdge, boolean sneaking, boolean flying,
        float renderYaw, float renderPitch, float worldY, boolean inWater, float waterLevelY,
        boolean onGround, float effectiveRenderYaw,
        float x, float y, float z, boolean sprinting, boolean swimming, boolean visuallySwimming,
        boolean inWaterState, boolean fallFlying, boolean swinging, boolean usingItem,
        int useRemainingTicks, float fallDistance, float swimAmount, float currentSpeed,
        boolean isBoat, boolean isRowing, boolean leftPaddle, boolean rightPaddle, boolean onVehicle,
        boolean sleeping, boolean climbing, boolean onGroundState, boolean flyingActive, float swingProgress,
        int mainItemClass, int offItemClass, boolean mainCrossbowCharged, boolean offCrossbowCharged,
        int useAnimType, int swingingHand, int usingHand, String vehicleType, float groundDistance,
        float currentSpeedScaled,
        float rootRotX, float rootRotY, float rootRotZ, float rootRotW,
        float rootOffX, float rootOffY, float rootOffZ,
        boolean sleepActive, float sleepYaw, int bedStepX, int bedStepZ,
        float sleepOffX, float sleepOffY, float sleepOffZ, float velX, float velY, float velZ
    ) {
        // Times only the building of the fed state; pipeMs is in milliseconds, e.g. 250000 ns
        // gives 0.25.
        long start = System.nanoTime();
        // A new record each frame, so a reader holding an earlier state never sees it change.
        lastFedState = new FedState(
            desiredSpeedScaled, currentSpeedScaled, jumpEdge, x, y, z,
            onVehicle, vehicleType, isBoat, isRowing, leftPaddle, rightPaddle,
            mainItemClass, offItemClass,
            sleepActive, sleepYaw, bedStepX, bedStepZ, sleepOffX, sleepOffY, sleepOffZ
        );
        feedCount++;
        ModelHolder.pipeMs = (System.nanoTime() - start) / 1_000_000.0f;
    }

    /**
     * Null until the first feed.
     */
    public FedState getLastFedState() {
        return lastFedState;
    }

    public int getFeedCount() {
        return feedCount;
    }

    /**
     * Registry ids ("" for an empty slot).
     */
    public void setEquippedItemIds(String main, String off, String head, String chest, String legs, String feet) {
        // List.of rejects null, so an empty slot must be passed as "", not null.
        equippedItemIds = List.of(main, off, head, chest, legs, feet);
    }

    /**
     * Main hand, off hand, head, chest, legs, feet; empty until first set.
     */
    public List<String> getEquippedItemIds() {
        return equippedItemIds;
    }

    /**
     * partialTick is the fraction of a client tick elapsed between the last two ticks, 0 to 1.
     */
    public void setRuntimeFrameExtras(int physicsMode, boolean firstPerson, float partialTick) {
        this.physicsMode = physicsMode;
        this.firstPerson = firstPerson;
        this.partialTick = partialTick;
    }

    public int getPhysicsMode() {
        return physicsMode;
    }

    public boolean isFirstPerson() {
        return firstPerson;
    }

    public float getPartialTick() {
        return partialTick;
    }

    /**
     * The player's position at the end of a client tick; the active motion steps one tick on.
     */
    public void onGameTickCompleted(float x, float y, float z) {
        // Steps the active motion once per completed client tick, not once per render frame.
        VmdPlayerRuntime.tick();
        completedTicks++;
        tickX = x;
        tickY = y;
        tickZ = z;
    }

    public int getCompletedTicks() {
        return completedTicks;
    }

    public float[] getLastTickPosition() {
        // A new array on each call, so changing it leaves the stored position as it is.
        return new float[] {tickX, tickY, tickZ};
    }

    /**
     * The loaded model's skeleton: its PMX and bone-buffer handles.
     */
    public PmxSkelHandle getCurrentPmxSkelHandle() {
        // A new wrapper on each call around the same two pointers of this pipeline's model.
        return new PmxSkelHandle(model.pmxPtr, model.bonesPtr);
    }
}
