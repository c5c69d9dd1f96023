// Stand-in for Minecraft's Attributes: the attributes the mod reads, with vanilla defaults.
package net.minecraft.world.entity.ai.attributes;

public final class Attributes {
    public static final Attribute CAMERA_DISTANCE = new Attribute("minecraft:camera_distance", 4.0);
    public static final Attribute MOVEMENT_SPEED = new Attribute("minecraft:movement_speed", 0.7);
    public static final Attribute SCALE = new Attribute("minecraft:scale", 1.0);

    private Attributes() {
    }
}
