// Stand-in for Minecraft's DataComponentMap: item data values by component type; set() lets the host
// give an item its data.
package net.minecraft.core.component;

import java.util.HashMap;
import java.util.Map;

public final class DataComponentMap {
    private final Map<DataComponentType<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return (T) values.get(type);
    }

    public boolean has(DataComponentType<?> type) {
        return values.containsKey(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        values.put(type, value);
    }
}
