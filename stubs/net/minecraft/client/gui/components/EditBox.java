// Stand-in for Minecraft's EditBox: a one-line text field; typed characters go to the end of the
// value while it has focus, Backspace removes the last one, and the responder hears every change.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private static final Identifier SPRITE = Identifier.withDefaultNamespace("widget/text_field");
    private static final Identifier SPRITE_HIGHLIGHTED = Identifier.withDefaultNamespace("widget/text_field_highlighted");

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        // Typed text is only added to the end, and Backspace only trims the end. There is no
        // cursor, selection, Ctrl word deletion or character filter. Minecraft's EditBox instead
        // edits at its cursor and drops characters that are not allowed in chat.
        String typed = event.codepointAsString();
        if (value.length() + typed.length() <= maxLength) {
            setValue(value + typed);
        }
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (isActive() && isFocused() && event.key() == GLFW.GLFW_KEY_BACKSPACE) {
            if (!value.isEmpty()) {
                setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            }
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.blitSprite(RenderPipelines.GUI_TEXTURED, isFocused() ? SPRITE_HIGHLIGHTED : SPRITE, getX(), getY(), width, height);
        int textY = getY() + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.drawString(font, hint.getString(), getX() + 4, textY, 0xFF808080);
        } else {
            graphics.drawString(font, font.plainSubstrByWidth(value, width - 8), getX() + 4, textY, 0xFFE0E0E0);
        }
    }
}
