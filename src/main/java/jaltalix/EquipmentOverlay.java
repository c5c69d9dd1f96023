/*
 * Draws the equipment editor's screen overlay and its 3D slot preview. The overlay covers
 * translucent side strips, a centred item header, labels between paired widgets, mode hints, the
 * zoom and bone lines, mapping status, a shortcut help box, and timed status and toast messages.
 * All positions come from the shared PanelLayout. The class reads and also mutates EditorState:
 * expired status text and toasts are cleared while drawing, and the preview's last slot index and
 * descriptor are reset when no preview can be shown. renderSlots sets up each part on ModelAdapter
 * (setPartTransform or onPartChanged) before drawing it, and it turns depth testing and depth
 * writes back on at the end.
 */
package jaltalix;

import java.util.List;
import java.util.Objects;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;

import org.lwjgl.opengl.GL11;

final class EquipmentOverlay {
    /**
     * Row spacing for stacked toast lines; it is both each toast's vertical step and the unit for
     * the stack's total height.
     */
    private static final int LINE_HEIGHT = 10;
    /**
     * Id given to the first slot group; group n gets SLOT_ID_BASE + n, so three groups use ids 11,
     * 12 and 13.
     */
    private static final int SLOT_ID_BASE = 11;
    /**
     * Slot id used for the single fallback icon when the panel offers no slot groups, and as the
     * overflow slot in that case.
     */
    private static final int SLOT_ID_FALLBACK = 11;
    private static final int PANEL_PADDING = 10;

    private static final int ITEM_ROW_OFFSET = 11;
    private static final int ITEM_ROW_GAP = 11;
    /**
     * Colours passed to pickColor as the inactive shade of a hint line; an active hint is drawn in
     * COLOR_LABEL instead.
     */
    private static final int COLOR_DIM = 0xFF777777;
    private static final int COLOR_MUTED = 0xFF666666;

    private static final int COLOR_LABEL = 0xFF88FF88;
    private static final boolean SHOW_HINTS = true;

    /**
     * Shared editor state that this overlay reads and also writes: it clears expired messages and
     * resets the preview's last slot data.
     */
    final EditorState state;
    /**
     * Screen geometry for the panels, rows and widgets; every position drawn here is taken from
     * it.
     */
    final PanelLayout layout;

    EquipmentOverlay(EditorState state, PanelLayout layout) {
        this.state = state;
        this.layout = layout;
    }

    /**
     * Two translucent strips run from y 24 to 26 px above the bottom: the left one covers x 0 to
     * totalWidth, and the right one covers the last rightPanelWidth pixels of the screen.
     */
    private void drawPanelBackgrounds(GuiGraphics graphics, int screenWidth, int screenHeight) {
        graphics.fill(0, 24, this.layout.totalWidth, screenHeight - 26, 0x88000000);
        graphics.fill(screenWidth - this.layout.rightPanelWidth, 24, screenWidth, screenHeight - 26, 0x88000000);
    }

