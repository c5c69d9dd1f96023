// Stand-in for Minecraft's AbstractBoat: its driver is the first living passenger; the paddle states
// are set by the host.
package net.minecraft.world.entity.vehicle.boat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class AbstractBoat extends Entity {
    private boolean leftPaddle;
    private boolean rightPaddle;

    public AbstractBoat(EntityType type, Level level) {
        super(type, level);
    }

    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity living ? living : null;
    }

    /**
     * Side 0 is the left paddle, 1 the right one.
     */
    public boolean getPaddleState(int side) {
        return side == 0 ? leftPaddle : rightPaddle;
    }
}
