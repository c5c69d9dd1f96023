// Stand-in for Minecraft's Gui (the in-game HUD): the mod's HUD mixin hooks into it.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;

public class Gui {
    private final Minecraft minecraft;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }
}
