package jaltalix;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;

/**
 * The selectable list of mapping keys on the equipment screen; each row shows its label.
 */
final class MappingList extends ObjectSelectionList<MappingList.MappingEntry> {

    MappingList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    /**
     * One mapping: the key looked up in the item's mappings and the label shown for it.
     */
    static final class MappingEntry extends Entry<MappingEntry> {
        /**
         * key is what lookups use. label is only drawn and narrated, so two rows may share a
         * label.
         */
        final String key;
        final String label;

        MappingEntry(String key, String label) {
            this.key = key;
            this.label = label;
        }

        @Override
        public void renderContent(GuiGraphics g, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Same 4 px, 2 px inset and opaque white as the bone tree rows.
            g.drawString(Minecraft.getInstance().font, label, this.getX() + 4, this.getY() + 2, 0xFFFFFFFF);
        }

        @Override
        public Component getNarration() {
            return Component.literal(label);
        }
    }
}
