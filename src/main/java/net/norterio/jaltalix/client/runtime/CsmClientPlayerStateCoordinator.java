/*
 * Each frame, feedPlayerState reads the local player's movement, rotation, equipment, vehicle,
 * water and sleep state. It converts these into the units and codes the animation graph expects
 * and pushes them in one call to the graph pipeline manager. A separate render-time path,
 * applyAvatarRenderAdjustments, adjusts the avatar pose stack. It adds a crouch lift, a swim
 * centering offset and, in entity transform mode, the special-state rotation. Both paths share
 * static tracking fields for teleport detection, jump edges and a latched sleep state, so
 * resetTracking must run whenever that history should be dropped.
 */
package net.norterio.jaltalix.client.runtime;

import com.mojang.blaze3d.vertex.PoseStack;

import jaltalix.DebugLog;
import jaltalix.ModelConfig;
import jaltalix.CsmModelHandle;
import jaltalix.WorldRendererContext;

import net.norterio.jaltalix.core.GraphPipelineManager;
import net.norterio.jaltalix.core.playback.VmdPlayerRuntime;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.vehicle.boat.AbstractBoat;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUseAnimation;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * All tracking fields are static, so only one player's history is held at a time, and every method
 * reads and writes that single shared copy.
 */
public final class CsmClientPlayerStateCoordinator {
    private static final float WALK_MPS = 4.317f;
    private static final float SPRINT_MPS = 5.612f;
    /**
     * Scales a horizontal speed in blocks per tick to the speed scale used here; for example a
     * movement speed attribute of 0.1 gives 4.317, exactly WALK_MPS, which remapSpeed turns into
     * 2.0.
     */
    private static final float BLOCKS_PER_TICK_TO_MPS = 43.17f;
    /**
     * Compared squared against the squared horizontal move, so a jump of more than 5 blocks
     * between two feeds counts as a teleport.
     */
    private static final double TELEPORT_THRESHOLD = 5.0;
    /**
     * Number of consecutive non-sleeping calls to resolveSleepAlignment needed before the latched
     * sleep state is released.
     */
    private static final int SLEEP_EXIT_STABILITY_FRAMES = 4;
    private static final float LEGACY_SLEEP_BED_OFFSET_METERS = 0.45f;

    /**
     * NaN means no previous sample exists, so the first feed after a reset never reports a
     * teleport.
     */
    private static volatile double prevEntityX = Double.NaN;
    private static volatile double prevEntityZ = Double.NaN;
    private static volatile boolean prevJumping = false;
    /**
     * Latched sleep flag; it stays true for a few calls after the player stops sleeping so the
     * sleep pose does not flicker off on a single-frame gap.
     */
    private static volatile boolean stableSleeping = false;
    private static volatile int sleepExitFrames = 0;
    /**
     * Last known bed direction steps and yaw, reused while sleep is latched but the player no
     * longer reports a bed orientation.
     */
    private static volatile int lastSleepBedStepX = 0;
    private static volatile int lastSleepBedStepZ = 0;
    private static volatile float lastSleepYaw = 0f;

    private CsmClientPlayerStateCoordinator() {
    }

    /**
     * Returns every tracked field to its initial state, so the next feed starts with no position,
     * jump or sleep history.
     */
    public static void resetTracking() {
        prevEntityX = Double.NaN;
        prevEntityZ = Double.NaN;
        prevJumping = false;
        stableSleeping = false;
        sleepExitFrames = 0;
        lastSleepBedStepX = 0;
        lastSleepBedStepZ = 0;
        lastSleepYaw = 0f;
    }

    /**
     * Returns without changes when either argument is null; otherwise the vanilla-style local
     * offsets are applied before the entity state transform, so they end up nested inside that
     * transform's translation and rotation.
     */
    public static void applyAvatarRenderAdjustments(PoseStack poseStack, AvatarRenderState playerRenderState, float bodyYaw) {
        if (poseStack == null || playerRenderState == null) {
            return;
        }
        applyAvatarVanillaLocalOffsets(poseStack, playerRenderState, bodyYaw);
        applyEntityStateTransform(poseStack, playerRenderState.id, bodyYaw);
    }

    /**
     * Nothing is sent when there is no local player or no pipeline; a missing config is tolerated
     * and treated as the base flow profile with first person off.
     */
    public static void feedPlayerState() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        GraphPipelineManager gpm = CsmClientRuntime.graphPipeline();
        ModelConfig config = CsmClientRuntime.config();
        if (player == null || gpm == null) {
            return;
        }