    /**
     * Draws the whole 2D layer for one item panel in a fixed order, so later text paints over
     * earlier boxes: header, row labels, list titles, shortcut help, hints, zoom, comment and bone
     * lines, status message, mapping status, and toasts last.
     */
    private void drawItemPanel(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, Component headerText, EquipmentPanel.ItemPanel panel) {
        graphics.drawString(font, headerText, 4, 8, 0xFFFFFFFF);
        // Text may use the centre width less 12 px, but never less than 40 px. A 30 px centre
        // therefore still allows 40 px lines.
        int maxWidth = Math.max(40, layout.centerWidth - 12);
        String title = truncateToWidth(panel.getTitle(), maxWidth, font);
        String subtitle = truncateToWidth(panel.getSubtitle(), maxWidth, font);
        boolean hasDetail = panel.hasDetailLine();
        String detail = hasDetail ? truncateToWidth(panel.getDetailLine(), maxWidth, font) : "";
        int titleWidth = font.width(title);
        int subtitleWidth = font.width(subtitle);
        int detailWidth = hasDetail ? font.width(detail) : 0;
        // The box fits the widest line plus PANEL_PADDING. For example, a 60 px title and a 90 px
        // subtitle with no detail give 100 px, centred at centerX + (200 - 100) / 2 when
        // centerWidth is 200. The box is 32 px tall with a detail line and 22 px without.
        int boxWidth = Math.max(Math.max(titleWidth, subtitleWidth), detailWidth) + PANEL_PADDING;
        int boxX = layout.centerX + (layout.centerWidth - boxWidth) / 2;
        graphics.fill(boxX, 0, boxX + boxWidth, hasDetail ? 32 : 22, 0xCC000000);
        graphics.drawString(font, title, layout.centerX + (layout.centerWidth - titleWidth) / 2, 1, panel.isHighlighted() ? 0xFF88AAFF : COLOR_LABEL);
        graphics.drawString(font, subtitle, layout.centerX + (layout.centerWidth - subtitleWidth) / 2, 11, 0xFFE0E0E0);
        if (hasDetail) {
            graphics.drawString(font, detail, layout.centerX + (layout.centerWidth - detailWidth) / 2, 21, 0xFFCCCCCC);
        }
        // Both widgets of the row must exist and be visible, because the label's span is measured
        // from the right edge of the left widget to the left edge of the right widget.
        if (layout.firstRowLeftWidget != null && layout.firstRowLeftWidget.visible && layout.firstRowRightWidget != null && layout.firstRowRightWidget.visible) {
            int leftX = layout.firstRowLeftWidget.getX() + layout.firstRowLeftWidget.getWidth() + 4;
            int rightX = layout.firstRowRightWidget.getX() - 4;
            // With the left widget at x 10 and width 20, leftX is 34. With the right widget at x
            // 100, rightX is 96 and labelMax is 62, so a 40 px label starts at 34 + 11 = 45. The
            // span is never narrower than 20 px.
            int labelMax = Math.max(20, rightX - leftX);
            String label = truncateToWidth(panel.getLeftLabel(), labelMax, font);
            int labelX = leftX + (labelMax - font.width(label)) / 2;
            int labelY = layout.firstRowY + 3;
            // The dark backing reaches 2 px past the span on each side and is 14 px tall, and the
            // text sits 3 px below the row top.
            graphics.fill(leftX - 2, layout.firstRowY, rightX + 2, layout.firstRowY + 14, 0x66000000);
            graphics.drawString(font, label, labelX, labelY, 0xFFE0E0E0);
        }
        if (layout.secondRowLeftWidget != null && layout.secondRowLeftWidget.visible && layout.secondRowRightWidget != null && layout.secondRowRightWidget.visible) {
            int leftX = layout.secondRowLeftWidget.getX() + layout.secondRowLeftWidget.getWidth() + 4;
            int rightX = layout.secondRowRightWidget.getX() - 4;
            int labelMax = Math.max(20, rightX - leftX);
            String label = truncateToWidth(panel.getRightLabel(), labelMax, font);
            int labelX = leftX + (labelMax - font.width(label)) / 2;
            int labelY = layout.secondRowY + 3;
            graphics.fill(leftX - 2, layout.secondRowY, rightX + 2, layout.secondRowY + 14, 0x66000000);
            graphics.drawString(font, label, labelX, labelY, 0xFFE0E0E0);
        }
        graphics.drawString(font, I18n.get("csm.screen.equipment.item_list"), 4, 18, 0xFFAAAAAA);
        graphics.drawString(font, I18n.get("csm.screen.equipment.equip_models"), screenWidth - this.layout.rightPanelWidth + 4, 8, 0xFFAAAAAA);
        drawShortcutHelp(graphics, font, screenWidth, screenHeight);
        int hintX = layout.centerX + 4;
        int hintBottom = layout.bottomY - 12;
        // While the panel is transforming, three lines stack upward from hintBottom: the mode
        // label, the precision hint and the mode's hint. getModeIndex must be a valid index into
        // both PanelLayout key arrays.
        if (panel.isTransforming()) {
            int modeIndex = panel.getModeIndex();
            // The mode label lights up when the panel reports itself invalid; the other two light
            // up while precision or rotation is active in the editor state.
            graphics.drawString(font, I18n.get(PanelLayout.MODE_LABEL_KEYS[modeIndex]), hintX, hintBottom - 20, pickColor(panel.isInvalid(), COLOR_DIM));
            graphics.drawString(font, I18n.get("csm.equip.hint.shift.precision"), hintX, hintBottom - 10, pickColor(state.precisionActive, COLOR_MUTED));
            graphics.drawString(font, I18n.get(PanelLayout.MODE_HINT_KEYS[modeIndex]), hintX, hintBottom, pickColor(state.rotateActive, COLOR_MUTED));
        } else {
            graphics.drawString(font, I18n.get("csm.camera.hint.orbit"), hintX, hintBottom, 0xFF555555);
        }
        drawZoomLabel(graphics, font);
        drawNameAndBones(graphics, font, panel);
        if (state.statusMessage != null) {
            // Expiry is checked only while drawing, so the message is dropped on the first frame
            // after statusUntilMillis rather than by a timer.
            if (System.currentTimeMillis() > state.statusUntilMillis) {
                state.statusMessage = null;
            } else {
                int statusWidth = font.width(state.statusMessage);
                int statusX = layout.centerX + (layout.centerWidth - statusWidth) / 2;
                int statusY = layout.bottomY - 48;
                graphics.drawString(font, state.statusMessage, statusX, statusY, COLOR_LABEL);
            }
        }
        drawMappingStatus(graphics, font, screenWidth, screenHeight, panel);
        if (!state.toasts.isEmpty()) {
            // The toast list expires as a whole: every toast is replaced by an empty list at once
            // when toastsUntilMillis passes.
            if (System.currentTimeMillis() > state.toastsUntilMillis) {
                state.toasts = List.of();
            } else {
                int stackHeight = state.toasts.size() * LINE_HEIGHT;
                // Toasts are stacked so their bottom sits 4 px above slotAreaHeight, and the top
                // is never above y 28. With a height of 100, three toasts start at 66 (rows 66,
                // 76, 86); ten toasts would give -4, which is clamped to 28.
                int toastTop = Math.max(28, layout.slotAreaHeight - stackHeight - 4);
                for (int index = 0; index < state.toasts.size(); index++) {
                    EditorState.ToastMessage toast = state.toasts.get(index);
                    int toastWidth = font.width(toast.text);
                    int toastX = layout.centerX + (layout.centerWidth - toastWidth) / 2;
                    int toastY = toastTop + index * LINE_HEIGHT;
                    // Each toast gets its own dark box 4 px wider than the text on both sides,
                    // spanning one LINE_HEIGHT.
                    graphics.fill(toastX - 4, toastY - 1, toastX + toastWidth + 4, toastY + LINE_HEIGHT - 1, 0xCC000000);
                    graphics.drawString(font, toast.text, toastX, toastY, toast.color);
                }
            }
        }
    }

