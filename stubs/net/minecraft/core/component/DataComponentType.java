// Stand-in for Minecraft's DataComponentType: the key of one kind of item data, typed by its value.
package net.minecraft.core.component;

public final class DataComponentType<T> {
    private final String name;

    public DataComponentType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
