package net.norterio.jaltalix.client.runtime;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * Default key mappings; keys for fancy-only features are created only when fancy mode is
 * available.
 */
public final class CsmClientHotkeyDefaults
{
    private CsmClientHotkeyDefaults()
    {
    }

    public static CsmClientHotkeyBindings createBindings(boolean fancyModeAvailable)
    {
        return new CsmClientHotkeyBindings(
            createOptionalKey(fancyModeAvailable, "key.jaltalix.toggle_graph_f1", 290),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.toggle_mode", 297),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.shadow_debug", 298),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.normal_debug", 299),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.rain_debug", 300),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.rain_capture", 296),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.debug_window", 295),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.camera_benchmark", 292),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.reset_physics", 293),
            new KeyMapping("key.jaltalix.gui", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, KeyMapping.Category.MISC),
            createOptionalKey(fancyModeAvailable, "key.jaltalix.toggle_physics_mode", GLFW.GLFW_KEY_P),
            new KeyMapping("key.jaltalix.toggle_battle_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, KeyMapping.Category.MISC),
            new KeyMapping("key.jaltalix.snapshot_record", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, KeyMapping.Category.MISC),
            new KeyMapping("key.jaltalix.snapshot_marker", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, KeyMapping.Category.MISC),
            new KeyMapping("key.jaltalix.snapshot_export", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, KeyMapping.Category.MISC),
            new KeyMapping("key.jaltalix.radial_menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, KeyMapping.Category.MISC)
        );
    }

    /**
     * Returns null when fancy mode is unavailable, so the key is never registered.
     */
    private static KeyMapping createOptionalKey(boolean fancyModeAvailable, String registryName, int defaultKey)
    {
        if (!fancyModeAvailable) {
            return null;
        }

        return new KeyMapping(
            registryName,
            InputConstants.Type.KEYSYM,
            defaultKey,
            KeyMapping.Category.MISC
        );
    }
}
