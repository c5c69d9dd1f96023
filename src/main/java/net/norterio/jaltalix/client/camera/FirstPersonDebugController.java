/*
 * Holds the property key and 45-degree yaw and pitch values for a debug first-person lock, and
 * decides from a system property and client state whether the lock applies.
 */
package net.norterio.jaltalix.client.camera;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class FirstPersonDebugController {
    public static final String LOCK_45_PROPERTY = "jaltalix.debug.lockFirstPerson45";
    public static final float LOCKED_YAW_DEGREES = 45.0F;
    public static final float LOCKED_PITCH_DEGREES = 45.0F;

    private FirstPersonDebugController() {
    }

    public static boolean isLockedInputEnabled(Minecraft minecraft) {
        // An unset property counts as "true", so the lock is on unless the property is set to
        // something else; the null checks run before isFeatureActive is called.
        return Boolean.parseBoolean(System.getProperty(LOCK_45_PROPERTY, "true"))
                && minecraft != null
                && minecraft.player != null
                && LegacyFirstPersonView.isFeatureActive(minecraft);
    }

    public static void applyLockedRotations(LocalPlayer player) {
        // Intentionally does nothing.
    }
}