        // Partial tick between game ticks, used to interpolate rotation and position so the graph
        // sees the same in-between values the renderer draws.
        float dt = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        // The camera switch flag is consumed here, so it is true on only one feed. Reseeding
        // position and jump history makes that feed see no movement jump and no new jump press.
        boolean cameraReset = CsmClientFrameCoordinator.consumeCameraSwitchResync();
        if (cameraReset) {
            prevEntityX = player.getX();
            prevEntityZ = player.getZ();
            prevJumping = player.input.keyPresses.jump();
        }

        double currentX = player.getX();
        double currentZ = player.getZ();
        boolean didTeleport = false;
        if (!Double.isNaN(prevEntityX)) {
            double dx = currentX - prevEntityX;
            double dz = currentZ - prevEntityZ;
            // For example, moving from x=0 to x=6 with no z change gives 36 > 25 and counts as a
            // teleport, while a 3 by 3 diagonal step gives 18 and does not.
            didTeleport = dx * dx + dz * dz > TELEPORT_THRESHOLD * TELEPORT_THRESHOLD;
        }
        prevEntityX = currentX;
        prevEntityZ = currentZ;
        if (didTeleport) {
            gpm.notifyTeleport();
        }

        Vec2 moveVector = player.input.getMoveVector();
        float moveForward = moveVector.y;
        float moveRight = moveVector.x;
        // Length of the raw input vector; when it is zero the player has no move intent and
        // moveOut stays at zero.
        float moveIntent = (float) Math.sqrt(moveForward * moveForward + moveRight * moveRight);
        boolean isSneaking = player.input.keyPresses.shift();
        boolean isFlying = player.getAbilities().flying;
        boolean isUsingItem = player.isUsingItem();
        boolean firstPerson = minecraft.options.getCameraType().isFirstPerson() && config != null && config.firstPerson;
        // While a VMD override is active, the raw current rotations are used instead of
        // interpolated ones, so no blend from the previous tick is applied.
        boolean vmdOverrideActive = VmdPlayerRuntime.snapshot().active();
        float yaw = vmdOverrideActive
            ? player.getYRot()
            : Mth.rotLerp(dt, player.yRotO, player.getYRot());
        float pitch = vmdOverrideActive
            ? player.getXRot()
            : Mth.lerp(dt, player.xRotO, player.getXRot());
        // In first person the body yaw is forced to the head yaw, so the body turns with the
        // camera.
        float bodyYaw = firstPerson
            ? yaw
            : vmdOverrideActive
                ? player.yBodyRot
                : Mth.rotLerp(dt, player.yBodyRotO, player.yBodyRot);
        // Yaw is negated on conversion to radians, so the angle turns the opposite way from the
        // game's; pitch keeps its sign.
        float renderYaw = (float) Math.toRadians(-yaw);
        float renderPitch = (float) Math.toRadians(pitch);
        float renderBodyYaw = (float) Math.toRadians(-bodyYaw);
        // Each call advances the sleep exit counter, and applyEntityStateTransform also calls
        // this, so both paths count toward SLEEP_EXIT_STABILITY_FRAMES.
        SleepAlignment sleepAlignment = resolveSleepAlignment(player, renderBodyYaw);

        float[] moveOut = new float[2];
        Vec3 velocity = player.getDeltaMovement();
        // Delta movement is in blocks per tick; times 20 ticks gives blocks per second for the raw
        // velocity sent to the graph.
        float velX = (float) (velocity.x * 20.0);
        float velY = (float) (velocity.y * 20.0);
        float velZ = (float) (velocity.z * 20.0);
        // Horizontal speed only; vertical movement such as falling does not raise the speed value.
        float currentSpeed = (float) Math.sqrt(velocity.x * velocity.x + velocity.z * velocity.z);
        float currentSpeedMps = currentSpeed * BLOCKS_PER_TICK_TO_MPS;
        float currentSpeedScaled = remapSpeed(currentSpeedMps);
        float desiredSpeedScaled = 0f;

        // The tiny threshold avoids dividing by a near-zero intent when normalizing.
        if (moveIntent > 0.0001f) {
            float normalizedMoveRight = moveRight / moveIntent;
            float normalizedMoveForward = moveForward / moveIntent;
            float cosRenderYaw = (float) Math.cos(renderYaw);
            float sinRenderYaw = (float) Math.sin(renderYaw);
            // Normalized input is rotated by the render yaw into world axes. With yaw 0, forward
            // input gives moveOut (0, 1); a diagonal input of (1, 1) becomes about (0.707, 0.707),
            // so diagonals are not faster.
            moveOut[0] = normalizedMoveRight * cosRenderYaw + normalizedMoveForward * sinRenderYaw;
            moveOut[1] = -normalizedMoveRight * sinRenderYaw + normalizedMoveForward * cosRenderYaw;

            double movementSpeedAttr = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
            // When there is intent, the current speed is raised to at least the attribute-derived
            // speed, so the graph does not show a slow gait while the player is still
            // accelerating.
            desiredSpeedScaled = remapSpeed((float) (movementSpeedAttr * BLOCKS_PER_TICK_TO_MPS));
            currentSpeedScaled = Math.max(currentSpeedScaled, desiredSpeedScaled);

            // While sneaking or using an item, the desired speed is scaled by the
            // actual-to-attribute speed ratio, clamped to 0..1. For example, speed 0.03 with
            // attribute 0.1 keeps 30% of the desired value.
            if ((isSneaking || isUsingItem) && movementSpeedAttr > 1.0e-4) {
                desiredSpeedScaled *= Math.max(0f, Math.min(currentSpeed / (float) movementSpeedAttr, 1f));
            }
        }

