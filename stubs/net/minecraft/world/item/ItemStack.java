// Stand-in for Minecraft's ItemStack: an item with its own data on top of the item's; EMPTY has no
// item.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final DataComponentMap components = new DataComponentMap();

    public ItemStack(Item item) {
        this.item = item;
    }

    /**
     * Empty only for a null item; Minecraft also counts air or a count below one as empty.
     */
    public boolean isEmpty() {
        return item == null;
    }

    public Item getItem() {
        return item;
    }

    public <T> T get(DataComponentType<? extends T> type) {
        if (components.has(type) || item == null) {
            return components.get(type);
        }
        return item.components().get(type);
    }

    public <T> void set(DataComponentType<T> type, T value) {
        components.set(type, value);
    }

    public ItemUseAnimation getUseAnimation() {
        return isEmpty() ? ItemUseAnimation.NONE : item.getUseAnimation(this);
    }
}
