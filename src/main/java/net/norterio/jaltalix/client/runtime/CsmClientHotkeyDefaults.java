/*
 * Builds the default bindings record from each key's registry name and GLFW default key. Ten keys
 * (F1, F8, F9, F10, F11, F7, F6, F3, F4 and P) go through createOptionalKey and are null outside
 * developer mode. The GUI, battle, snapshot and radial menu keys (K, B, O, I, U and R) are always
 * created.
 */
package net.norterio.jaltalix.client.runtime;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

/**
 * Default key mappings; keys for development-only features are created only in developer
 * mode.
 */
public final class CsmClientHotkeyDefaults
{
    private CsmClientHotkeyDefaults()
    {
    }

    public static CsmClientHotkeyBindings createBindings(boolean developerMode)
    {
        // The arguments are positional in the record's component order and all share one type.
        // Swapping two lines therefore swaps which action each key triggers, and nothing fails to
        // compile.
        return new CsmClientHotkeyBindings(
            createOptionalKey(developerMode, "key.jaltalix.toggle_graph_f1", GLFW.GLFW_KEY_F1),
            createOptionalKey(developerMode, "key.jaltalix.toggle_mode", GLFW.GLFW_KEY_F8),
            createOptionalKey(developerMode, "key.jaltalix.shadow_debug", GLFW.GLFW_KEY_F9),
            createOptionalKey(developerMode, "key.jaltalix.normal_debug", GLFW.GLFW_KEY_F10),
            createOptionalKey(developerMode, "key.jaltalix.rain_debug", GLFW.GLFW_KEY_F11),
            createOptionalKey(developerMode, "key.jaltalix.rain_capture", GLFW.GLFW_KEY_F7),
            createOptionalKey(developerMode, "key.jaltalix.debug_window", GLFW.GLFW_KEY_F6),
            createOptionalKey(developerMode, "key.jaltalix.camera_benchmark", GLFW.GLFW_KEY_F3),
            createOptionalKey(developerMode, "key.jaltalix.reset_physics", GLFW.GLFW_KEY_F4),
            new KeyMapping("key.jaltalix.gui", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_K, KeyMapping.Category.MISC),
            createOptionalKey(developerMode, "key.jaltalix.toggle_physics_mode", GLFW.GLFW_KEY_P),
            new KeyMapping("key.jaltalix.toggle_battle_mode", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_B, KeyMapping.Category.MISC),
            new KeyMapping("key.jaltalix.snapshot_record", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_O, KeyMapping.Category.MISC),
            new KeyMapping("key.jaltalix.snapshot_marker", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_I, KeyMapping.Category.MISC),
            new KeyMapping("key.jaltalix.snapshot_export", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_U, KeyMapping.Category.MISC),
            new KeyMapping("key.jaltalix.radial_menu", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, KeyMapping.Category.MISC)
        );
    }

    /**
     * Returns null outside developer mode, so the key is never registered.
     */
    private static KeyMapping createOptionalKey(boolean developerMode, String registryName, int defaultKey)
    {
        if (!developerMode) {
            return null;
        }

        // Developer keys are built the same way as the keys that are always present: keyboard
        // keysym type in the MISC category.
        return new KeyMapping(
            registryName,
            InputConstants.Type.KEYSYM,
            defaultKey,
            KeyMapping.Category.MISC
        );
    }
}