        boolean currentJumping = player.input.keyPresses.jump();
        // True only on the feed where jump goes from released to pressed; holding jump does not
        // retrigger it.
        boolean jumpRisingEdge = currentJumping && !prevJumping;
        prevJumping = currentJumping;

        WorldRendererContext worldRenderer = CsmWorldRendererAccess.current();
        boolean sprinting = player.isSprinting();
        if (worldRenderer != null) {
            // The sprint flag also goes straight to the world renderer when one is present,
            // separate from the graph feed.
            worldRenderer.setSprinting(sprinting);
        }

        boolean isSwimming = player.isSwimming();
        boolean isFallFlying = player.isFallFlying();
        boolean isSwinging = player.swinging;
        int remainingUseItemTicks = player.getUseItemRemainingTicks();
        float fallDistance = (float) player.fallDistance;
        boolean onVehicle = player.isPassenger();
        String vehicleType = "";
        boolean isBoat = false;
        boolean isRowing = false;
        boolean leftPaddle = false;
        boolean rightPaddle = false;
        if (onVehicle) {
            Entity vehicle = player.getVehicle();
            if (vehicle != null) {
                // Vehicle type is the entity type's registry id, and stays empty when the player
                // is not riding.
                vehicleType = BuiltInRegistries.ENTITY_TYPE.getKey(vehicle.getType()).toString();
                if (vehicle instanceof AbstractBoat boat) {
                    isBoat = true;
                    // Rowing means the local player controls the boat; paddle indexes 0 and 1 are
                    // the left and right paddle.
                    isRowing = boat.getControllingPassenger() == player;
                    leftPaddle = boat.getPaddleState(0);
                    rightPaddle = boat.getPaddleState(1);
                }
            }
        }
        boolean currentSleepActive = sleepAlignment.active();
        // While sleep is latched, the bed yaw replaces the body yaw as the graph's facing yaw.
        float effectiveRenderYaw = currentSleepActive ? sleepAlignment.sleepYaw() : renderBodyYaw;
        boolean isClimbing = player.onClimbable();
        boolean isFlyingActive = player.getAbilities().flying;
        // Swing progress is binary here: 1 while swinging and 0 otherwise, with no in-between
        // values.
        float swingProgress = isSwinging ? 1f : 0f;
        int swingingHand = 0;
        if (isSwinging) {
            swingingHand = player.swingingArm == InteractionHand.OFF_HAND ? 2 : 1; // OFF_HAND=2, MAIN_HAND=1
        }

        ItemStack mainStack = player.getMainHandItem();
        ItemStack offStack = player.getOffhandItem();
        int mainItemClass = classifyItem(mainStack);
        int offItemClass = classifyItem(offStack);
        boolean mainCrossbowCharged = mainStack.getItem() instanceof CrossbowItem && CrossbowItem.isCharged(mainStack);
        boolean offCrossbowCharged = offStack.getItem() instanceof CrossbowItem && CrossbowItem.isCharged(offStack);
        String mainItemId = getItemRegistryId(mainStack);
        String offItemId = getItemRegistryId(offStack);
        String headItemId = getItemRegistryId(player.getItemBySlot(EquipmentSlot.HEAD));
        String chestItemId = getItemRegistryId(player.getItemBySlot(EquipmentSlot.CHEST));
        String legsItemId = getItemRegistryId(player.getItemBySlot(EquipmentSlot.LEGS));
        String feetItemId = getItemRegistryId(player.getItemBySlot(EquipmentSlot.FEET));
        int useAnimType = 0;
        int usingHand = 0;
        if (isUsingItem) {
            ItemUseAnimation anim = player.getUseItem().getUseAnimation();
            // Use animation codes sent to the graph: 1 block, 2 bow or crossbow, 3 eat, 4 drink, 5
            // spear, 0 any other. The hand code is 1 for main hand and 2 for off hand, with 0 when
            // not using.
            useAnimType = switch (anim) {
                case BLOCK -> 1;
                case BOW, CROSSBOW -> 2;
                case EAT -> 3;
                case DRINK -> 4;
                case SPEAR -> 5;
                default -> 0;
            };
            usingHand = player.getUsedItemHand() == InteractionHand.OFF_HAND ? 2 : 1;
        }
        // Equipment ids are sent separately before the main state feed; an empty slot sends an
        // empty string.
        gpm.setEquippedItemIds(mainItemId, offItemId, headItemId, chestItemId, legsItemId, feetItemId);

