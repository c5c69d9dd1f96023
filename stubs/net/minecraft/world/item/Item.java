// Stand-in for Minecraft's Item: registered under the identifier it is made with, with its data
// components; plain items have no use animation.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class Item {
    private final DataComponentMap components = new DataComponentMap();

    public Item(Identifier id) {
        Registry.register(BuiltInRegistries.ITEM, id, this);
    }

    public DataComponentMap components() {
        return components;
    }

    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.NONE;
    }
}
