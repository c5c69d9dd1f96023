// Stand-in for Minecraft's ObjectSelectionList: a vertical list of rows (itemHeight apart, centred,
// getRowWidth() wide) starting at y; a left click selects the row under the pointer. No scrolling.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.minecraft = minecraft;
        this.itemHeight = itemHeight;
    }

    public int getRowWidth() {
        return 220;
    }

    public List<E> children() {
        return children;
    }

    protected void clearEntries() {
        children.clear();
        selected = null;
    }

    protected int addEntry(E entry) {
        children.add(entry);
        return children.size() - 1;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    private int rowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    private int rowTop(int index) {
        return getY() + 4 + index * itemHeight;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // The row maths here uses no scroll offset, scrollbar or header. Minecraft's list instead
        // shifts each row by its scroll amount and handles clicks on its scrollbar.
        if (!isActive() || event.button() != 0 || !isMouseOver(event.x(), event.y())) {
            return false;
        }
        for (int i = 0; i < children.size(); i++) {
            int top = rowTop(i);
            if (event.x() >= rowLeft() && event.x() < rowLeft() + getRowWidth()
                    && event.y() >= top && event.y() < top + itemHeight) {
                setSelected(children.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * Draws the rows that lie inside the list; the selected row gets a grey frame.
     */
    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (int i = 0; i < children.size(); i++) {
            Entry<E> entry = children.get(i);
            entry.x = rowLeft();
            entry.y = rowTop(i);
            entry.width = getRowWidth();
            entry.height = itemHeight - 4;
            // This stub skips any row that would cross the list's bottom edge, along with every
            // row after it. Minecraft's list draws such rows clipped and lets the user scroll to
            // them.
            if (entry.y + entry.height > getY() + height) {
                break;
            }
            if (entry == selected) {
                graphics.fill(entry.x - 2, entry.y - 2, entry.x + entry.width + 2, entry.y + entry.height + 2, 0xFF808080);
                graphics.fill(entry.x - 1, entry.y - 1, entry.x + entry.width + 1, entry.y + entry.height + 1, 0xFF000000);
            }
            boolean hovered = mouseX >= entry.x && mouseX < entry.x + entry.width
                && mouseY >= entry.y && mouseY < entry.y + entry.height;
            entry.renderContent(graphics, mouseX, mouseY, hovered, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        private int x;
        private int y;
        private int width;
        private int height;

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public abstract void renderContent(GuiGraphics graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public abstract Component getNarration();
    }
}
