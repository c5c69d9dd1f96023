// Stand-in for Minecraft's CrossbowItem: a crossbow, used with the CROSSBOW animation.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;

public class CrossbowItem extends Item {
    public CrossbowItem(Identifier id) {
        super(id);
    }

    @Override
    public ItemUseAnimation getUseAnimation(ItemStack stack) {
        return ItemUseAnimation.CROSSBOW;
    }

    /**
     * Loaded when the stack carries charged projectiles.
     */
    public static boolean isCharged(ItemStack stack) {
        List<ItemStack> projectiles = stack.get(DataComponents.CHARGED_PROJECTILES);
        return projectiles != null && !projectiles.isEmpty();
    }
}
