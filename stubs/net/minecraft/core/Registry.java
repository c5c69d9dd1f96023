// Stand-in for Minecraft's Registry: the identifier each registered object was registered under.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class Registry<T> {
    private final Map<T, Identifier> keys = new HashMap<>();

    public static <T> T register(Registry<? super T> registry, Identifier id, T value) {
        registry.keys.put(value, id);
        return value;
    }

    /**
     * Null when the object was never registered.
     */
    public Identifier getKey(T value) {
        // Minecraft's item registry gives air.
        return keys.get(value);
    }
}
