// Stand-in for Minecraft's SpecialModelRenderer: a hand-written item model renderer.
package net.minecraft.client.renderer.special;

public interface SpecialModelRenderer<T> {
}
