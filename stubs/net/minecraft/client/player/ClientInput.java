// Stand-in for Minecraft's ClientInput: the movement keys held and the resulting move vector
// (x sideways, y forward), both set by the host.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class ClientInput {
    public Input keyPresses = Input.EMPTY;
    public Vec2 moveVector = Vec2.ZERO;

    public Vec2 getMoveVector() {
        return moveVector;
    }
}
