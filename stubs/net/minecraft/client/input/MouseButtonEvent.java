// Stand-in for Minecraft's MouseButtonEvent: a mouse button at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() {
        return buttonInfo.button();
    }
}
