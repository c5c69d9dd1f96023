// Stand-in for Minecraft's Camera: position and orientation set up from the entity it follows
// (eye position, view angles; detached cameras pulled 4 blocks back, without block collision).
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private static final float DETACHED_DISTANCE = 4.0F;

    private Level level;
    private Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, -1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(-1.0F, 0.0F, 0.0F);
    private final Quaternionf rotation = new Quaternionf();
    private float xRot;
    private float yRot;
    private float eyeHeight;
    private float eyeHeightOld;
    private float partialTickTime;

    public void setup(Level level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.level = level;
        this.entity = entity;
        this.partialTickTime = partialTick;
        // Shifts the eye height on every setup call, with no smoothing. Minecraft's Camera does
        // this in tick() instead, where it moves eyeHeight halfway towards the entity's eye height
        // each tick.
        this.eyeHeightOld = this.eyeHeight;
        this.eyeHeight = entity.getEyeHeight();
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        setPosition(
            Mth.lerp(partialTick, entity.xo, entity.getX()),
            Mth.lerp(partialTick, entity.yo, entity.getY()) + Mth.lerp(partialTick, eyeHeightOld, eyeHeight),
            Mth.lerp(partialTick, entity.zo, entity.getZ()));
        if (detached) {
            if (thirdPersonReverse) {
                setRotation(yRot + 180.0F, -xRot);
            }
            Vector3f back = new Vector3f(0.0F, 0.0F, DETACHED_DISTANCE).rotate(rotation);
            setPosition(position.x + back.x, position.y + back.y, position.z + back.z);
        }
    }

    protected void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
        new Vector3f(0.0F, 0.0F, -1.0F).rotate(rotation, forwards);
        new Vector3f(0.0F, 1.0F, 0.0F).rotate(rotation, up);
        new Vector3f(-1.0F, 0.0F, 0.0F).rotate(rotation, left);
    }

    protected void setPosition(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public Entity entity() {
        return entity;
    }

    public Vec3 position() {
        return position;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public float getPartialTickTime() {
        return partialTickTime;
    }
}
