// Stand-in for Minecraft's KeyMapping: name, default key, and a click counter that the host's click()
// raises and consumeClick() drains.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private final InputConstants.Key defaultKey;
    private int clickCount;

    /**
     * category is dropped; Minecraft keeps it and registers the mapping.
     */
    public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
        this.name = name;
        this.defaultKey = type.getOrCreate(keyCode);
    }

    public String getName() {
        return name;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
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
