// Stand-in for Minecraft's Tool data component: present on items that mine (pickaxes, axes...).
package net.minecraft.world.item.component;

public record Tool() {
}