        float worldY = (float) player.getY();
        boolean onGround = player.onGround();
        boolean inWater = player.isInWater();
        boolean visuallySwimming = player.isVisuallySwimming();
        float swimAmount = player.getSwimAmount(dt);
        // The water level is approximated by the player's own Y when in water, and is 0 otherwise.
        float waterLevelY = inWater ? (float) player.getY() : 0f;
        float groundDistance = 0f;
        // Airborne only: a 32-block downward ray is cast from a point offset by six ticks of
        // horizontal velocity, so the distance reflects where the player is heading. On the ground
        // the distance stays 0, and with no hit it is capped at 32.
        if (!onGround && player.level() != null) {
            Vec3 falling = player.getDeltaMovement();
            Vec3 fallStart = player.position().add(falling.x * 6.0, 0.0, falling.z * 6.0);
            Vec3 fallEnd = fallStart.add(0.0, -32.0, 0.0);
            BlockHitResult result = player.level().clip(new ClipContext(
                fallStart,
                fallEnd,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                player
            ));
            if (result.getType() == HitResult.Type.BLOCK) {
                groundDistance = (float) (fallStart.y - result.getLocation().y);
            } else {
                groundDistance = 32f;
            }
        }

        // Keep root-side yaw/rotation at identity for the default CSM path.
        String normalizedFlowProfile = config != null ? ModelConfig.normalizeFlowProfile(config.pipelineFlowProfile) : "base";
        // Any profile other than "base" gets a non-identity root rotation: the full special-state
        // transform when the config asks for it, otherwise just a Y turn by the effective facing
        // yaw.
        boolean baseProfile = "base".equals(normalizedFlowProfile);
        Quaternionf rootRotation = new Quaternionf().identity();
        Vector3f rootOffset = new Vector3f();
        if (!baseProfile) {
            if (config != null && config.usesSpecialStateTransform()) {
                SpecialStateTransform specialStateTransform = computeSpecialStateTransform(
                    player,
                    renderBodyYaw,
                    renderPitch,
                    inWater,
                    dt,
                    sleepAlignment
                );
                rootRotation.set(specialStateTransform.finalRootRotation());
                rootOffset.set(specialStateTransform.rootOffset());
            } else {
                rootRotation.rotationY(effectiveRenderYaw);
            }
        }

