// Stand-in for Minecraft's chat Component: literal or translated text (through I18n); getString()
// gives the plain text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;
import net.minecraft.client.resources.language.I18n;

public class Component {
    private final String text;
    private final String key;
    private final Object[] args;

    private Component(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(null, key, args);
    }

    /**
     * Colours are not drawn by the stand-in renderer, so the formatting is accepted and dropped.
     */
    public Component withStyle(ChatFormatting formatting) {
        return this;
    }

    public String getString() {
        if (key != null) {
            Object[] plainArgs = new Object[args.length];
            for (int i = 0; i < args.length; i++) {
                plainArgs[i] = args[i] instanceof Component c ? c.getString() : args[i];
            }
            return I18n.get(key, plainArgs);
        }
        return text;
    }

    @Override
    public String toString() {
        return getString();
    }
}
