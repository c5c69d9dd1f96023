// Stand-in for Minecraft's MouseHandler: the cursor position (the mod moves it through an accessor).
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double xpos;
    private double ypos;

    public MouseHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
