// Stand-in for Minecraft's Blocks: air and the ground blocks the mod tells apart.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block();
    public static final Block GRASS_BLOCK = new Block();
    public static final Block DIRT = new Block();
    public static final Block COARSE_DIRT = new Block();
    public static final Block DIRT_PATH = new Block();
    public static final Block SAND = new Block();
    public static final Block RED_SAND = new Block();
    public static final Block GRAVEL = new Block();

    private Blocks() {
    }
}