        // The argument order must match the manager's parameter list exactly, since many adjacent
        // arguments share a type and a swap would not be caught at compile time.
        gpm.feedMinecraftState(
            moveOut,
            desiredSpeedScaled,
            jumpRisingEdge,
            isSneaking,
            isFlying,
            renderYaw,
            renderPitch,
            worldY,
            inWater,
            waterLevelY,
            onGround,
            effectiveRenderYaw,
            (float) Mth.lerp(dt, player.xOld, player.getX()),
            (float) Mth.lerp(dt, player.yOld, player.getY()),
            (float) Mth.lerp(dt, player.zOld, player.getZ()),
            sprinting,
            isSwimming,
            visuallySwimming,
            inWater,
            isFallFlying,
            isSwinging,
            isUsingItem,
            remainingUseItemTicks,
            fallDistance,
            swimAmount,
            currentSpeed,
            isBoat,
            isRowing,
            leftPaddle,
            rightPaddle,
            onVehicle,
            currentSleepActive,
            isClimbing,
            onGround,
            isFlyingActive,
            swingProgress,
            mainItemClass,
            offItemClass,
            mainCrossbowCharged,
            offCrossbowCharged,
            useAnimType,
            swingingHand,
            usingHand,
            vehicleType,
            groundDistance,
            currentSpeedScaled,
            rootRotation.x,
            rootRotation.y,
            rootRotation.z,
            rootRotation.w,
            rootOffset.x,
            rootOffset.y,
            rootOffset.z,
            sleepAlignment.active(),
            sleepAlignment.sleepYaw(),
            sleepAlignment.bedStepX(),
            sleepAlignment.bedStepZ(),
            sleepAlignment.rootOffset().x,
            sleepAlignment.rootOffset().y,
            sleepAlignment.rootOffset().z,
            velX,
            velY,
            velZ
        );
        // Resync runs after the fresh state is fed, so the pipeline realigns on values that
        // already match the new camera.
        if (cameraReset) {
            gpm.resyncAfterCameraSwitch();
        }
        // Physics mode, first-person flag and partial tick are sent last as per-frame extras.
        gpm.setRuntimeFrameExtras(CsmPhysicsModeRuntimeState.getMode(), firstPerson, dt);
    }

    /**
     * Applies the special-state rotation at render time only in "entity" transform mode, only
     * while the pipeline is active, and only for the local player's own entity id. It uses the
     * same computation as the root path in feedPlayerState.
     */
    public static void applyEntityStateTransform(PoseStack poseStack, int entityId, float bodyYaw) {
        GraphPipelineManager gpm = CsmClientRuntime.graphPipeline();
        ModelConfig config = CsmClientRuntime.config();
        if (poseStack == null || gpm == null || !gpm.isActive()) {
            return;
        }
        if (config == null || !"entity".equals(ModelConfig.normalizeTransformMode(config.stateTransformMode))) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || player.getId() != entityId) {
            return;
        }

        float dt = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        float renderBodyYaw = (float) Math.toRadians(-bodyYaw);
        // Pitch here is the current rotation, not interpolated, unlike the pitch used in
        // feedPlayerState.
        float renderPitch = (float) Math.toRadians(player.getXRot());
        SleepAlignment sleepAlignment = resolveSleepAlignment(player, renderBodyYaw);
        SpecialStateTransform specialStateTransform = computeSpecialStateTransform(
            player,
            renderBodyYaw,
            renderPitch,
            player.isInWater(),
            dt,
            sleepAlignment
        );
        // With no sleep, elytra or swim state, the pose stack is left untouched.
        if (!specialStateTransform.active()) {
            return;
        }
        // The translation comes before the rotation, so the offset is in the unrotated frame.
        poseStack.translate(
            specialStateTransform.entityOffset().x,
            specialStateTransform.entityOffset().y,
            specialStateTransform.entityOffset().z
        );
        poseStack.mulPose(specialStateTransform.entityRotation());
    }

    /**
     * Mirrors two vanilla local offsets: a lift while crouching and, whenever swimAmount is above
     * zero, a shift that keeps the rotated model centered.
     */
    private static void applyAvatarVanillaLocalOffsets(PoseStack poseStack, AvatarRenderState playerRenderState, float bodyYaw) {
        if (playerRenderState.isCrouching) {
            // With scale 1 the crouch lift is 2/16 = 0.125 blocks.
            poseStack.translate(0f, playerRenderState.scale * 2f / 16f, 0f);
        }

        if (playerRenderState.swimAmount > 0f) {
            Vector3f centerOffset = resolveDynamicCenteringOffset(playerRenderState, bodyYaw);
            // The log key includes the entity id, so each entity's details are written at most
            // once, under whatever rule DebugLog.logOnce applies to that key.
            DebugLog.logOnce(
                "avatar_dynamic_center_offset_" + playerRenderState.id,
                () -> "[JaltaLix] Dynamic center offset: id=" + playerRenderState.id
                    + " bodyRotDeg=" + DebugLog.formatFloat(bodyYaw)
                    + " swimAmount=" + DebugLog.formatFloat(playerRenderState.swimAmount)
                    + " visual=" + playerRenderState.isVisuallySwimming
                    + " inWater=" + playerRenderState.isInWater
                    + " bboxH=" + DebugLog.formatFloat(playerRenderState.boundingBoxHeight)
                    + " bboxW=" + DebugLog.formatFloat(playerRenderState.boundingBoxWidth)
                    + " eyeH=" + DebugLog.formatFloat(playerRenderState.eyeHeight)
                    + " rendererScale=" + DebugLog.formatFloat(resolveCurrentRendererScale())
                    + " pmxCenter=" + DebugLog.formatVec3(
                        resolveActiveModelAabbCenter().x,
                        resolveActiveModelAabbCenter().y,
                        resolveActiveModelAabbCenter().z
                    )
                    + " pmxCenterY=" + DebugLog.formatFloat(resolveActiveModelAabbCenterY())
                    + " pmxHeight=" + DebugLog.formatFloat(resolveActiveModelAabbHeight())
                    + " targetCenter=" + DebugLog.formatVec3(
                        0.0,
                        playerRenderState.boundingBoxHeight * 0.5f,
                        0.0
                    )
                    + " stateRotDeg=" + DebugLog.formatVec3(
                        resolveSwimStateRotationDegrees(playerRenderState).x,
                        resolveSwimStateRotationDegrees(playerRenderState).y,
                        resolveSwimStateRotationDegrees(playerRenderState).z
                    )
                    + " rotatedCenter=" + DebugLog.formatVec3(
                        resolveRotatedSwimModelCenter(playerRenderState).x,
                        resolveRotatedSwimModelCenter(playerRenderState).y,
                        resolveRotatedSwimModelCenter(playerRenderState).z
                    )
                    + " pitchDeg=" + DebugLog.formatFloat(playerRenderState.xRot)
                    + " bodyYawRad=" + DebugLog.formatFloat((float) Math.toRadians(-bodyYaw))
                    + " offset=" + DebugLog.formatVec3(centerOffset.x, centerOffset.y, centerOffset.z)
            );
            poseStack.translate(centerOffset.x, centerOffset.y, centerOffset.z);
        }
    }

    /**
     * The offset moves the model's rotated AABB center onto half the bounding box height, then
     * turns it by the body yaw. For example, with height 1.8 and a rotated center of (0, 0.3,
     * 0.9), the unrotated offset is (0, 0.6, -0.9).
     */
    private static Vector3f resolveDynamicCenteringOffset(AvatarRenderState playerRenderState, float bodyYaw) {
        return new Vector3f(
            0f,
            playerRenderState.boundingBoxHeight * 0.5f,
            0f
        )
            .sub(resolveRotatedSwimModelCenter(playerRenderState), new Vector3f())
            .rotateY((float) Math.toRadians(-bodyYaw));
    }

    /**
     * The model AABB center is scaled by the renderer scale; without an active model a fixed
     * center of 0.9 blocks up is used.
     */
    private static Vector3f resolveActiveModelAabbCenter() {
        CsmModelHandle activeModel = CsmClientRuntime.model();
        float scale = resolveCurrentRendererScale();
        if (activeModel == null) {
            return new Vector3f(0f, 0.9f, 0f);
        }
        float centerX = (activeModel.getMinX() + activeModel.getMaxX()) * 0.5f * scale;
        float centerY = activeModel.getCenterY() * scale;
        float centerZ = (activeModel.getMinZ() + activeModel.getMaxZ()) * 0.5f * scale;
        return new Vector3f(centerX, centerY, centerZ);
    }

    private static float resolveActiveModelAabbCenterY() {
        return resolveActiveModelAabbCenter().y;
    }

    /**
     * Scaled model height, or 1.8 when no model is active.
     */
    private static float resolveActiveModelAabbHeight() {
        CsmModelHandle activeModel = CsmClientRuntime.model();
        float scale = resolveCurrentRendererScale();
        return activeModel != null ? activeModel.getHeight() * scale : 1.8f;
    }

    /**
     * Falls back to scale 1 when no world renderer is available.
     */
    private static float resolveCurrentRendererScale() {
        WorldRendererContext worldRenderer = CsmWorldRendererAccess.current();
        return worldRenderer != null ? worldRenderer.getScale() : 1f;
    }

    private static Vector3f resolveRotatedSwimModelCenter(AvatarRenderState playerRenderState) {
        return resolveSwimStateRotation(playerRenderState).transform(resolveActiveModelAabbCenter(), new Vector3f());
    }

    /**
     * The X angle is the negated lerp toward the swim target. In water with swimAmount 1 and xRot
     * 0 this gives 90 degrees; with xRot 30 it gives 120; out of water at swimAmount 0.5 it gives
     * 45.
     */
    private static Quaternionf resolveSwimStateRotation(AvatarRenderState playerRenderState) {
        Quaternionf stateRotation = new Quaternionf().identity();
        if (playerRenderState.swimAmount > 0f) {
            float swimPitchDegrees = -Mth.lerp(
                playerRenderState.swimAmount,
                0.0f,
                playerRenderState.isInWater ? -90.0f - playerRenderState.xRot : -90.0f
            );
            stateRotation.rotateX((float) Math.toRadians(swimPitchDegrees));
        }
        return stateRotation;
    }

    /**
     * Same angle as resolveSwimStateRotation, in degrees, for logging only.
     */
    private static Vector3f resolveSwimStateRotationDegrees(AvatarRenderState playerRenderState) {
        float swimPitchDegrees = 0f;
        if (playerRenderState.swimAmount > 0f) {
            swimPitchDegrees = -Mth.lerp(
                playerRenderState.swimAmount,
                0.0f,
                playerRenderState.isInWater ? -90.0f - playerRenderState.xRot : -90.0f
            );
        }
        return new Vector3f(swimPitchDegrees, 0f, 0f);
    }

    /**
     * Picks one special state in priority order: sleep, then elytra flight, then swimming. It
     * returns the root rotation plus an entity rotation relative to the plain body yaw, active
     * only when one of those states applies.
     */
    private static SpecialStateTransform computeSpecialStateTransform(
        LocalPlayer player,
        float bodyYawRad,
        float pitchRad,
        boolean inWater,
        float partialTicks,
        SleepAlignment sleepAlignment
    ) {
        Quaternionf bodyRotation = new Quaternionf().rotationY(bodyYawRad);
        // The root rotation starts as the body yaw, so the elytra and swim rotations are layered
        // on top of the facing direction.
        Quaternionf rootRotation = new Quaternionf(bodyRotation);
        Vector3f rootOffset = new Vector3f();
        boolean active = false;

        if (sleepAlignment.active()) {
            // Sleep replaces the body yaw completely: bed yaw first, then a 90 degree Z tilt to
            // lie flat, then a 270 degree Y turn. The bed offset is used as the root offset.
            rootRotation.identity()
                .rotateY(sleepAlignment.sleepYaw())
                .rotateZ((float) Math.toRadians(90.0))
                .rotateY((float) Math.toRadians(270.0));
            rootOffset.set(sleepAlignment.rootOffset());
            active = true;
        } else if (player.isFallFlying()) {
            float fallTicks = player.getFallFlyingTicks() + partialTicks;
            // The elytra blend grows with the square of flight time and saturates after 10 ticks;
            // for example 5 ticks gives 0.25.
            float elytraAngle = Mth.clamp((fallTicks * fallTicks) / 100.0F, 0.0F, 1.0F);
            rootRotation.rotateX(-elytraAngle * ((float) Math.toRadians(-90.0) - pitchRad));
            Vec3 viewVec = player.getViewVector(partialTicks);
            Vec3 velocity = player.getDeltaMovement();
            // When both horizontal velocity and view are non-negligible, an extra Y turn by the
            // angle between them is added. The sign comes from the 2D cross product, and taking
            // |dot| keeps the angle between 0 and 90 degrees.
            if (velocity.horizontalDistanceSqr() > 1.0e-5 && viewVec.horizontalDistanceSqr() > 1.0e-5) {
                double dot = velocity.horizontal().normalize().dot(viewVec.horizontal().normalize());
                double rollSign = Math.signum(velocity.x * viewVec.z - velocity.z * viewVec.x);
                rootRotation.rotateY((float)(rollSign * Math.acos(Math.min(1.0, Math.abs(dot)))));
            }
            active = true;
        } else {
            float swimAmount = player.getSwimAmount(partialTicks);
            if (swimAmount > 0f) {
                // Same swim angle formula as resolveSwimStateRotation, but read from the live
                // player.
                rootRotation.rotateX((float) Math.toRadians(-Mth.lerp(
                    swimAmount,
                    0.0f,
                    inWater ? -90.0f - player.getXRot() : -90.0f
                )));
                active = true;
            }
        }

        Quaternionf entityRotation = new Quaternionf().identity();
        Vector3f entityOffset = new Vector3f();
        if (active) {
            // The entity rotation is root times inverse body rotation, so multiplying it by the
            // body rotation on the right gives back the root rotation.
            entityRotation.set(rootRotation).mul(new Quaternionf(bodyRotation).invert());
            entityOffset.set(rootOffset);
        }
        // The root offset is copied so the record's value does not share an instance with
        // entityOffset.
        return new SpecialStateTransform(active, rootRotation, new Vector3f(rootOffset), entityRotation, entityOffset);
    }

    /**
     * Decides whether the sleep pose is active, latching it across short gaps. It returns bed yaw,
     * bed direction steps and a root offset; every non-sleeping result uses the fallback yaw with
     * zero steps and a zero offset.
     */
    private static SleepAlignment resolveSleepAlignment(LocalPlayer player, float fallbackRenderBodyYaw) {
        if (player == null) {
            stableSleeping = false;
            sleepExitFrames = 0;
            lastSleepBedStepX = 0;
            lastSleepBedStepZ = 0;
            lastSleepYaw = fallbackRenderBodyYaw;
            return new SleepAlignment(false, fallbackRenderBodyYaw, 0, 0, new Vector3f());
        }

        Direction bedOrientation = player.getBedOrientation();
        boolean rawSleeping = player.isSleeping();
        boolean poseSleeping = player.getPose() == Pose.SLEEPING;
        // Any one of three signals counts as sleeping: the sleep flag, the sleeping pose or a
        // known bed orientation.
        boolean candidateSleeping = rawSleeping || poseSleeping || bedOrientation != null;

        boolean wasStable = stableSleeping;
        if (candidateSleeping) {
            stableSleeping = true;
            sleepExitFrames = 0;
            // A bed orientation refreshes the remembered steps and yaw. Without one, the yaw is
            // seeded from the body yaw only on entry, so a latched sleep keeps its earlier yaw.
            if (bedOrientation != null) {
                lastSleepBedStepX = bedOrientation.getStepX();
                lastSleepBedStepZ = bedOrientation.getStepZ();
                lastSleepYaw = (float) Math.toRadians(-bedOrientation.toYRot());
            } else if (!wasStable) {
                lastSleepYaw = fallbackRenderBodyYaw;
            }
        } else if (stableSleeping) {
            // While latched, each non-sleeping call counts up; only after four in a row is the
            // latch dropped and the memory cleared. A sleeping call in between resets the count.
            sleepExitFrames++;
            if (sleepExitFrames >= SLEEP_EXIT_STABILITY_FRAMES) {
                stableSleeping = false;
                sleepExitFrames = 0;
                lastSleepBedStepX = 0;
                lastSleepBedStepZ = 0;
                lastSleepYaw = fallbackRenderBodyYaw;
            }
        }

        if (!stableSleeping) {
            return new SleepAlignment(false, fallbackRenderBodyYaw, 0, 0, new Vector3f());
        }

        // Live bed data wins; otherwise the remembered values from the last bed orientation carry
        // the pose through the grace frames.
        float sleepYaw = bedOrientation != null ? (float) Math.toRadians(-bedOrientation.toYRot()) : lastSleepYaw;
        int bedStepX = bedOrientation != null ? bedOrientation.getStepX() : lastSleepBedStepX;
        int bedStepZ = bedOrientation != null ? bedOrientation.getStepZ() : lastSleepBedStepZ;
        // The root offset shifts along the bed direction; a bed step of X=1, Z=0 gives (0.45, 0,
        // 0).
        Vector3f rootOffset = new Vector3f(
            (float) bedStepX * LEGACY_SLEEP_BED_OFFSET_METERS,
            0f,
            (float) bedStepZ * LEGACY_SLEEP_BED_OFFSET_METERS
        );
        return new SleepAlignment(true, sleepYaw, bedStepX, bedStepZ, rootOffset);
    }

    /**
     * Piecewise speed map: 0 to walk speed maps linearly to 0..2, walk to sprint maps to 2..4, and
     * beyond sprint it eases toward 6. For example 4.317 gives 2.0, 5.612 gives 4.0 and 7.612
     * gives about 5.26. Zero or negative speed gives 0.
     */
    private static float remapSpeed(float mps) {
        if (mps <= 0f) {
            return 0f;
        }
        float walkScale = 0.4632847f; // 2 / WALK_MPS
        float sprintScale = 1.5444014f; // 2 / (SPRINT_MPS - WALK_MPS)
        float maxSpeed = 6f;
        float k = 0.5f;
        if (mps <= WALK_MPS) {
            return mps * walkScale;
        }
        if (mps <= SPRINT_MPS) {
            return 2f + (mps - WALK_MPS) * sprintScale;
        }
        return 4f + (maxSpeed - 4f) * (1f - (float) Math.exp(-k * (mps - SPRINT_MPS)));
    }

    /**
     * Item class codes: 0 empty, 3 shield, 4 bow, 7 crossbow, 2 trident or tool, 6 spear use, 5
     * food or drink, 1 anything else. The type checks come first, so a bow is classed 4 even
     * though its use animation is also checked later.
     */
    private static int classifyItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return 0;
        }
        Item item = stack.getItem();
        if (item instanceof ShieldItem) {
            return 3;
        }
        if (item instanceof BowItem) {
            return 4;
        }
        if (item instanceof CrossbowItem) {
            return 7;
        }
        if (item instanceof TridentItem) {
            return 2;
        }
        ItemUseAnimation useAnim = stack.getUseAnimation();
        if (useAnim == ItemUseAnimation.SPEAR) {
            return 6;
        }
        if (useAnim == ItemUseAnimation.EAT || useAnim == ItemUseAnimation.DRINK) {
            return 5;
        }
        return item.components().has(DataComponents.TOOL) ? 2 : 1;
    }

    /**
     * A null or empty stack, or an item with no registry key, gives an empty string.
     */
    private static String getItemRegistryId(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return "";
        Identifier key = BuiltInRegistries.ITEM.getKey(stack.getItem());
        return key != null ? key.toString() : "";
    }

    /**
     * Result of the sleep latch: whether sleeping applies, the yaw in radians, the bed direction
     * steps and the root offset derived from them.
     */
    record SleepAlignment(boolean active, float sleepYaw, int bedStepX, int bedStepZ, Vector3f rootOffset) {
    }

    /**
     * Result of the special-state computation: the full root rotation and offset for the graph,
     * and the rotation and offset relative to the body yaw for the pose stack.
     */
    record SpecialStateTransform(boolean active, Quaternionf finalRootRotation, Vector3f rootOffset, Quaternionf entityRotation, Vector3f entityOffset) {
    }
}
