// Stand-in for Minecraft's ShieldItem: a shield, used with the BLOCK animation.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class ShieldItem extends Item {
    public ShieldItem(Identifier id) {
        super(id);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.BLOCK;
    }
}
