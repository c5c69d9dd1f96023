// Stand-in for Minecraft's KeyMapping: name, default key and category, a held flag and a click
// counter that the host's click() raises and consumeClick() drains.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key defaultKey;
    private final Category category;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean down) {
        this.isDown = down;
    }

    /**
     * One press of the key, as the host's keyboard handler reports it.
     */
    public void click() {
        clickCount++;
    }

    public boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    public record Category(Identifier id) {
        public static final Category MISC = new Category(Identifier.withDefaultNamespace("misc"));
    }
}
