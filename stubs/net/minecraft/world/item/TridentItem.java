// Stand-in for Minecraft's TridentItem: a trident, used with the SPEAR animation.
package net.minecraft.world.item;

import net.minecraft.resources.Identifier;

public class TridentItem extends Item {
    public TridentItem(Identifier id) {
        super(id);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.SPEAR;
    }
}