    /**
     * Configures and draws the 3D preview in the slot area. It draws preview 10 first, then binds
     * each slot group to an id and gives it a transform, draws ready parts, and renders every part
     * again in a second pass. The gizmo tint comes next and the final onDraw call last.
     */
    private void renderSlots(EquipmentPanel.ItemPanel panel) {
        int slotAreaTop = this.layout.bottomY - this.layout.slotAreaHeight;
        FacingRotation rotation = this.state.rotation;
        float rotX = this.state.rotX;
        float rotY = this.state.rotY;
        int centerX = this.layout.centerX;
        int slotAreaHeight = this.layout.slotAreaHeight;
        int panelWidth = this.layout.centerWidth;
        // If preview 10 is not ready, a placeholder is drawn instead and the remembered slot index
        // and descriptor are reset, so stale selection data is not carried over.
        if (ModelAdapter.instance.isPreviewReady(10)) {
            ModelAdapter.instance.drawPreview(10, centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, rotX, rotY);
        } else {
            ModelAdapter.instance.drawPreviewPlaceholder(centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, 0.3f);
            this.state.lastSlotIndex = 0;
            if (this.state.lastDescriptor != null) {
                this.state.lastDescriptor = null;
            }
        }
        // Slots are set up only when a non-blank pending slot name exists; otherwise no part
        // transforms are changed this frame.
        boolean hasName = this.state.pendingSlotName != null && !this.state.pendingSlotName.isBlank();
        // Groups are fetched only for a highlighted panel, so an unhighlighted panel always takes
        // the fallback path.
        List<List<SlotBinding>> groups = panel.isHighlighted() ? panel.getSlotGroups() : List.of();
        boolean hasGroups = panel.isHighlighted() && !groups.isEmpty();
        // With groups, the panel chooses the overflow slot; without them, the overflow slot is the
        // fallback id.
        int overflowSlot = hasGroups ? panel.getOverflowSlot() : SLOT_ID_FALLBACK;
        if (hasName) {
            panel.beginSlots();
            if (hasGroups) {
                for (int slotIndex = 0; slotIndex < groups.size(); slotIndex++) {
                    List<SlotBinding> slotGroup = groups.get(slotIndex);
                    SlotBinding binding = slotGroup.isEmpty() ? null : slotGroup.get(0);
                    int slotId = SLOT_ID_BASE + slotIndex;
                    // A slot's name is the first binding's display name when it is non-blank,
                    // otherwise the binding's translated key. An empty group yields "" and is
                    // skipped.
                    String slotName = binding != null && binding.displayName != null && !binding.displayName.isBlank()
                            ? binding.displayName
                            : binding != null ? panel.translate(binding.translationKey) : "";
                    if (slotName == null || slotName.isBlank()) {
                        // Skipped groups keep their id position: if group 1 is empty, id 12 is
                        // left unbound and group 2 still gets id 13.
                        continue;
                    }
                    panel.bindSlot(slotId, slotName, slotGroup);
                    BoneDescriptor descriptor = panel.resolveIcon(slotName, slotGroup);
                    // A part with a valid descriptor receives that transform; otherwise
                    // onPartChanged is called for its id.
                    if (descriptor != null && descriptor.isValid()) {
                        ModelAdapter.instance.setPartTransform(slotId, descriptor);
                    } else {
                        ModelAdapter.instance.onPartChanged(slotId);
                    }
                    if (ModelAdapter.instance.isPreviewReady(slotId)) {
                        ModelAdapter.instance.drawPart(slotId, centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, rotX, rotY);
                    }
                }
                // The full group count is reported, including any skipped groups, matching the id
                // range 11 to 11 + count - 1.
                panel.finishSlots(groups.size());
            } else {
                // Without groups, the slot bindings are cleared and only the fallback id is set
                // up. A null or invalid fallback icon leads to onPartChanged instead of a
                // transform.
                panel.clearSlots();
                BoneDescriptor fallback = panel.getFallbackIcon();
                if (fallback != null) {
                    if (fallback.isValid()) {
                        ModelAdapter.instance.setPartTransform(SLOT_ID_FALLBACK, fallback);
                    } else {
                        ModelAdapter.instance.onPartChanged(SLOT_ID_FALLBACK);
                    }
                } else {
                    ModelAdapter.instance.onPartChanged(SLOT_ID_FALLBACK);
                }
            }
        }
        // The overflow part is drawn only in the named, group-less case and only once its preview
        // is ready. If no name is set, or the group-less overflow part is not ready, a panel with
        // a gizmo instead has its last slot data reset.
        if (hasName && !hasGroups && ModelAdapter.instance.isPreviewReady(overflowSlot)) {
            ModelAdapter.instance.drawPart(overflowSlot, centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, rotX, rotY);
        } else if ((!hasName || !hasGroups && !ModelAdapter.instance.isPreviewReady(overflowSlot)) && panel.hasGizmo()) {
            this.state.lastSlotIndex = 0;
            if (this.state.lastDescriptor != null) {
                this.state.lastDescriptor = null;
            }
        }
        // Second pass: preview 10 and then each configured id are rendered through renderPartAt,
        // including group ids that were skipped above.
        ModelAdapter.instance.renderPartAt(10, centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, rotX, rotY);
        if (hasName) {
            if (!hasGroups) {
                ModelAdapter.instance.renderPartAt(overflowSlot, centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, rotX, rotY);
            } else {
                for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
                    ModelAdapter.instance.renderPartAt(SLOT_ID_BASE + groupIndex, centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, rotX, rotY);
                }
            }
        }
        float[] offset;
        // The gizmo tint uses the panel's offset triple, mode index and icon size; a null offset
        // skips the tint for this frame.
        if (panel.hasGizmo()) {
            offset = panel.getOffset();
            if (offset != null) {
                ModelAdapter.instance.setPartTint(overflowSlot, centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, rotX, rotY, offset[0], offset[1], offset[2], panel.getModeIndex(), panel.getIconSize());
            }
        }
        ModelAdapter.instance.onDraw(centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation);
        // ModelAdapter's drawing can change GL state, so depth testing and depth writes are
        // switched back on for whatever draws next.
        GL11.glEnable(GL11.GL_DEPTH_TEST);
        GL11.glDepthMask(true);
    }

    /**
     * Performs the same per-group steps as the group branch of renderSlots. Each group is named,
     * bound to id SLOT_ID_BASE + index, given a transform or onPartChanged, and drawn if its
     * preview is ready. The full group count is passed to finishSlots.
     */
    private static void renderSlotList(int slotAreaTop, FacingRotation rotation, float rotX, float rotY, int centerX, int slotAreaHeight, int panelWidth, EquipmentPanel.ItemPanel panel, List<List<SlotBinding>> groups) {
        for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
            List<SlotBinding> slotGroup = groups.get(groupIndex);
            SlotBinding binding = slotGroup.isEmpty() ? null : slotGroup.get(0);
            int slotId = SLOT_ID_BASE + groupIndex;
            String slotName = binding != null && binding.displayName != null && !binding.displayName.isBlank()
                    ? binding.displayName
                    : binding != null ? panel.translate(binding.translationKey) : "";
            if (slotName == null || slotName.isBlank()) {
                continue;
            }
            panel.bindSlot(slotId, slotName, slotGroup);
            BoneDescriptor descriptor = panel.resolveIcon(slotName, slotGroup);
            if (descriptor != null && descriptor.isValid()) {
                ModelAdapter.instance.setPartTransform(slotId, descriptor);
            } else {
                ModelAdapter.instance.onPartChanged(slotId);
            }
            if (ModelAdapter.instance.isPreviewReady(slotId)) {
                ModelAdapter.instance.drawPart(slotId, centerX, slotAreaHeight, panelWidth, slotAreaTop, rotation, rotX, rotY);
            }
        }
        panel.finishSlots(groups.size());
    }

    /**
     * Clears the slot bindings and applies the fallback icon's transform to the fallback id when
     * it is non-null and valid. In every other case it calls onPartChanged for that id.
     */
    private static void renderSingleSlot(EquipmentPanel.ItemPanel panel) {
        panel.clearSlots();
        BoneDescriptor fallback = panel.getFallbackIcon();
        if (fallback != null) {
            if (fallback.isValid()) {
                ModelAdapter.instance.setPartTransform(SLOT_ID_FALLBACK, fallback);
                return;
            }
        }
        ModelAdapter.instance.onPartChanged(SLOT_ID_FALLBACK);
    }

    /**
     * Draws only the centred header box with title, subtitle and optional detail line, using the
     * same sizing as drawItemPanel: width is the widest line plus padding, and the text is clipped
     * to at least 40 px.
     */
    private void drawItemHeader(GuiGraphics graphics, Font font, EquipmentPanel.ItemPanel panel) {
        int maxWidth = Math.max(40, layout.centerWidth - 12);
        String title = truncateToWidth(panel.getTitle(), maxWidth, font);
        String subtitle = truncateToWidth(panel.getSubtitle(), maxWidth, font);
        boolean hasDetail = panel.hasDetailLine();
        String detail = hasDetail ? truncateToWidth(panel.getDetailLine(), maxWidth, font) : "";
        int titleWidth = font.width(title);
        int subtitleWidth = font.width(subtitle);
        int detailWidth = hasDetail ? font.width(detail) : 0;
        int boxWidth = Math.max(Math.max(titleWidth, subtitleWidth), detailWidth) + PANEL_PADDING;
        int boxX = layout.centerX + (layout.centerWidth - boxWidth) / 2;
        graphics.fill(boxX, 0, boxX + boxWidth, hasDetail ? 32 : 22, 0xCC000000);
        graphics.drawString(font, title, layout.centerX + (layout.centerWidth - titleWidth) / 2, 1, panel.isHighlighted() ? 0xFF88AAFF : COLOR_LABEL);
        graphics.drawString(font, subtitle, layout.centerX + (layout.centerWidth - subtitleWidth) / 2, 11, 0xFFE0E0E0);
        if (hasDetail) {
            graphics.drawString(font, detail, layout.centerX + (layout.centerWidth - detailWidth) / 2, 21, 0xFFCCCCCC);
        }
    }

    /**
     * Centres the right label between the second-row widgets. Unlike the inline version in
     * drawItemPanel, it does not check that these widgets are non-null or visible, so callers must
     * ensure both exist.
     */
    private void drawSecondRowLabel(GuiGraphics graphics, Font font, EquipmentPanel.ItemPanel panel) {
        int leftX = layout.secondRowLeftWidget.getX() + layout.secondRowLeftWidget.getWidth() + 4;
        int rightX = layout.secondRowRightWidget.getX() - 4;
        int labelMax = Math.max(20, rightX - leftX);
        String label = truncateToWidth(panel.getRightLabel(), labelMax, font);
        int labelX = leftX + (labelMax - font.width(label)) / 2;
        int labelY = layout.secondRowY + 3;
        graphics.fill(leftX - 2, layout.secondRowY, rightX + 2, layout.secondRowY + 14, 0x66000000);
        graphics.drawString(font, label, labelX, labelY, 0xFFE0E0E0);
    }

    /**
     * Centres the left label between the first-row widgets with a 14 px dark backing. It assumes
     * both first-row widgets are present.
     */
    private void drawFirstRowLabel(GuiGraphics graphics, Font font, EquipmentPanel.ItemPanel panel) {
        int leftX = layout.firstRowLeftWidget.getX() + layout.firstRowLeftWidget.getWidth() + 4;
        int rightX = layout.firstRowRightWidget.getX() - 4;
        int labelMax = Math.max(20, rightX - leftX);
        String label = truncateToWidth(panel.getLeftLabel(), labelMax, font);
        int labelX = leftX + (labelMax - font.width(label)) / 2;
        int labelY = layout.firstRowY + 3;
        graphics.fill(leftX - 2, layout.firstRowY, rightX + 2, layout.firstRowY + 14, 0x66000000);
        graphics.drawString(font, label, labelX, labelY, 0xFFE0E0E0);
    }

    /**
     * Draws two help boxes when showShortcuts is on: view shortcuts in the left panel and edit
     * shortcuts in the right panel. Key names are fixed text and the descriptions are localised.
     */
    final void drawShortcutHelp(GuiGraphics graphics, Font font, int screenWidth, int screenHeight) {
        if (!state.showShortcuts) {
            return;
        }
        String gizmoLabel = I18n.get("csm.equip.gizmo.move") + " / " + I18n.get("csm.equip.gizmo.rotate") + " / " + I18n.get("csm.equip.gizmo.scale");
        String[] viewShortcuts = {
                "B - " + I18n.get("csm.equip.bones"),
                "G / R / S - " + gizmoLabel,
                I18n.get("csm.camera.hint.orbit"),
                I18n.get("csm.camera.hint.zoom")
        };
        String[] editShortcuts = {
                "Ctrl+C - " + I18n.get("csm.equip.copy"),
                "Ctrl+V - " + I18n.get("csm.equip.paste"),
                "X - " + I18n.get("csm.equip.mirror"),
                "H - " + I18n.get("csm.equip.hide_selected"),
                "Alt+H - " + I18n.get("csm.equip.unhide_all"),
                "Ctrl+Z / Ctrl+Y - " + I18n.get("csm.main.shortcuts.undo_redo")
        };
        int viewCount = viewShortcuts.length;
        drawShortcutPanel(graphics, font,
                6,
                Math.max(layout.mappingList != null ? layout.mappingList.getY() + 4 : 40, layout.mappingTop - ((viewCount + 1) * 10 + 12) - 6),
                layout.totalWidth - 12,
                I18n.get("csm.main.shortcuts.view_title"),
                viewShortcuts,
                0xFF88AAFF);
        int editCount = editShortcuts.length;
        // The edit box width is measured here so that its x matches the width drawShortcutPanel
        // will choose, min(width + 12, max(80, rightPanelWidth - 12)). This puts its right edge 6
        // px from the screen edge.
        int editWidth = font.width(I18n.get("csm.main.shortcuts.edit_title"));
        for (String line : editShortcuts) {
            editWidth = Math.max(editWidth, font.width(line));
        }
        drawShortcutPanel(graphics, font,
                screenWidth - Math.min(editWidth + 12, Math.max(80, layout.rightPanelWidth - 12)) - 6,
                Math.max(layout.boneTree != null ? layout.boneTree.getY() + 4 : 40, screenHeight - 34 - ((editCount + 1) * 10 + 12)),
                layout.rightPanelWidth - 12,
                I18n.get("csm.main.shortcuts.edit_title"),
                editShortcuts,
                COLOR_LABEL);
    }

    /**
     * Lays out a titled box: height is one title row plus one row per line, 10 px each, plus 12 px
     * padding. Width fits the widest text plus 12, capped at maxWidth but never under 80. Lines
     * are clipped to the box width less 12, while the title is centred unclipped.
     */
    private static void drawShortcutPanel(GuiGraphics graphics, Font font, int x, int y, int maxWidth, String title, String[] lines, int titleColor) {
        int width = font.width(title);
        for (String line : lines) {
            width = Math.max(width, font.width(line));
        }
        int boxWidth = Math.min(width + 12, Math.max(80, maxWidth));
        graphics.fill(x, y, x + boxWidth, y + ((lines.length + 1) * 10 + 12), 0x88000000);
        int titleX = x + (boxWidth - font.width(title)) / 2;
        int textY = y + 6;
        graphics.drawString(font, title, titleX, textY, titleColor);
        textY += 10;
        for (String line : lines) {
            graphics.drawString(font, truncateToWidth(line, boxWidth - 12, font), x + 6, textY, 0xFFD0D0D0);
            textY += 10;
        }
    }

    /**
     * Draws the same mode hints as drawItemPanel: three stacked lines while transforming,
     * otherwise the grey orbit hint alone.
     */
    private void drawHintLines(GuiGraphics graphics, Font font, EquipmentPanel.ItemPanel panel) {
        int hintX = layout.centerX + 4;
        int hintBottom = layout.bottomY - 12;
        if (panel.isTransforming()) {
            int modeIndex = panel.getModeIndex();
            graphics.drawString(font, I18n.get(PanelLayout.MODE_LABEL_KEYS[modeIndex]), hintX, hintBottom - 20, pickColor(panel.isInvalid(), COLOR_DIM));
            graphics.drawString(font, I18n.get("csm.equip.hint.shift.precision"), hintX, hintBottom - 10, pickColor(state.precisionActive, COLOR_MUTED));
            graphics.drawString(font, I18n.get(PanelLayout.MODE_HINT_KEYS[modeIndex]), hintX, hintBottom, pickColor(state.rotateActive, COLOR_MUTED));
            return;
        }
        graphics.drawString(font, I18n.get("csm.camera.hint.orbit"), hintX, hintBottom, 0xFF555555);
    }

    final void drawZoomLabel(GuiGraphics graphics, Font font) {
        // Zoom is shown as a rounded percentage, so a zoom of 1.25 reads "125%". The line is
        // right-aligned 4 px inside the centre area, 12 px above bottomY.
        String zoomLabel = I18n.get("csm.camera.hint.zoom") + " " + String.format("%.0f%%", state.zoom * 100f);
        int labelWidth = font.width(zoomLabel);
        graphics.drawString(font, zoomLabel, layout.centerX + layout.centerWidth - labelWidth - 4, layout.bottomY - 12, 0xFF555555);
    }

    /**
     * Right-aligns two optional lines in the centre area: the panel comment prefixed with "#" at
     * 32 px above bottomY, and the bone name at 22 px above it. Blank or null values are skipped,
     * and both lines are clipped to at least 40 px.
     */
    final void drawNameAndBones(GuiGraphics graphics, Font font, EquipmentPanel.ItemPanel panel) {
        String comment = panel.getComment();
        if (comment != null && !comment.isBlank()) {
            String commentText = truncateToWidth("# " + comment, Math.max(40, layout.centerWidth - 8), font);
            int width = font.width(commentText);
            graphics.drawString(font, commentText, layout.centerX + layout.centerWidth - width - 4, layout.bottomY - 32, 0xFFFFDD88);
        }
        String boneName = panel.getBoneName();
        if (boneName != null && !boneName.isBlank()) {
            String boneLine = truncateToWidth(I18n.get("csm.equip.bones") + ": " + boneName, Math.max(40, layout.centerWidth - 8), font);
            int width = font.width(boneLine);
            graphics.drawString(font, boneLine, layout.centerX + layout.centerWidth - width - 4, layout.bottomY - 22, COLOR_LABEL);
        }
    }

    /**
     * Draws the timed status message centred 48 px above bottomY, clearing it instead once
     * statusUntilMillis has passed.
     */
    private void drawStatusMessage(GuiGraphics graphics, Font font) {
        if (state.statusMessage != null) {
            if (System.currentTimeMillis() > state.statusUntilMillis) {
                state.statusMessage = null;
                return;
            }
            int width = font.width(state.statusMessage);
            int x = layout.centerX + (layout.centerWidth - width) / 2;
            int y = layout.bottomY - 48;
            graphics.drawString(font, state.statusMessage, x, y, COLOR_LABEL);
        }
    }

    /**
     * Draws two parts. The first is the mapping box in the left panel, shown only when
     * mappingBottom is below mappingTop, with a label line and a value line. The second is the
     * selected bone's name, comment and hover target at the foot of the right panel.
     */
    final void drawMappingStatus(GuiGraphics graphics, Font font, int screenWidth, int screenHeight, EquipmentPanel.ItemPanel panel) {
        MappingList.MappingEntry selected = layout.mappingList != null ? layout.mappingList.getSelected() : null;
        int textWidth = layout.totalWidth - 8;
        if (layout.mappingBottom > layout.mappingTop) {
            graphics.fill(4, layout.mappingTop, textWidth + 4, layout.mappingBottom, 0x66000000);
            String label;
            int labelColor;
            String value;
            int valueColor;
            // For a selected entry, a non-blank target override wins. It is blue when it equals
            // the mapped name and gold with a trailing " *" when it differs. Otherwise the mapped
            // name is shown in blue, and with neither name a red "none" text is shown.
            if (selected != null) {
                label = selected.label;
                labelColor = COLOR_LABEL;
                String mapped = panel.getMappedName(selected.key);
                String override = panel.getTargetName();
                if (override != null && !override.isBlank()) {
                    boolean same = Objects.equals(mapped, override);
                    value = "\u2192 " + override + (same ? "" : " *");
                    valueColor = same ? 0xFF88AAFF : 0xFFFFDD88;
                } else if (mapped != null && !mapped.isBlank()) {
                    value = "\u2192 " + mapped;
                    valueColor = 0xFF88AAFF;
                } else {
                    value = I18n.get("csm.equip.mapping.none");
                    valueColor = 0xFFFF6666;
                }
            } else {
                // With nothing selected, the box shows a grey no-item label above a quick-equip
                // hint.
                label = I18n.get("csm.equip.mode.no_item");
                value = I18n.get("csm.equip.mode.quick_equip");
                labelColor = 0xFFAAAAAA;
                valueColor = COLOR_LABEL;
            }
            String fittedLabel = truncateToWidth(label, textWidth - 8, font);
            String fittedValue = truncateToWidth(value, textWidth - 8, font);
            graphics.drawString(font, fittedLabel, 8, layout.mappingTop + 3, labelColor);
            graphics.drawString(font, fittedValue, 8, layout.mappingTop + 13, valueColor);
        }
        BoneTree.BoneNode node;
        if ((node = layout.boneTree != null ? layout.boneTree.selectedNode : null) != null) {
            String comment = panel.getComment();
            // A comment pushes the bone name up to 34 px above the bottom so the comment can use
            // the 24 px line. The hover target, when set, always goes on the 14 px line.
            int boneNameY = comment != null && !comment.isBlank() ? screenHeight - 34 : screenHeight - 24;
            graphics.drawString(font, node.name, screenWidth - this.layout.rightPanelWidth + 4, boneNameY, 0xFF88AAFF);
            if (comment != null && !comment.isBlank()) {
                graphics.drawString(font, "# " + comment, screenWidth - this.layout.rightPanelWidth + 4, screenHeight - 24, 0xFFFFDD88);
            }
            if (state.hoverTarget != null && !state.hoverTarget.isBlank()) {
                graphics.drawString(font, "@ " + state.hoverTarget, screenWidth - this.layout.rightPanelWidth + 4, screenHeight - 14, COLOR_LABEL);
            }
        }
    }

    /**
     * Draws the toast stack centred above the slot area, or drops the whole list once
     * toastsUntilMillis has passed; the layout matches the toast step in drawItemPanel.
     */
    private void drawToasts(GuiGraphics graphics, Font font) {
        if (state.toasts.isEmpty()) {
            return;
        }
        if (System.currentTimeMillis() > state.toastsUntilMillis) {
            state.toasts = List.of();
            return;
        }
        int stackHeight = state.toasts.size() * LINE_HEIGHT;
        int toastTop = Math.max(28, layout.slotAreaHeight - stackHeight - 4);
        for (int index = 0; index < state.toasts.size(); index++) {
            EditorState.ToastMessage toast = state.toasts.get(index);
            int toastWidth = font.width(toast.text);
            int toastX = layout.centerX + (layout.centerWidth - toastWidth) / 2;
            int toastY = toastTop + index * LINE_HEIGHT;
            graphics.fill(toastX - 4, toastY - 1, toastX + toastWidth + 4, toastY + LINE_HEIGHT - 1, 0xCC000000);
            graphics.drawString(font, toast.text, toastX, toastY, toast.color);
        }
    }

    /**
     * Returns text that fits maxWidth pixels. Null becomes "", and text that fits is returned
     * unchanged. Otherwise the text is cut to leave room for "..." and the ellipsis is appended.
     * If maxWidth is 50 and "..." measures 9 px, the text keeps up to 41 px. A width no larger
     * than the ellipsis returns "..." alone.
     */
    static String truncateToWidth(String text, int maxWidth, Font font) {
        if (text == null) {
            return "";
        }
        if (font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisWidth = font.width(ellipsis);
        if (maxWidth <= ellipsisWidth) {
            return ellipsis;
        }
        return font.plainSubstrByWidth(text, maxWidth - ellipsisWidth) + ellipsis;
    }

    /**
     * Returns the green label colour for an active hint and the given shade otherwise.
     */
    static int pickColor(boolean active, int fallback) {
        return active ? COLOR_LABEL : fallback;
    }

    /**
     * Declares the data an item panel supplies. It covers display text (title, subtitle, detail,
     * labels, comment, bone and mapped names), state flags, the gizmo offset, mode and icon size,
     * and slot binding calls: beginSlots, bindSlot, finishSlots and clearSlots, plus per-slot
     * colour and alpha setters.
     */
    interface ItemPanelData {
        String getBoneName();
        String getComment();
        boolean isTransforming();
        boolean isHidden();
        boolean hasGizmo();
        boolean isHighlighted();
        PartList.PartEntry getSlot(int index);
        float[] getOffset();
        int getOverflowSlot();
        int getModeIndex();
        boolean isInvalid();
        String getTitle();
        String getSubtitle();
        boolean hasDetailLine();
        String getDetailLine();
        String getLeftLabel();
        String getRightLabel();
        boolean isSelectable();
        java.util.List<java.util.List<SlotBinding>> getSlotGroups();
        BoneDescriptor getFallbackIcon();
        BoneDescriptor resolveIcon(String key, List<SlotBinding> group);
        void clearSlots();
        void bindSlot(int slotId, String translationKey, List<SlotBinding> group);
        void finishSlots(int groupCount);
        String translate(String key);
        int getIconSize();
        void setSlotState(int slotId, int color);
        void beginSlots();
        boolean isPreviewing();
        boolean isFrozen();
        boolean isDirty();
        boolean isRecording();
        boolean isLoading();
        String getNotice();
        String getMappedName(String key);
        String getTargetName();
        String getHint();
        void setSlotAlpha(int slotId, int color, float alpha);
    }
}
