/*
 * Edits up to ten gesture slots for the current model, each with a display name, a VMD motion
 * path, five on/off flags and a loop start frame, and plays the selected slot on a rotatable model
 * preview. The slots array is the working copy: init fills it once from GestureSlotManager, the
 * text boxes show only slots[selectedSlot], and saveFields writes the box contents back before any
 * step that changes the selection, plays, saves or closes. Saving pushes every slot into
 * GestureSlotManager and writes them to the folder recorded when the slots were loaded. All
 * preview work goes through ModelAdapter.instance on PREVIEW_SLOT, and each use first checks that
 * the instance exists.
 */
package jaltalix;

import net.norterio.jaltalix.core.gesture.GesturePlaybackRuntime;
import net.norterio.jaltalix.core.gesture.GestureSlotConfig;
import net.norterio.jaltalix.core.gesture.GestureSlotManager;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class GestureEditorScreen extends Screen {
    // Adapter slot id reserved for the preview model.
    private static final int PREVIEW_SLOT = 0x5C;
    private static final int LEFT_MARGIN = 16;
    private static final int GAP = 12;
    private static final int TOP_OFFSET = 36;
    private static final int SIDE_MARGIN = 32;
    private static final int PANEL_GAP = 4;
    private static final int PANEL_PAD = 4;
    private static final int SLOT_COUNT = 10;
    private final ParentScreen parentScreen;
    /**
     * Index into slots, kept in 0..SLOT_COUNT-1 by the wrapping arithmetic of the navigation
     * buttons.
     */
    private int selectedSlot = 0;
    private final GestureSlotConfig[] slots = new GestureSlotConfig[SLOT_COUNT];
    /**
     * Set after the first load so that later init calls, which run again on every rebuildWidgets
     * and resize, keep unsaved edits instead of reloading from the manager.
     */
    private boolean slotsLoaded = false;
    /**
     * The model folder the slots were last loaded from. Save writes there, so a model that finishes
     * loading while the editor is open does not get this model's slots.
     */
    private String loadedModelDir = "";

    /**
     * Screen rectangles computed by layoutPanels on every init; drawing, widget placement and hit
     * testing all read these, so they must be set before widgets are built.
     */
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    private int previewX;
    private int previewY;
    private int previewW;
    private int previewH;
    private int sidebarX;
    private int sidebarY;
    private int sidebarW;
    private int sidebarH;

    /**
     * Accumulated turn of the preview model, changed only by left-button drags over the preview
     * area.
     */
    private FacingRotation previewRotation = FacingRotation.identity();
    private boolean dragging = false;

    private EditBox nameBox;
    private EditBox vmdBox;
    private EditBox frameBox;
    private Button[] flagButtons;

    /**
     * Text shown at the bottom of the screen until statusUntil, a System.currentTimeMillis value
     * set by setStatus.
     */
    private String statusMessage = "";
    private long statusUntil = 0L;

    public GestureEditorScreen(ParentScreen parentScreen) {
        super(Component.translatable("csm.gesture.title"));
        this.parentScreen = parentScreen;
        // Every element starts as its own non-null config, so the editor has something to show and
        // edit even before loadSlots fills the array.
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new GestureSlotConfig();
        }
    }

    @Override
    protected void init() {
        // The guard matters because the slot buttons and the load button call rebuildWidgets,
        // which runs init again; reloading there would drop edits kept only in the array.
        if (!slotsLoaded) {
            loadSlots();
            slotsLoaded = true;
        }
        layoutPanels();
        loadPreviewModel();

        // Widths assume three top buttons separated by two PANEL_PAD gaps of 4, hence the minus 8.
        // With sidebarW 317, sidebarWidth is 297 and each top button is (297 - 8) / 3 = 96 wide,
        // so the row spans 96 * 3 + 8 = 296.
        int sidebarLeft = sidebarX + 10;
        int sidebarWidth = Math.max(120, sidebarW - 20);
        int controlsY = sidebarY + 8;
        int buttonY = this.height - 48;
        int navX = panelX + panelW / 2;
        int smallButtonW = Math.max(56, (sidebarWidth - 8) / 3);
        int topButtonW = Math.max(64, (sidebarWidth - 8) / 3);
        int topRowY = controlsY + 24;

        this.addRenderableWidget(Button.builder(Component.translatable("csm.gesture.preview"), button -> {
            // Fields are saved first so the play checks use the path the user just typed. Each
            // check, in order, stops with its own status message: empty slot, unresolved path, a
            // probe that finds no frames, then no loaded model.
            saveFields();
            GestureSlotConfig active = slots[selectedSlot];
            if (active.isEmpty()) {
                setStatus(I18n.get("csm.gesture.empty_slot"));
                return;
            }
            String resolvedVmd = GesturePlaybackRuntime.resolveVmdPath(active.vmdPath);
            if (resolvedVmd == null || resolvedVmd.isEmpty()) {
                setStatus(I18n.get("csm.gesture.vmd_not_found"));
                return;
            }
            if (GesturePlaybackRuntime.probeVmdTotalFrames(resolvedVmd) <= 0) {
                setStatus(I18n.get("csm.gesture.vmd_load_failed"));
                return;
            }
            ModelAdapter adapter = ModelAdapter.instance;
            if (adapter == null || adapter.getModelName() == null || adapter.getModelName().isBlank()) {
                setStatus(I18n.get("csm.gesture.no_model"));
                return;
            }
            loadPreviewModel();
            adapter.playPreviewMotion(PREVIEW_SLOT, resolvedVmd, active.loop);
            setStatus(I18n.get("csm.gesture.playing") + " [" + slotLabel(active, selectedSlot) + "]");
        }).bounds(sidebarLeft, controlsY, topButtonW, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("csm.gesture.stop"), button -> {
            stopPreview();
            setStatus(I18n.get("csm.gesture.stopped"));
        }).bounds(sidebarLeft + topButtonW + PANEL_PAD, controlsY, topButtonW, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("csm.gesture.save"), button -> {
            // The save writes to loadedModelDir, so when the slots came from no model folder the
            // save is refused with a status message and nothing reaches the manager.
            saveFields();
            String modelDir = loadedModelDir;
            if (modelDir.isEmpty()) {
                setStatus(I18n.get("csm.gesture.no_model"));
                return;
            }
            for (int i = 0; i < slots.length; i++) {
                // A new GestureSlotConfig built from each element is handed to the manager rather
                // than the array element itself.
                GestureSlotManager.get().setSlot(i, new GestureSlotConfig(slots[i]));
            }
            GestureSlotManager.get().saveToModel(modelDir);
            setStatus(I18n.get("csm.gesture.saved"));
        }).bounds(sidebarLeft + (topButtonW + PANEL_PAD) * 2, controlsY, topButtonW, 20).build());

        this.addRenderableWidget(Button.builder(Component.translatable("csm.gesture.load"), button -> {
            // Reloading replaces the array from the manager and rebuilds the widgets so the boxes
            // show the loaded values; text typed since the last saveFields is not kept.
            stopPreview();
            loadSlots();
            slotsLoaded = true;
            rebuildWidgets();
            setStatus(I18n.get("csm.gesture.loaded"));
        }).bounds(sidebarLeft, topRowY, smallButtonW, 20).build());

        this.addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, button -> onClose())
                .bounds(sidebarLeft + smallButtonW + PANEL_PAD, topRowY, sidebarWidth - smallButtonW - PANEL_PAD, 20)
                .build());

        this.addRenderableWidget(Button.builder(Component.literal("<"), button -> {
            // saveFields must run before selectedSlot changes, because it writes into
            // slots[selectedSlot]; in the other order the typed values would land in the newly
            // selected slot. Adding SLOT_COUNT keeps the result non-negative: from 0 it gives (0 -
            // 1 + 10) % 10 = 9.
            saveFields();
            stopPreview();
            selectedSlot = (selectedSlot - 1 + SLOT_COUNT) % SLOT_COUNT;
            rebuildWidgets();
        }).bounds(navX - 70, buttonY - 2, 24, 20).build());

        this.addRenderableWidget(Button.builder(Component.literal(">"), button -> {
            saveFields();
            stopPreview();
            // Wraps forward, so from slot 9 the next is (9 + 1) % 10 = 0.
            selectedSlot = (selectedSlot + 1) % SLOT_COUNT;
            rebuildWidgets();
        }).bounds(navX + 46, buttonY - 2, 24, 20).build());

        // Fields stack downward in 28-pixel steps, leaving 10 pixels above each box for the label
        // drawn by render.
        int y = sidebarY + 66;
        nameBox = new EditBox(this.font, sidebarLeft, y, sidebarWidth, 18, Component.literal("Name"));
        nameBox.setMaxLength(64);
        nameBox.setValue(slots[selectedSlot].displayName != null ? slots[selectedSlot].displayName : "");
        this.addRenderableWidget(nameBox);
        y += 28;

        vmdBox = new EditBox(this.font, sidebarLeft, y, sidebarWidth, 18, Component.literal("VMD"));
        vmdBox.setMaxLength(512);
        vmdBox.setValue(slots[selectedSlot].vmdPath != null ? slots[selectedSlot].vmdPath : "");
        this.addRenderableWidget(vmdBox);
        y += 28;

        flagButtons = new Button[FLAG_COUNT];
        for (int i = 0; i < FLAG_COUNT; i++) {
            final int flag = i;
            // The label is built from the flag's current value, so after toggling it is rebuilt to
            // show the new check mark. Button index i matches both FLAG_KEYS[i] and the case i in
            // getFlag and toggleFlag.
            flagButtons[i] = Button.builder(Component.literal(flagLabel(flag)), button -> {
                toggleFlag(flag);
                button.setMessage(Component.literal(flagLabel(flag)));
            }).bounds(sidebarLeft, y, sidebarWidth, 20).build();
            this.addRenderableWidget(flagButtons[i]);
            y += 22;
        }

        y += 8;
        // The frame box is at most 96 pixels wide and 8 characters long; its text is parsed only
        // when saveFields runs.
        int frameW = Math.min(96, sidebarWidth);
        frameBox = new EditBox(this.font, sidebarLeft, y, frameW, 18, Component.literal("Frame"));
        frameBox.setMaxLength(8);
        frameBox.setValue(String.valueOf(slots[selectedSlot].loopStartFrame));
        this.addRenderableWidget(frameBox);
    }

    /**
     * Order is significant: position i gives the label of flag i, and getFlag and toggleFlag map
     * the same positions to the same fields.
     */
    private static final String[] FLAG_KEYS = {
            "csm.gesture.flag.loop",
            "csm.gesture.flag.upper",
            "csm.gesture.flag.item",
            "csm.gesture.flag.freecam",
            "csm.gesture.flag.xfade",
    };
    /**
     * Sets how many flag buttons init creates. As a static field it is ready before any instance
     * calls init, even though it is declared below.
     */
    private static final int FLAG_COUNT = FLAG_KEYS.length;

    /**
     * Splits the screen into a preview panel on the left and a sidebar on the right, with the
     * preview taking three fifths of the usable width unless that leaves the sidebar under 220.
     * For an 854x480 screen: availableW 822, previewTarget 493, sidebar target 317, so the sidebar
     * starts at x 521 with width 317. For width 400: availableW 368, previewTarget 220 leaves only
     * 136, so previewTarget drops to max(180, 136) = 180 and the sidebar gets its 180 minimum.
     */
    private void layoutPanels() {
        int availableW = Math.max(280, width - SIDE_MARGIN);
        int availableH = Math.max(180, height - TOP_OFFSET - SIDE_MARGIN);
        int previewTarget = Math.max(220, availableW * 3 / 5);
        int sidebarTarget = availableW - previewTarget - GAP;
        if (sidebarTarget < 220) {
            previewTarget = Math.max(180, availableW - 220 - GAP);
        }

        panelX = LEFT_MARGIN;
        panelY = TOP_OFFSET;
        panelW = previewTarget;
        panelH = availableH;

        sidebarX = panelX + panelW + GAP;
        // Unlike the preview panel, the sidebar starts near the top and runs almost to the bottom
        // of the screen.
        sidebarY = PANEL_GAP;
        sidebarW = Math.max(180, width - LEFT_MARGIN - sidebarX);
        sidebarH = Math.max(180, height - PANEL_GAP - PANEL_PAD);

        // The model area sits inside the panel, with 26 pixels on top for the panel title and at
        // least 64 pixels in each direction.
        previewX = panelX + 10;
        previewY = panelY + 26;
        previewW = Math.max(64, panelW - 20);
        previewH = Math.max(64, panelH - 36);
    }

    /**
     * Loads the adapter's current model into the preview slot and copies its scale, raised to at
     * least 0.1, so a scale of 0 becomes 0.1. Without an adapter or with a blank model name
     * nothing happens.
     */
    private static void loadPreviewModel() {
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter == null) {
            return;
        }
        String activeModel = adapter.getModelName();
        if (activeModel == null || activeModel.isBlank()) {
            return;
        }
        adapter.loadPreviewModel(PREVIEW_SLOT, activeModel);
        float currentScale = adapter.getScale();
        adapter.setPreviewScale(PREVIEW_SLOT, Math.max(0.1F, currentScale));
    }

    private static void stopPreview() {
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter != null) {
            adapter.stopPreviewMotion(PREVIEW_SLOT);
        }
    }

    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        MenuBackground.render(graphics, this.width, this.height, false);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // U cycles the background mode only while no text box has focus, so typing the letter u
        // into a field still works.
        if (event.key() == GLFW.GLFW_KEY_U && !(this.getFocused() instanceof EditBox)) {
            MenuBackground.nextMode();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the click first; only an unhandled left click inside the preview rectangle
        // starts a drag.
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        if (event.button() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }
        if (isOverPreview(event.x(), event.y())) {
            dragging = true;
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        if (event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Dragging ends on any left-button release, even outside the preview, so the model
            // does not keep turning after the mouse leaves it.
            dragging = false;
        }
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (dragging && event.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Horizontal drag spins the preview around the vertical axis.
            float yaw = (float) -dragX * 0.6F;
            if (Math.abs(yaw) > 0.001F) {
                previewRotation.multiply(FacingRotation.fromAxisAngle(0.0F, 1.0F, 0.0F, yaw));
            }
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Draw order sets layering: background and panel fills first, then widgets, then text
        // labels. The model itself is handed to the adapter's queue via enqueue rather than drawn
        // here.
        renderBackground(graphics, mouseX, mouseY, partialTick);
        drawPanels(graphics);
        super.render(graphics, mouseX, mouseY, partialTick);
        graphics.drawString(this.font, this.title, LEFT_MARGIN, 12, -1);
        graphics.drawCenteredString(this.font,
                I18n.get("csm.gesture.slot") + " " + (selectedSlot + 1) + " / " + SLOT_COUNT,
                panelX + panelW / 2, this.height - 52, 0xFFAAAAAA);
        graphics.drawString(this.font, I18n.get("csm.gesture.name"), nameBox.getX(), nameBox.getY() - 10, 0xFFAAAAAA);
        graphics.drawString(this.font, I18n.get("csm.gesture.vmd_path"), vmdBox.getX(), vmdBox.getY() - 10, 0xFFAAAAAA);
        graphics.drawString(this.font, I18n.get("csm.gesture.loop_start_frame"), frameBox.getX(), frameBox.getY() - 10, 0xFFAAAAAA);
        drawPreviewFrame(graphics);
        // A message disappears 3000 ms after setStatus without anything clearing it; it simply
        // stops being drawn once the time passes.
        if (statusMessage != null && !statusMessage.isEmpty() && System.currentTimeMillis() < statusUntil) {
            graphics.drawCenteredString(this.font, statusMessage, this.width / 2, this.height - 18, 0xFFFFFF55);
        }
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter != null) {
            adapter.enqueue(this::renderPreview);
        }
    }

    private void drawPanels(GuiGraphics graphics) {
        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0x66101010);
        graphics.fill(sidebarX, sidebarY, sidebarX + sidebarW, sidebarY + sidebarH, 0x66202020);
        graphics.fill(previewX, previewY, previewX + previewW, previewY + previewH, 0x33000000);
        graphics.drawCenteredString(this.font, Component.translatable("csm.gesture.preview_panel"), panelX + panelW / 2, panelY + 8, 0xFFE0E0E0);
    }

    /**
     * While a motion plays, shows the rounded current frame against the frame count, with
     * negatives raised to 0: a frame of 12.6 prints as 13. Otherwise a hint line is shown in the
     * same place.
     */
    private void drawPreviewFrame(GuiGraphics graphics) {
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter == null) {
            return;
        }
        if (adapter.hasPreviewMotion(PREVIEW_SLOT)) {
            int current = Math.max(0, Math.round(adapter.getPreviewFrame(PREVIEW_SLOT)));
            int max = adapter.getPreviewFrameCount(PREVIEW_SLOT);
            String line = I18n.get("csm.gesture.preview_frame") + " " + current + " / " + Math.max(max, 0);
            graphics.drawCenteredString(this.font, line, panelX + panelW / 2, this.height - 32, 0xFFFFFFFF);
        } else {
            graphics.drawCenteredString(this.font, I18n.get("csm.gesture.preview_hint"), panelX + panelW / 2, this.height - 32, 0xFFAAAAAA);
        }
    }

    /**
     * Runs from the adapter's queue. It draws the loaded preview model with the drag rotation, or
     * a placeholder in the same rectangle while the preview slot is not ready.
     */
    private void renderPreview() {
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter == null) {
            return;
        }
        if (adapter.isPreviewReady(PREVIEW_SLOT)) {
            adapter.drawPreview(PREVIEW_SLOT, previewX, previewY, previewW, previewH, previewRotation, 0.0F, 0.0F);
        } else {
            adapter.drawPreviewPlaceholder(previewX, previewY, previewW, previewH, previewRotation, 0.35F);
        }
    }

    /**
     * Uses the same half-open bounds as the fill drawn in drawPanels, so a pixel on the right or
     * bottom edge counts as outside.
     */
    private boolean isOverPreview(double mouseX, double mouseY) {
        return mouseX >= previewX && mouseX < previewX + previewW && mouseY >= previewY && mouseY < previewY + previewH;
    }

    @Override
    public void onClose() {
        // saveFields only stores the box contents in the in-memory slots; nothing is written to
        // disk unless save was pressed. The preview is stopped and its slot released before
        // returning to the parent screen.
        saveFields();
        stopPreview();
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter != null) {
            adapter.releasePreviewSlot(PREVIEW_SLOT);
        }
        minecraft.setScreen(parentScreen);
    }

    /**
     * Performs the same steps, in the same order, as the "<" button's handler.
     */
    private void selectPrevious() {
        saveFields();
        stopPreview();
        selectedSlot = (selectedSlot - 1 + SLOT_COUNT) % SLOT_COUNT;
        rebuildWidgets();
    }

    /**
     * Performs the same steps as the ">" button's handler.
     */
    private void selectNext() {
        saveFields();
        stopPreview();
        selectedSlot = (selectedSlot + 1) % SLOT_COUNT;
        rebuildWidgets();
    }

    /**
     * Indices outside 0..4 read as false, so an extra label in FLAG_KEYS would show an unchecked
     * box that nothing sets.
     */
    private boolean getFlag(int index) {
        GestureSlotConfig slot = slots[selectedSlot];
        return switch (index) {
            case 0 -> slot.loop;
            case 1 -> slot.upperBodyOnly;
            case 2 -> slot.showItems;
            case 3 -> slot.freeCam;
            case 4 -> slot.crossfade;
            default -> false;
        };
    }

    /**
     * Indices outside 0..4 change nothing.
     */
    private void toggleFlag(int index) {
        GestureSlotConfig slot = slots[selectedSlot];
        switch (index) {
            case 0 -> slot.loop = !slot.loop;
            case 1 -> slot.upperBodyOnly = !slot.upperBodyOnly;
            case 2 -> slot.showItems = !slot.showItems;
            case 3 -> slot.freeCam = !slot.freeCam;
            case 4 -> slot.crossfade = !slot.crossfade;
            default -> {
            }
        }
    }

    private String flagLabel(int index) {
        String check = getFlag(index) ? "[X] " : "[ ] ";
        return check + I18n.get(FLAG_KEYS[index]);
    }

    /**
     * The null checks cover calls made before init has built the boxes. A frame value that is not
     * an integer, such as "abc" or an empty box, becomes 0, while a signed value such as "-5" is
     * stored as -5.
     */
    private void saveFields() {
        GestureSlotConfig slot = slots[selectedSlot];
        if (nameBox != null) {
            slot.displayName = nameBox.getValue().trim();
        }
        if (vmdBox != null) {
            slot.vmdPath = vmdBox.getValue().trim();
        }
        if (frameBox != null) {
            try {
                slot.loopStartFrame = Integer.parseInt(frameBox.getValue().trim());
            } catch (NumberFormatException ignored) {
                slot.loopStartFrame = 0;
            }
        }
    }

    /**
     * The folder is recorded even when it is empty, which later makes saving refuse. With no
     * folder the manager is not reloaded, but its current slots are still copied in. If the
     * snapshot holds fewer than SLOT_COUNT entries, the remaining slots keep their previous
     * contents.
     */
    private void loadSlots() {
        String modelDir = modelDir();
        loadedModelDir = modelDir;
        if (!modelDir.isEmpty()) {
            GestureSlotManager.get().loadFromModel(modelDir);
        }
        GestureSlotConfig[] snapshot = GestureSlotManager.get().getSlotsCopy();
        // arraycopy puts the snapshot's references into slots.
        System.arraycopy(snapshot, 0, slots, 0, Math.min(snapshot.length, slots.length));
    }

    /**
     * Performs the same steps as the save button's handler.
     */
    private void saveSlots() {
        saveFields();
        String modelDir = loadedModelDir;
        if (modelDir.isEmpty()) {
            setStatus(I18n.get("csm.gesture.no_model"));
            return;
        }
        for (int i = 0; i < slots.length; i++) {
            GestureSlotManager.get().setSlot(i, new GestureSlotConfig(slots[i]));
        }
        GestureSlotManager.get().saveToModel(modelDir);
        setStatus(I18n.get("csm.gesture.saved"));
    }

    /**
     * Performs the same steps as the load button's handler.
     */
    private void reloadSlots() {
        stopPreview();
        loadSlots();
        slotsLoaded = true;
        rebuildWidgets();
        setStatus(I18n.get("csm.gesture.loaded"));
    }

    /**
     * Performs the same checks and playback as the preview button's handler.
     */
    private void playSlot() {
        saveFields();
        GestureSlotConfig slot = slots[selectedSlot];
        if (slot.isEmpty()) {
            setStatus(I18n.get("csm.gesture.empty_slot"));
            return;
        }
        String resolvedVmd = GesturePlaybackRuntime.resolveVmdPath(slot.vmdPath);
        if (resolvedVmd == null || resolvedVmd.isEmpty()) {
            setStatus(I18n.get("csm.gesture.vmd_not_found"));
            return;
        }
        if (GesturePlaybackRuntime.probeVmdTotalFrames(resolvedVmd) <= 0) {
            setStatus(I18n.get("csm.gesture.vmd_load_failed"));
            return;
        }
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter == null || adapter.getModelName() == null || adapter.getModelName().isBlank()) {
            setStatus(I18n.get("csm.gesture.no_model"));
            return;
        }
        loadPreviewModel();
        adapter.playPreviewMotion(PREVIEW_SLOT, resolvedVmd, slot.loop);
        setStatus(I18n.get("csm.gesture.playing") + " [" + slotLabel(slot, selectedSlot) + "]");
    }

    private void stopSlot() {
        stopPreview();
        setStatus(I18n.get("csm.gesture.stopped"));
    }

    private static String modelDir() {
        return GesturePlaybackRuntime.resolveModelDir();
    }

    /**
     * Each call replaces any earlier message and restarts the 3000 ms display window.
     */
    private void setStatus(String message) {
        statusMessage = message;
        statusUntil = System.currentTimeMillis() + 3000L;
    }

    /**
     * A blank or missing name falls back to the slot number counting from 1: index 2 with no name
     * gives "3".
     */
    private static String slotLabel(GestureSlotConfig slot, int index) {
        if (slot != null && slot.displayName != null && !slot.displayName.isBlank()) {
            return slot.displayName.trim();
        }
        return String.valueOf(index + 1);
    }
}
