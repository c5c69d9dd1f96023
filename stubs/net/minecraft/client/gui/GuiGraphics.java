// Stand-in for Minecraft's GuiGraphics: nothing is rasterised; every fill, text and sprite draw is
// recorded as one line in `drawn` (e.g. `fill 0,0,10,10 #FF000000`, `text 4,4 "Hi" #FFFFFFFF`).
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();
    private final Minecraft minecraft;

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public int guiWidth() {
        return minecraft.getWindow().getGuiScaledWidth();
    }

    public int guiHeight() {
        return minecraft.getWindow().getGuiScaledHeight();
    }

    /**
     * Starts a new layer over what was drawn so far; the record keeps draw order anyway.
     */
    public void nextStratum() {
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {
        drawn.add(String.format("fill %d,%d,%d,%d #%08X", x0, y0, x1, y1, color));
    }

    public void drawString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x, y, color, true);
    }

    public void drawString(Font font, String text, int x, int y, int color, boolean dropShadow) {
        // dropShadow is not recorded, so shadowed and plain text record alike.
        drawn.add(String.format("text %d,%d \"%s\" #%08X", x, y, text, color));
    }

    public void drawString(Font font, Component text, int x, int y, int color) {
        drawString(font, text.getString(), x, y, color, true);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        drawn.add(String.format("sprite %s %d,%d,%d,%d", sprite, x, y, width, height));
    }

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height, int color) {
        drawn.add(String.format("sprite %s %d,%d,%d,%d #%08X", sprite, x, y, width, height, color));
    }

    /**
     * Draws the part (u, v, width, height) of a sprite of textureWidth x textureHeight at (x, y).
     */
    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int textureWidth, int textureHeight,
                           int u, int v, int x, int y, int width, int height) {
        drawn.add(String.format("sprite %s %d,%d,%d,%d from %d,%d of %dx%d",
            sprite, x, y, width, height, u, v, textureWidth, textureHeight));
    }

    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v,
                     int width, int height, int textureWidth, int textureHeight) {
        // u, v and the texture size are not recorded.
        drawn.add(String.format("blit %s %d,%d,%d,%d", texture, x, y, width, height));
    }
}
