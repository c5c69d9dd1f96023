// Stand-in for Minecraft's ResourceManager: the resource packs a reload reads; the mod's listener
// reads its model files itself.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
