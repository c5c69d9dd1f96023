/*
 * Mixin on Camera that exposes its private fields and setters through
 * GameplayCameraHooks.CameraAccess. After every Camera.setup it passes the camera to
 * GameplayCameraHooks.applyCameraSetup. Because that call is injected at the tail, vanilla has
 * already placed and oriented the camera, so the hook reads vanilla's result and anything it
 * writes replaces that result for the frame. The getters return the camera's live vector and
 * quaternion objects, so changes made to them change the camera directly.
 */
package net.norterio.jaltalix.mixin;

import net.norterio.jaltalix.client.camera.GameplayCameraHooks;
import net.minecraft.client.Camera;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the legacy third-person camera skew by hooking the camera setup path.
 */
@Mixin(Camera.class)
public abstract class CameraMixin implements GameplayCameraHooks.CameraAccess {
    /**
     * Each shadow field must match the name and type of a private field in Camera for the mixin to
     * apply.
     */
    @Shadow private float eyeHeight;
    @Shadow private float eyeHeightOld;
    @Shadow private net.minecraft.world.phys.Vec3 position;
    @Shadow private org.joml.Vector3f forwards;
    @Shadow private org.joml.Vector3f up;
    @Shadow private org.joml.Vector3f left;
    @Shadow private org.joml.Quaternionf rotation;
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow private net.minecraft.world.level.Level level;
    @Shadow private net.minecraft.world.entity.Entity entity;

    @Shadow protected abstract void setRotation(float yRot, float xRot);

    @Shadow protected abstract void setPosition(double x, double y, double z);

    /**
     * This runs after setup's own position and rotation logic has finished.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void csm$applyLegacyThirdPersonSkew(net.minecraft.world.level.Level level,
                                                net.minecraft.world.entity.Entity entity,
                                                boolean detached,
                                                boolean thirdPersonReverse,
                                                float partialTicks,
                                                CallbackInfo callbackInfo) {
        GameplayCameraHooks.applyCameraSetup(this,
            net.minecraft.client.Minecraft.getInstance(),
            entity,
            detached,
            thirdPersonReverse,
            partialTicks);
    }

    @Override
    public net.minecraft.world.level.Level csm$getLevel() {
        return this.level;
    }

    @Override
    public net.minecraft.world.entity.Entity csm$getEntity() {
        return this.entity;
    }

    @Override
    public float csm$getEyeHeightOld() {
        return this.eyeHeightOld;
    }

    @Override
    public float csm$getEyeHeight() {
        return this.eyeHeight;
    }

    /**
     * This goes through the shadowed setPosition rather than writing the field, so any state
     * vanilla updates along with the position stays consistent.
     */
    @Override
    public void csm$setPosition(double x, double y, double z) {
        this.setPosition(x, y, z);
    }

    /**
     * This returns the live quaternion, not a copy.
     */
    @Override
    public org.joml.Quaternionf csm$getRotation() {
        return this.rotation;
    }

    @Override
    public net.minecraft.world.phys.Vec3 csm$getPosition() {
        return this.position;
    }

    @Override
    public org.joml.Vector3f csm$getLeft() {
        return this.left;
    }

    @Override
    public org.joml.Vector3f csm$getUp() {
        return this.up;
    }

    @Override
    public org.joml.Vector3f csm$getForwards() {
        return this.forwards;
    }

    /**
     * Vanilla setRotation rebuilds the quaternion and the forward, up and left vectors from the
     * two angles.
     */
    @Override
    public void csm$setRotation(float yRot, float xRot) {
        this.setRotation(yRot, xRot);
    }

    /**
     * This writes only the two angles and leaves the quaternion and axis vectors as they are, so
     * they can disagree until something rebuilds them. The parameter order is xRot then yRot.
     */
    @Override
    public void csm$setAngles(float xRot, float yRot) {
        this.xRot = xRot;
        this.yRot = yRot;
    }

    /**
     * Values are copied into the camera's existing objects, so references already held elsewhere
     * see the new orientation and the caller's objects are not kept. The angle order here is yRot
     * then xRot.
     */
    @Override
    public void csm$setOrientation(org.joml.Quaternionf rotation,
                                   org.joml.Vector3f forwards,
                                   org.joml.Vector3f up,
                                   org.joml.Vector3f left,
                                   float yRot,
                                   float xRot) {
        this.rotation.set(rotation);
        this.forwards.set(forwards);
        this.up.set(up);
        this.left.set(left);
        this.yRot = yRot;
        this.xRot = xRot;
    }
}
