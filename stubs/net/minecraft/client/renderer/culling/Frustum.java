// Stand-in for Minecraft's Frustum: the view volume used to cull entities.
package net.minecraft.client.renderer.culling;

public class Frustum {
}
