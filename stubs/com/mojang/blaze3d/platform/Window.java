// Stand-in for Blaze3D's Window: framebuffer size and GUI scale, and the keys the host holds down.
package com.mojang.blaze3d.platform;

import java.util.HashSet;
import java.util.Set;

public class Window {
    public final Set<Integer> pressedKeys = new HashSet<>();
    private final int width;
    private final int height;
    private final int guiScale;

    public Window(int width, int height, int guiScale) {
        this.width = width;
        this.height = height;
        this.guiScale = guiScale;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getGuiScaledWidth() {
        return (width + guiScale - 1) / guiScale;
    }

    public int getGuiScaledHeight() {
        return (height + guiScale - 1) / guiScale;
    }
}
