// Stand-in for Minecraft's AbstractWidget: a rectangle with a message, visible/active/focused state,
// drawn when visible and clicked with the left button when active and under the pointer.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private int x;
    private int y;
    protected int width;
    protected int height;
    protected Component message;
    protected boolean isHovered;
    private boolean focused;
    public boolean active = true;
    public boolean visible = true;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public final void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (visible) {
            isHovered = isMouseOver(mouseX, mouseY);
            renderWidget(graphics, mouseX, mouseY, partialTick);
        }
    }

    protected abstract void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);

    /**
     * Plays no click sound here, unlike Minecraft, which plays the button-down sound before
     * calling onClick.
     */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (isActive() && event.button() == 0 && isMouseOver(event.x(), event.y())) {
            onClick(event, doubleClick);
            return true;
        }
        return false;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    /**
     * Calls no release hook, unlike Minecraft, which runs onRelease for a valid button before
     * returning true.
     */
    public boolean mouseReleased(MouseButtonEvent event) {
        return event.button() == 0;
    }

    /**
     * Calls no drag hook, unlike Minecraft, which runs onDrag for a valid button before returning
     * true.
     */
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return event.button() == 0;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    public boolean isMouseOver(double mouseX, double mouseY) {
        return isActive() && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean isActive() {
        return visible && active;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }
}
