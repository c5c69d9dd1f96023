// Stand-in for Minecraft's CommonComponents: the shared button texts the screens use.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component GUI_BACK = Component.translatable("gui.back");
    public static final Component GUI_DONE = Component.translatable("gui.done");

    private CommonComponents() {
    }
}
