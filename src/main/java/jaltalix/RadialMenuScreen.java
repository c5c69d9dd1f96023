package jaltalix;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.norterio.jaltalix.client.runtime.CsmClientHotkeyActions;
import net.norterio.jaltalix.core.gesture.GesturePlaybackRuntime;
import net.norterio.jaltalix.core.gesture.GestureSlotConfig;
import net.norterio.jaltalix.core.gesture.GestureSlotManager;

import org.lwjgl.glfw.GLFW;

/**
 * The in-game radial menu: the active model's gesture slots, "Stop playback" while a playback or
 * gesture runs, and the gear HUD, placed on a ring around the screen centre. The pointer's
 * direction from the centre highlights an entry; a left click or the radial menu key runs it.
 */
public final class RadialMenuScreen extends Screen {
    /**
     * Distance in GUI pixels from the screen centre to each label's centre.
     */
    private static final int RADIUS = 80;
    // Within this distance of the centre no entry is highlighted.
    private static final int DEAD_ZONE = 16;

    private record Entry(String label, Runnable action) {
    }

    private final List<Entry> entries = new ArrayList<>();
    /**
     * -1 means none. render recomputes it each frame from the pointer.
     */
    private int highlighted = -1;

    public RadialMenuScreen() {
        super(Component.translatable("csm.radial.title"));
    }

    /**
     * Entries run clockwise from the top: the non-empty gesture slots in slot order (loaded from
     * the active model's folder, as playing one does), then "Stop playback", then the gear HUD.
     */
    @Override
    protected void init() {
        entries.clear();
        highlighted = -1;
        String modelDir = GesturePlaybackRuntime.resolveModelDir();
        // Without a model folder, the manager keeps the slots it already holds.
        if (!modelDir.isEmpty()) {
            GestureSlotManager.get().loadFromModel(modelDir);
        }
        GestureSlotConfig[] slots = GestureSlotManager.get().getSlotsCopy();
        for (int i = 0; i < slots.length; i++) {
            // Empty slots get no entry, so entry indices differ from slot indices; the lambda
            // captures the slot number itself.
            if (!slots[i].isEmpty()) {
                final int slot = i;
                entries.add(new Entry(slotLabel(slots[i], i), () -> GesturePlaybackRuntime.get().playSlot(slot)));
            }
        }
        if (CsmClientHotkeyActions.hasActivePlayerOrGesturePlayback()) {
            entries.add(new Entry(I18n.get("csm.radial.stop"),
                    () -> CsmClientHotkeyActions.stopPlayerAndGesturePlayback(minecraft)));
        }
        entries.add(new Entry(I18n.get("csm.radial.gear_hud"),
                () -> CsmClientHotkeyActions.openScreenFromRadial(minecraft, () -> new GearHudScreen(ModelAdapter.instance.getModelName()))));
        // Registers this screen so the radial key and tick can find it; init runs again on resize
        // and registers again.
        RadialMenuRuntime.open(this);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Alpha 0x55 is 85 of 255, so the world stays visible, darkened by about a third.
        graphics.fill(0, 0, width, height, 0x55000000);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // The key path activates whatever was highlighted at the last rendered pointer position.
        highlighted = entryAt(mouseX, mouseY);
        int centreX = width / 2;
        int centreY = height / 2;
        for (int i = 0; i < entries.size(); i++) {
            double angle = angleOf(i);
            int x = centreX + (int) Math.round(Math.cos(angle) * RADIUS);
            int y = centreY + (int) Math.round(Math.sin(angle) * RADIUS);
            boolean hover = i == highlighted;
            // Shifting up by 4 pixels centres a line of text about 8 pixels high on the ring
            // point.
            graphics.drawCenteredString(font, (hover ? "> " : "") + entries.get(i).label(), x, y - 4,
                    hover ? 0xFFFFFF55 : 0xFFFFFFFF);
        }
        graphics.drawCenteredString(font, title, centreX, centreY - 4, 0xFFAAAAAA);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Recomputed from the click position, so the click counts even if no frame has
            // rendered with the pointer there.
            highlighted = entryAt(event.x(), event.y());
            // Goes through the runtime so the menu reference is cleared before the entry runs.
            RadialMenuRuntime.activate();
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The radial menu key does not reach the key mappings while a screen is open, so the
        // screen hands it to the same action the key runs in game.
        if (event.key() == GLFW.GLFW_KEY_R) {
            CsmClientHotkeyActions.openOrActivateRadialMenu(minecraft);
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * Closes the menu and runs the highlighted entry; with none highlighted it only closes.
     */
    void activateHighlighted() {
        // The entry is read before the screen closes, because its action may open another screen.
        Entry entry = highlighted >= 0 && highlighted < entries.size() ? entries.get(highlighted) : null;
        minecraft.setScreen(null);
        if (entry != null) {
            entry.action().run();
        }
    }

    /**
     * Entry i sits at angle -90° + i * 360° / n (screen y points down, so angles run clockwise).
     */
    private double angleOf(int index) {
        // With 4 entries the angles are -90° (top), 0° (right), 90° (bottom) and 180° (left).
        return -Math.PI / 2 + index * 2 * Math.PI / entries.size();
    }

    /**
     * The entry whose direction is nearest the pointer's direction from the centre; -1 inside the
     * dead zone or with no entries.
     */
    private int entryAt(double mouseX, double mouseY) {
        double dx = mouseX - width / 2.0;
        double dy = mouseY - height / 2.0;
        // Squares are compared, so no square root is needed.
        if (entries.isEmpty() || dx * dx + dy * dy < DEAD_ZONE * DEAD_ZONE) {
            return -1;
        }
        double step = 2 * Math.PI / entries.size();
        // Moves atan2's zero from pointing right to pointing up, matching angleOf; the range
        // becomes -90° to 270°.
        double fromTop = Math.atan2(dy, dx) + Math.PI / 2;
        // Rounding picks the nearest entry, and floorMod wraps negative values. With 4 entries,
        // -80° from the top rounds to -1 and wraps to 3, the left entry.
        return Math.floorMod((int) Math.round(fromTop / step), entries.size());
    }

    /**
     * A non-blank display name, else "Slot N" with the 1-based slot number.
     */
    private static String slotLabel(GestureSlotConfig slot, int index) {
        if (slot.displayName != null && !slot.displayName.isBlank()) {
            return slot.displayName.trim();
        }
        return I18n.get("csm.radial.slot") + " " + (index + 1);
    }
}
