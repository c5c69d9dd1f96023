// Stand-in for Minecraft's ItemUseAnimation: how a player holds an item while using it.
package net.minecraft.world.item;

public enum ItemUseAnimation {
    NONE,
    EAT,
    DRINK,
    BLOCK,
    BOW,
    SPEAR,
    CROSSBOW
}
