// Stand-in for Minecraft's ChatFormatting: the text colour the mod's hints use.
package net.minecraft;

public enum ChatFormatting {
    GRAY
}
