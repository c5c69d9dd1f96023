// Stand-in for Minecraft's Screen: init(width, height) sizes it and runs init(); it keeps the added
// widgets, draws them, gives clicks to the widget under the pointer (which then has focus) and keys
// and typed characters to the focused widget; Escape and onClose() close it as vanilla does.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public abstract class Screen {
    public static final Identifier MENU_BACKGROUND = Identifier.withDefaultNamespace("textures/gui/menu_background.png");

    protected final Component title;
    protected final Minecraft minecraft;
    protected final Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
        this.minecraft = Minecraft.getInstance();
        this.font = minecraft.font;
    }

    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        children.clear();
        setFocused(null);
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return children;
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        if (widget != null) {
            widget.setFocused(true);
        }
        focused = widget;
    }

    /**
     * One frame of the open screen: the background, then render().
     */
    public final void renderWithTooltipAndSubtitles(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Minecraft's Screen also draws the pending tooltips and the subtitle overlay after
        // render(). This stub draws only the background and render().
        renderBackground(graphics, mouseX, mouseY, partialTick);
        render(graphics, mouseX, mouseY, partialTick);
    }

    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) {
            widget.render(graphics, mouseX, mouseY, partialTick);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        renderMenuBackgroundTexture(graphics, MENU_BACKGROUND, 0, 0, 0.0F, 0.0F, width, height);
    }

    public static void renderMenuBackgroundTexture(GuiGraphics graphics, Identifier texture, int x, int y,
                                                   float u, float v, int width, int height) {
        graphics.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, u, v, width, height, 32, 32);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : children) {
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                if (event.button() == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == 0 && dragging) {
            dragging = false;
            if (focused != null) {
                return focused.mouseReleased(event);
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && event.button() == 0 && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean keyPressed(KeyEvent event) {
        // Escape always closes the screen here. Minecraft's Screen first asks shouldCloseOnEsc(),
        // and it uses keys the focused widget leaves unhandled for Tab and arrow-key focus
        // navigation, which this stub lacks.
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }
}
