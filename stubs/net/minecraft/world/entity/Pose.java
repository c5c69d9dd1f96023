// Stand-in for Minecraft's entity Pose.
package net.minecraft.world.entity;

/**
 * Fewer poses than Minecraft has.
 */
public enum Pose {
    STANDING,
    SLEEPING,
    SWIMMING,
    CROUCHING
}
