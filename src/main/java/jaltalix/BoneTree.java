package jaltalix;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.network.chat.Component;

/**
 * The list of the model's bones on the equipment screen, one row a bone; the selected row is the
 * selected node.
 */
final class BoneTree extends ObjectSelectionList<BoneTree.BoneNode> {
    /**
     * setSelected keeps this in step with the list. Null means no row is selected.
     */
    BoneNode selectedNode;

    BoneTree(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(minecraft, width, height, y, itemHeight);
    }

    @Override
    public void setSelected(BoneNode node) {
        super.setSelected(node);
        // Assigned after super, so it holds whatever the list was told to select, null included.
        this.selectedNode = node;
    }

    /**
     * One bone, shown by its name.
     */
    static final class BoneNode extends Entry<BoneNode> {
        final String name;

        BoneNode(String name) {
            this.name = name;
        }

        @Override
        public void renderContent(GuiGraphics g, int mouseX, int mouseY, boolean hovered, float partialTick) {
            // Text sits 4 px in and 2 px down from the row's corner, in opaque white (ARGB).
            g.drawString(Minecraft.getInstance().font, name, this.getX() + 4, this.getY() + 2, 0xFFFFFFFF);
        }

        @Override
        public Component getNarration() {
            return Component.literal(name);
        }
    }
}
