// Stand-in for Minecraft's Entity: position (with the previous tick's for interpolation), motion,
// view angles, pose, riding, and the flags the mod reads; the host sets them.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static int nextId = 1;

    private final int id = nextId++;
    private final EntityType type;
    private final Level level;
    private Vec3 position = Vec3.ZERO;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    private float yRot;
    private float xRot;
    public float yRotO;
    public float xRotO;
    private Vec3 deltaMovement = Vec3.ZERO;
    private boolean onGround;
    public boolean wasTouchingWater;
    public double fallDistance;
    private Pose pose = Pose.STANDING;
    private boolean sprinting;
    private boolean swimming;
    private boolean invisible;
    protected float eyeHeight;
    protected float bbWidth;
    protected float bbHeight;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public EntityType getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public double getX() {
        return position.x;
    }

    public double getY() {
        return position.y;
    }

    public double getZ() {
        return position.z;
    }

    public Vec3 position() {
        return position;
    }

    /**
     * Only stores the point; Minecraft's setPos also moves the bounding box and updates the cached
     * block and chunk positions.
     */
    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    /**
     * The current position and angles become the previous tick's, as at the start of a tick.
     */
    public void setOldPosAndRot() {
        xo = xOld = getX();
        yo = yOld = getY();
        zo = zOld = getZ();
        yRotO = yRot;
        xRotO = xRot;
    }

    public Vec3 getPosition(float partialTick) {
        return new Vec3(Mth.lerp(partialTick, xo, getX()), Mth.lerp(partialTick, yo, getY()), Mth.lerp(partialTick, zo, getZ()));
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement;
    }

    public float getYRot() {
        return yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getViewYRot(float partialTick) {
        return partialTick == 1.0F ? yRot : Mth.lerp(partialTick, yRotO, yRot);
    }

    public float getViewXRot(float partialTick) {
        return partialTick == 1.0F ? xRot : Mth.lerp(partialTick, xRotO, xRot);
    }

    /**
     * The unit vector the entity looks along (yaw 0 looks to +Z, pitch 90 looks down).
     */
    public Vec3 getViewVector(float partialTick) {
        float pitch = getViewXRot(partialTick) * Mth.DEG_TO_RAD;
        float yaw = -getViewYRot(partialTick) * Mth.DEG_TO_RAD;
        float cosPitch = Mth.cos(pitch);
        return new Vec3(Mth.sin(yaw) * cosPitch, -Mth.sin(pitch), Mth.cos(yaw) * cosPitch);
    }

    public double distanceToSqr(Entity other) {
        return position.distanceToSqr(other.position);
    }

    public boolean onGround() {
        return onGround;
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInWater() {
        return wasTouchingWater;
    }

    public Pose getPose() {
        return pose;
    }

    public void setPose(Pose pose) {
        this.pose = pose;
    }

    public boolean isCrouching() {
        return pose == Pose.CROUCHING;
    }

    public boolean isVisuallySwimming() {
        return pose == Pose.SWIMMING;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    /**
     * Nothing here sets swimming, so this stays false, unlike Minecraft, where setSwimming changes
     * it.
     */
    public boolean isSwimming() {
        return swimming;
    }

    /**
     * Nothing here sets invisible, so this stays false; Minecraft's setInvisible changes it.
     */
    public boolean isInvisible() {
        return invisible;
    }

    public float getEyeHeight() {
        return eyeHeight;
    }

    public float getBbWidth() {
        return bbWidth;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    /**
     * Always succeeds and returns true here; Minecraft refuses some mounts, such as the current
     * vehicle again or a vehicle that cannot take the passenger, and then returns false.
     */
    public boolean startRiding(Entity vehicle) {
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.getFirst();
    }
}
