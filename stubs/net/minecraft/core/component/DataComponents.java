// Stand-in for Minecraft's DataComponents: the item data the mod reads (the crossbow's loaded
// projectiles are kept as a plain list of stacks).
package net.minecraft.core.component;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Tool;
import net.minecraft.world.item.equipment.Equippable;

public final class DataComponents {
    public static final DataComponentType<Tool> TOOL = new DataComponentType<>("minecraft:tool");
    public static final DataComponentType<Equippable> EQUIPPABLE = new DataComponentType<>("minecraft:equippable");
    public static final DataComponentType<List<ItemStack>> CHARGED_PROJECTILES = new DataComponentType<>("minecraft:charged_projectiles");

    private DataComponents() {
    }
}
