// Stand-in for Minecraft's BowItem: a bow, used with the BOW animation.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class BowItem extends Item {
    public BowItem(Identifier id) {
        super(id);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BOW;
    }
}
