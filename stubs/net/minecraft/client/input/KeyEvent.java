// Stand-in for Minecraft's KeyEvent: a key press (GLFW key code, scancode, modifier bits).
package net.minecraft.client.input;

import org.lwjgl.glfw.GLFW;

public record KeyEvent(int key, int scancode, int modifiers) {
    public boolean isEscape() {
        return key == GLFW.GLFW_KEY_ESCAPE;
    }
}
