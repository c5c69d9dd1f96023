/*
 * Reports whether either Shift key is held by polling the client window's key state directly
 * rather than through a key mapping, so rebinding has no effect on the answer, and with no client
 * it returns false.
 */
package net.norterio.jaltalix.client.runtime;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.Window;

import net.minecraft.client.Minecraft;

import org.lwjgl.glfw.GLFW;

public final class CsmClientInputHelper
{
    private CsmClientInputHelper()
    {
    }

    public static boolean isShiftDown(Minecraft minecraft)
    {
        if (minecraft == null) {
            return false;
        }

        Window window = minecraft.getWindow();
        return InputConstants.isKeyDown(window, GLFW.GLFW_KEY_LEFT_SHIFT)
            || InputConstants.isKeyDown(window, GLFW.GLFW_KEY_RIGHT_SHIFT);
    }
}
