/*
 * Shows an overlay with a turning 3D preview of a body model in the middle, ringed by clickable
 * slots. There is one slot for each named bone entry in the equipment PMX files matched to that
 * body, or one for a match name when a match has no bone entries. init walks the model base folder
 * for .pmx files, loads each file's stored matches, and turns them into Entry objects. It also
 * asks the shared ModelAdapter to load the preview under MODEL_ID and reads the body's bone list
 * off the client thread. Each frame, render projects every entry to a screen anchor, maps the
 * anchor to an angle on an ellipse around the screen centre, pushes crowded angles apart, and
 * draws a leader line from anchor to slot. Right-drag changes yaw, which rebuilds the rotation
 * shared by drawing and projection; a left click on the slot hovered at the last frame flips its
 * hidden flag and writes it back to the match file.
 */
package jaltalix;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Does not pause the game while open. All mutable state is read and written on the client thread,
 * except the bone list, which is computed on a worker thread and assigned back through the client
 * executor.
 */
public final class GearHudScreen extends Screen {

    private static final float PROJECTION_SCALE = 1.45f;
    private static final int SLOT_W = 80;
    private static final int SLOT_H = 22;
    private static final int GAP = 3;
    /**
     * Model folder given by the caller; null or blank disables both the slot scan and the preview
     * load.
     */
    private final String modelDir;
    /**
     * Slots in scan order: files sorted by path, then matches in map order, then bone entries in
     * stored order. hoveredIndex and the angle sort hold indices into this list.
     */
    private final java.util.List<Entry> entries = new ArrayList<>();
    /**
     * Body bone list in file order, null until the async read finishes or when it fails, and then
     * the bone-based fallbacks are skipped. The same index is passed to getPreviewBonePosition, so
     * the code relies on both lists sharing one order.
     */
    private List<PartList.PartEntry> bones;
    /**
     * Index into entries of the slot under the mouse at the last render, or -1; clicks act on this
     * value rather than testing the mouse position again.
     */
    private int hoveredIndex = -1;
    /**
     * Handed to both drawPreview and projectPreviewPoint, so anchors track the model as it turns;
     * applyYawRotation replaces it rather than updating it in place.
     */
    private FacingRotation rotation = FacingRotation.identity();
    /**
     * With this starting value, the constructor's call to applyYawRotation builds a non-identity
     * rotation.
     */
    private float yaw = -160f;
    /**
     * Pan offsets passed to drawing and projection; both start at zero and no input handler here
     * changes them.
     */
    private float panX = 0f;
    private float panY = 0f;
    /**
     * Set once a preview load has been requested; render queues preview drawing only while it is
     * true.
     */
    private boolean modelLoading;
    /**
     * Last printed sample text and print time per slot key filePath|boneName, used to throttle the
     * per-frame sample log.
     */
    private final Map<String, String> lastSampleText = new HashMap<>();
    private final Map<String, Long> lastSampleTime = new HashMap<>();
    /**
     * True between a right-button press and its release; only then does a drag change yaw.
     */
    private boolean dragging;
    private double dragStartX, dragStartY;
    /**
     * The new yaw is this value plus the scaled horizontal distance from the drag start, so the
     * angle depends on total distance moved, not on per-event deltas.
     */
    private float dragStartYaw;

    /**
     * Builds the rotation straight away so the first frame draws with the starting yaw; slots and
     * the preview are loaded later, in init.
     */
    GearHudScreen(String modelDir) {
        super(Component.translatable("csm.gear_hud.title"));
        this.modelDir = modelDir;
        applyYawRotation();
    }

    /**
     * Starts from identity and applies one rotation about the Y axis by yaw, so repeated calls
     * never accumulate. Values within 0.001 of zero keep the identity and skip the multiply.
     */
    private void applyYawRotation() {
        rotation = FacingRotation.identity();
        if (Math.abs(yaw) > 0.001f) {
            rotation.multiply(FacingRotation.fromAxisAngle(0, 1, 0, yaw));
        }
    }

    /**
     * Screen init can run more than once, for example on resize. Clearing entries first keeps a
     * second run from duplicating slots, and each run requests the preview model again and starts
     * a new bone read.
     */
    @Override
    protected void init() {
        super.init();
        entries.clear();
        if (modelDir != null && !modelDir.isBlank()) {
            // Body model path that matches are stored against; saveVisibility resolves the same
            // value when writing.
            Path bodyPath = PmxPathResolver.resolve(modelDir);
            Path basePath = PmxPathResolver.basePath();
            // Without an existing base directory no slots are made, but the preview can still load
            // below.
            if (basePath != null && Files.isDirectory(basePath)) {
                // Keys are paths relative to the base folder and values are absolute paths, in
                // case-insensitive path order.
                Map<String, String> files = scanPmxFiles(basePath);
                for (var fileEntry : files.entrySet()) {
                    String fileName = fileEntry.getKey();
                    Path filePath;
                    // A value that Path.of rejects drops just that file.
                    try { filePath = Path.of(fileEntry.getValue()); }
                    catch (Exception e) { continue; }

                    // Matches between the body and this equipment file; an empty map gives the
                    // file no slots.
                    Map<String, PartMatch> matches = PartMatch.load(bodyPath, filePath);
                    if (matches.isEmpty()) continue;

                    for (var entry : matches.entrySet()) {
                        var match = entry.getValue();
                        if (match == null) continue;
                        // One descriptor per match, shared by every slot made from that match's
                        // bones. It is null when the match is not eligible or the descriptor is
                        // invalid, and those slots then fall back to body-bone placement.
                        BoneDescriptor desc = buildDescriptor(filePath, match);
                        for (var b : match.getEntries()) {
                            // Bone entries with a missing or blank name get no slot; the relative
                            // file name becomes each slot's equipment path.
                            if (b != null && b.boneName != null && !b.boneName.isBlank()) {
                                entries.add(new Entry(b.boneName, b.parentBone, fileName, filePath, desc, b.hidden));
                            }
                        }
                        // A match without bone entries still gets one visible slot with no
                        // descriptor, using the match name as both bone and parent, so placement
                        // searches the body bones by that name.
                        if (match.getEntries().isEmpty() && match.name != null && !match.name.isBlank()) {
                            entries.add(new Entry(match.name, match.name, fileName, filePath, null, false));
                        }
                    }
                }
            }
        }

        // Without the shared adapter, slots still appear but all of them fall back to the screen
        // centre.
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter != null && modelDir != null && !modelDir.isBlank()) {
            // Loads the body model into preview slot MODEL_ID; onClose releases the same slot.
            adapter.loadPreviewModel(MODEL_ID, modelDir, LogLevel.INFO);
            modelLoading = true;
            Minecraft mc = Minecraft.getInstance();
            // Reads bone names and rest positions off the client thread. thenAcceptAsync with the
            // Minecraft client as executor assigns the result on the client thread, where render
            // reads it. A failed read is logged and leaves bones null.
            CompletableFuture.supplyAsync(() -> {
                try { return PartList.loadParts(Path.of(modelDir)); }
                catch (Exception e) { System.err.println("[JaltaLix] GearHUD: Failed to read PMX bones: " + e.getMessage()); return null; }
            }).thenAcceptAsync(b -> bones = b, mc);
        }
    }

    @Override
    public void onClose() {
        // Frees the preview slot taken in init before the screen closes.
        ModelAdapter.instance.releasePreviewSlot(MODEL_ID);
        super.onClose();
    }

    @Override
    public boolean isPauseScreen() { return false; }

    /**
     * Replaces the default background with a translucent full-screen fill, so the world stays
     * visible behind the preview.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, this.width, this.height, 0x88000000);
    }

    /**
     * Rebuilds the slot list with the same scan and rules as init, without touching the preview
     * model or bone list; hidden flags are read from disk again.
     */
    private void reloadEntries() {
        entries.clear();
        if (modelDir == null || modelDir.isBlank()) return;
        Path bodyPath = PmxPathResolver.resolve(modelDir);
        Path basePath = PmxPathResolver.basePath();
        if (basePath == null || !Files.isDirectory(basePath)) return;
        for (var fileEntry : scanPmxFiles(basePath).entrySet()) {
            String fileName = fileEntry.getKey();
            Path filePath;
            try { filePath = Path.of(fileEntry.getValue()); }
            catch (Exception e) { continue; }
            Map<String, PartMatch> matches = PartMatch.load(bodyPath, filePath);
            if (matches.isEmpty()) continue;
            for (var entry : matches.entrySet()) {
                var match = entry.getValue();
                if (match == null) continue;
                BoneDescriptor desc = buildDescriptor(filePath, match);
                for (var b : match.getEntries()) {
                    if (b != null && b.boneName != null && !b.boneName.isBlank()) {
                        entries.add(new Entry(b.boneName, b.parentBone, fileName, filePath, desc, b.hidden));
                    }
                }
                if (match.getEntries().isEmpty() && match.name != null && !match.name.isBlank()) {
                    entries.add(new Entry(match.name, match.name, fileName, filePath, null, false));
                }
            }
        }
    }

    /**
     * Loads a descriptor for one match under an id built from a normalized file key and the match
     * key, so each file-and-match pair gets its own id. Returns null when the file or match is
     * missing, the match is not eligible, or the loaded descriptor is not valid.
     */
    private static BoneDescriptor buildDescriptor(Path filePath, PartMatch match) {
        if (filePath == null || match == null || !match.isEligible()) return null;
        var bd = PmxPathResolver.loadDescriptor(
                "gearhud:" + PartMatch.normalize(PartMatch.keyOf(filePath)) + ":" + PartMatch.matchKeyOf(match),
                filePath.toAbsolutePath().toString(),
                java.util.List.of(match));
        if (!bd.isValid()) return null;
        return new BoneDescriptor(bd.id, bd.path, bd.path, bd.label, bd.root, (bd.bones));
    }

    /**
     * Walks at most three directory levels below basePath. sorted needs the whole walk before
     * forEach runs, so a failure while walking leaves the map empty rather than half filled; the
     * error is logged, not thrown.
     */
    static Map<String, String> scanPmxFiles(Path basePath) {
        var result = new LinkedHashMap<String, String>();
        if (basePath == null || !Files.isDirectory(basePath)) return result;
        try (var stream = Files.walk(basePath, 3)) {
            // The test is on the lower-cased path text, so .PMX and .Pmx also count; sorting
            // ignores case, so A.pmx and a.pmx sort together.
            stream.filter(p -> p.toString().toLowerCase().endsWith(".pmx"))
                  .sorted(Comparator.comparing(Path::toString, String.CASE_INSENSITIVE_ORDER))
                  .forEach(p -> { String rel = basePath.relativize(p).toString();
                                  result.put(rel, p.toAbsolutePath().toString()); });
        } catch (IOException | UncheckedIOException e) {
            System.err.println("[JaltaLix] GearHUD: Failed to scan " + basePath + ": " + e.getMessage());
        }
        return result;
    }

    /**
     * Same preview load and async bone read as in init; returns early when there is no adapter or
     * model folder.
     */
    private void startLoading() {
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter == null || modelDir == null || modelDir.isBlank()) return;
        adapter.loadPreviewModel(MODEL_ID, modelDir, LogLevel.INFO);
        modelLoading = true;
        Minecraft mc = Minecraft.getInstance();
        CompletableFuture.supplyAsync(() -> {
            try { return PartList.loadParts(Path.of(modelDir)); }
            catch (Exception e) { System.err.println("[JaltaLix] GearHUD: Failed to read PMX bones: " + e.getMessage()); return null; }
        }).thenAcceptAsync(b -> bones = b, mc);
    }

    /**
     * Recomputes every slot's anchor, angle and box each frame from the current rotation, so slots
     * follow the model while it turns. Drawing order is leader lines, then anchor markers, then
     * slots, so slots cover the line ends.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);

        // Screen centre, used by the preview box, the slot ellipse and the centre fallback.
        final int markerX = this.width / 2;
        final int markerY = this.height / 2;

        ModelAdapter adapter = ModelAdapter.instance;

        // The draw is queued on the adapter rather than made here. The box is 0.45 by 0.75 of the
        // screen height and centred; a height of 480 gives 216 by 360 at (centre x - 108, centre y
        // - 180).
        if (adapter != null && modelLoading) {
            int previewW = (int)(this.height * 0.45f);
            int previewH = (int)(this.height * 0.75f);
            int px = markerX - previewW / 2;
            int py = markerY - previewH / 2;
            adapter.enqueue(() -> adapter.drawPreview(MODEL_ID, px, py, previewW, previewH, rotation, panX, panY));
        }

        // Slots sit on an ellipse whose half-axes are 35% of screen width and height; 854 by 480
        // gives 298.9 and 168.
        float radiusX = this.width * 0.35f;
        float radiusY = this.height * 0.35f;

        // Initial placement from bone world positions
        if (entries.size() > 0) {
            // Projection must use the same box as the queued draw, or anchors would not line up
            // with the drawn model.
            int previewW = (int)(this.height * 0.45f);
            int previewH = (int)(this.height * 0.75f);
            int px = markerX - previewW / 2;
            int py = markerY - previewH / 2;

            for (var entry : entries) {
                // Reset every frame so that a source that worked last frame but fails now does not
                // leave a stale position.
                entry.placed = false;

                float[] rootBindPosition = null;
                float[] chosenWorld = null;
                float[] chosenOffsets = null;
                float[] bindingPosition = null;
                float[] liveBonePosition = null;
                String source = "none";

                // Placement tries three sources in order: the equipment descriptor's bone
                // transform, the live position of the matching body bone, then that bone's rest
                // position from the bone list. The first source whose projection is non-null wins,
                // and later sources are skipped once placed is true.
                if (adapter != null) {
                    if (entry.descriptor != null) {
                        // Only logged; placement uses the bone rest position below.
                        rootBindPosition = adapter.getRootBindPosition(entry.descriptor);
                        float[] boneRestPosition = adapter.getRestBonePosition(entry.descriptor, entry.boneName);
                        if (boneRestPosition != null && boneRestPosition.length >= 3) {
                            bindingPosition = boneRestPosition;
                            float[] offsets = adapter.projectPreviewPoint(MODEL_ID,
                                px, py, previewW, previewH,
                                rotation, panX, panY,
                                boneRestPosition[0], boneRestPosition[1], boneRestPosition[2]);
                            if (offsets != null) {
                                chosenWorld = boneRestPosition;
                                chosenOffsets = offsets;
                                source = "binding";
                                entry.x = offsets[0];
                                entry.y = offsets[1];
                                entry.placed = true;
                            }
                        }
                    }
                    // Body bones are looked up by the parent bone name when set, otherwise by the
                    // slot's own bone name.
                    String lookupName = lookupBoneName(entry);
                    int boneIdx = findBoneIndex(lookupName);
                    if (!entry.placed && boneIdx >= 0) {
                        // Current position of the body bone in the preview model, fetched by its
                        // index in the bone list.
                        liveBonePosition = adapter.getPreviewBonePosition(MODEL_ID, boneIdx);
                        if (liveBonePosition != null && liveBonePosition.length >= 3) {
                            float[] offsets = adapter.projectPreviewPoint(MODEL_ID,
                                px, py, previewW, previewH,
                                rotation, panX, panY,
                                liveBonePosition[0], liveBonePosition[1], liveBonePosition[2]);
                            if (offsets != null) {
                                chosenWorld = liveBonePosition;
                                chosenOffsets = offsets;
                                source = "fallback-live-parent";
                                entry.x = offsets[0];
                                entry.y = offsets[1];
                                entry.placed = true;
                            }
                        }
                    }
                    // Uses the bind position from the bone list read from disk; the bound check
                    // covers a list shorter than the adapter's bones.
                    if (!entry.placed && bones != null && boneIdx >= 0 && boneIdx < bones.size()) {
                        PartList.PartEntry part = bones.get(boneIdx);
                        float[] restOffsets = adapter.projectPreviewPoint(MODEL_ID,
                            px, py, previewW, previewH,
                            rotation, panX, panY,
                            part.bindX, part.bindY, part.bindZ);
                        if (restOffsets != null) {
                            chosenWorld = new float[] { part.bindX, part.bindY, part.bindZ };
                            chosenOffsets = restOffsets;
                            source = "fallback-rest-parent";
                            entry.x = restOffsets[0];
                            entry.y = restOffsets[1];
                            entry.placed = true;
                        }
                    }
                }

                // The last resort puts the anchor at the screen centre, so every entry leaves the
                // loop placed. atan2(0, 0) then gives angle 0, and the slot sits on the right of
                // the ellipse.
                if (!entry.placed) {
                    entry.x = markerX;
                    entry.y = markerY;
                    entry.placed = true;
                    chosenWorld = null;
                    chosenOffsets = new float[] { entry.x, entry.y };
                    source = "fallback-center";
                }

                // Identifies a slot across frames; two slots with the same file and bone name
                // share one throttle record.
                String sampleKey = (entry.filePath != null ? entry.filePath.toString() : "") + "|" + (entry.boneName != null ? entry.boneName : "");
                String descriptorId = entry.descriptor != null ? entry.descriptor.id : "";
                String sampleStamp = "source=" + source + " descriptor=" + descriptorId + " root=" + formatVector3(rootBindPosition) + " binding=" + formatVector3(bindingPosition) + " fallbackLive=" + formatVector3(liveBonePosition) + " chosen=" + formatVector3(chosenWorld) + " projected=" + formatVector2(chosenOffsets);
                long now = System.currentTimeMillis();
                String lastSample = lastSampleText.get(sampleKey);
                long lastSampleAt = lastSampleTime.getOrDefault(sampleKey, 0L);
                boolean shouldLog = false;
                // The first sample for a key always prints. A changed sample prints only if 150 ms
                // have passed since the last print; otherwise it is dropped without updating the
                // record. An unchanged sample prints again every 750 ms.
                if (lastSample == null) {
                    shouldLog = true;
                } else if (!sampleStamp.equals(lastSample)) {
                    if (now - lastSampleAt >= 150L) {
                        shouldLog = true;
                    }
                } else if (now - lastSampleAt >= 750L) {
                    shouldLog = true;
                }
                if (shouldLog) {
                    lastSampleText.put(sampleKey, sampleStamp);
                    lastSampleTime.put(sampleKey, now);
                    System.out.println("[JaltaLix] gear-hud-sample slot=" + entry.getLabel() + " bone=" + (entry.boneName != null ? entry.boneName : "") + " parent=" + (entry.parentBone != null ? entry.parentBone : "") + " equip=" + (entry.relativePath != null ? entry.relativePath : "") + " " + sampleStamp);
                }
            }
        }

        // Compute initial angle from placed position
        for (var entry : entries) {
            // Dividing by the radii makes the angle the ellipse parameter. An anchor at (centre x
            // + radiusX, centre y) gives 0, and one straight below the centre gives +π/2, because
            // screen y grows downward.
            entry.angle = (float)Math.atan2((entry.y - markerY) / radiusY, (entry.x - markerX) / radiusX);
        }

        // Sort by angle, collision resolve
        java.util.List<Integer> sorted = new ArrayList<>();
        // Indices are sorted by angle so spreadAngles compares neighbours around the ring; entries
        // keeps its own order.
        for (int i = 0; i < entries.size(); i++) sorted.add(i);
        sorted.sort(Comparator.comparingDouble(a -> entries.get(a).angle));
        // Minimum angle gap that equals JOINT_GAP pixels of arc on this ellipse.
        float minSpacing = GearHudScreen.arcSpacing(radiusX, radiusY);
        spreadAngles(sorted, minSpacing);

        // Convert final angles to left/top
        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            // Slot centre on the ellipse at the spread angle; left and top move it by half the
            // slot size.
            float fx = markerX + radiusX * (float)Math.cos(entry.angle);
            float fy = markerY + radiusY * (float)Math.sin(entry.angle);
            entry.left = fx - SLOT_W / 2f;
            entry.top = fy - SLOT_H / 2f;
        }

        // Detect hovered
        hoveredIndex = -1;
        // Where slots overlap, the first one in list order wins; the result feeds the next
        // mouseClicked.
        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            if (mouseX >= entry.left && mouseX < entry.left + SLOT_W
                    && mouseY >= entry.top && mouseY < entry.top + SLOT_H) {
                hoveredIndex = i;
                break;
            }
        }

        // 1. Leader lines
        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            if (!entry.placed) continue;
            // Hidden slots get a dimmer line than visible ones.
            int lineColor = entry.hidden ? 0x55666666 : (0xAA00CCFF);
            int bx = (int)entry.x, by = (int)entry.y;
            // The line runs from the projected anchor to the slot centre.
            int sx = (int)(entry.left + SLOT_W / 2f), sy = (int)(entry.top + SLOT_H / 2f);
            drawLine(graphics, bx, by, sx, sy, lineColor);
        }

        // 2. Bone position markers
        for (var entry : entries) {
            if (!entry.placed) continue;
            int markerColor = entry.hidden ? 0xFFFF6666 : (0xFF00FFCC);
            int mx = (int)entry.x;
            int my = (int)entry.y;
            // A 6 by 6 square centred on the anchor.
            graphics.fill(mx - 3, my - 3, mx + 3, my + 3, markerColor);
        }

        // 3. Slots + labels
        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            boolean hover = (i == hoveredIndex);
            int slotLeft = (int)entry.left;
            int slotTop = (int)entry.top;
            int slotRight = slotLeft + SLOT_W;
            int slotBottom = slotTop + SLOT_H;
            // Hidden takes priority over hover for fill, border and text colour, so a hidden slot
            // looks the same hovered or not.
            int fillColor = entry.hidden ? 0xCC3A1A1A : (hover ? 0xCC2A2A4E : 0xCC1A1A2E);
            int borderColor = entry.hidden ? 0xFFFF4444 : (hover ? 0xFF00FF88 : 0xFF00CCFF);
            graphics.fill(slotLeft, slotTop, slotRight, slotBottom, fillColor);
            // Four one-pixel strips form the border inside the slot box.
            graphics.fill(slotLeft, slotTop,      slotRight, slotTop + 1,   borderColor);
            graphics.fill(slotLeft, slotBottom-1, slotRight, slotBottom,    borderColor);
            graphics.fill(slotLeft, slotTop,      slotLeft+1, slotBottom,   borderColor);
            graphics.fill(slotRight-1, slotTop,   slotRight, slotBottom,    borderColor);
            String label = entry.getLabel();
            // A label wider than the slot minus 3 px per side is cut so the text plus '..' still
            // fits in 74 px.
            if (this.font.width(label) > SLOT_W - 6) {
                label = this.font.plainSubstrByWidth(label, SLOT_W - 6 - this.font.width("..")) + "..";
            }
            int textColor = entry.hidden ? 0xFFFF8888 : (hover ? 0xFFFFFF00 : 0xFFFFFFFF);
            // Centres the label, shortened or not, horizontally; offset 7 puts the text near the
            // middle of the 22 px slot.
            int textX = slotLeft + (SLOT_W - this.font.width(label)) / 2;
            graphics.drawString(this.font, label, textX, slotTop + 7, textColor, true);
            // Hidden slots also get a mark in the top-right corner.
            if (entry.hidden) {
                String xMark = "\u2715";
                graphics.drawString(this.font, xMark, slotRight - this.font.width(xMark) - 2, slotTop + 2, 0xFFFF4444, true);
            }
        }

        // Title and hint are drawn last, on top of everything, at the top and bottom edges.
        String title = Component.translatable("csm.gear_hud.title").getString();
        graphics.drawString(this.font, title, (this.width - this.font.width(title)) / 2, 8, 0xFFFFFFFF, true);
        String hint = Component.translatable("csm.gear_hud.hint").getString();
        graphics.drawString(this.font, hint, (this.width - this.font.width(hint)) / 2, this.height - 16, 0xFFAAAAAA, true);
    }

    /**
     * Queues the same preview draw as render, but centres the box on the mouse position instead of
     * the screen centre.
     */
    private void renderPreview(int mouseX, int mouseY) {
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter == null || !modelLoading) return;
        int previewW = (int)(this.height * 0.45f);
        int previewH = (int)(this.height * 0.75f);
        final int px = mouseX - previewW / 2;
        final int py = mouseY - previewH / 2;
        adapter.enqueue(() -> adapter.drawPreview(MODEL_ID, px, py, previewW, previewH, rotation, panX, panY));
    }

    /**
     * Does the same anchor placement, sample logging, angle spread and slot positioning as render
     * for a given centre and radii, without drawing. An empty list returns before any adapter
     * access.
     */
    private void layoutEntries(int markerX, int markerY, float radiusX, float radiusY) {
        if (entries.isEmpty()) return;
        ModelAdapter adapter = ModelAdapter.instance;
        int previewW = (int)(this.height * 0.45f);
        int previewH = (int)(this.height * 0.75f);
        int px = markerX - previewW / 2;
        int py = markerY - previewH / 2;
        for (var entry : entries) {
            entry.placed = false;
            float[] rootBindPosition = null;
            float[] chosenWorld = null;
            float[] chosenOffsets = null;
            float[] bindingPosition = null;
            float[] liveBonePosition = null;
            String source = "none";
            if (adapter != null) {
                if (entry.descriptor != null) {
                    rootBindPosition = adapter.getRootBindPosition(entry.descriptor);
                    float[] boneRestPosition = adapter.getRestBonePosition(entry.descriptor, entry.boneName);
                    if (boneRestPosition != null && boneRestPosition.length >= 3) {
                        bindingPosition = boneRestPosition;
                        float[] offsets = adapter.projectPreviewPoint(MODEL_ID,
                            px, py, previewW, previewH,
                            rotation, panX, panY,
                            boneRestPosition[0], boneRestPosition[1], boneRestPosition[2]);
                        if (offsets != null) {
                            chosenWorld = boneRestPosition;
                            chosenOffsets = offsets;
                            source = "binding";
                            entry.x = offsets[0];
                            entry.y = offsets[1];
                            entry.placed = true;
                        }
                    }
                }
                String lookupName = lookupBoneName(entry);
                int boneIdx = findBoneIndex(lookupName);
                if (!entry.placed && boneIdx >= 0) {
                    liveBonePosition = adapter.getPreviewBonePosition(MODEL_ID, boneIdx);
                    if (liveBonePosition != null && liveBonePosition.length >= 3) {
                        float[] offsets = adapter.projectPreviewPoint(MODEL_ID,
                            px, py, previewW, previewH,
                            rotation, panX, panY,
                            liveBonePosition[0], liveBonePosition[1], liveBonePosition[2]);
                        if (offsets != null) {
                            chosenWorld = liveBonePosition;
                            chosenOffsets = offsets;
                            source = "fallback-live-parent";
                            entry.x = offsets[0];
                            entry.y = offsets[1];
                            entry.placed = true;
                        }
                    }
                }
                if (!entry.placed && bones != null && boneIdx >= 0 && boneIdx < bones.size()) {
                    PartList.PartEntry part = bones.get(boneIdx);
                    float[] restOffsets = adapter.projectPreviewPoint(MODEL_ID,
                        px, py, previewW, previewH,
                        rotation, panX, panY,
                        part.bindX, part.bindY, part.bindZ);
                    if (restOffsets != null) {
                        chosenWorld = new float[] { part.bindX, part.bindY, part.bindZ };
                        chosenOffsets = restOffsets;
                        source = "fallback-rest-parent";
                        entry.x = restOffsets[0];
                        entry.y = restOffsets[1];
                        entry.placed = true;
                    }
                }
            }
            if (!entry.placed) {
                entry.x = markerX;
                entry.y = markerY;
                entry.placed = true;
                chosenWorld = null;
                chosenOffsets = new float[] { entry.x, entry.y };
                source = "fallback-center";
            }
            String sampleKey = (entry.filePath != null ? entry.filePath.toString() : "") + "|" + (entry.boneName != null ? entry.boneName : "");
            String descriptorId = entry.descriptor != null ? entry.descriptor.id : "";
            String sampleStamp = "source=" + source + " descriptor=" + descriptorId + " root=" + formatVector3(rootBindPosition) + " binding=" + formatVector3(bindingPosition) + " fallbackLive=" + formatVector3(liveBonePosition) + " chosen=" + formatVector3(chosenWorld) + " projected=" + formatVector2(chosenOffsets);
            long now = System.currentTimeMillis();
            String lastSample = lastSampleText.get(sampleKey);
            long lastSampleAt = lastSampleTime.getOrDefault(sampleKey, 0L);
            boolean shouldLog = false;
            if (lastSample == null) {
                shouldLog = true;
            } else if (!sampleStamp.equals(lastSample)) {
                if (now - lastSampleAt >= 150L) shouldLog = true;
            } else if (now - lastSampleAt >= 750L) {
                shouldLog = true;
            }
            if (shouldLog) {
                lastSampleText.put(sampleKey, sampleStamp);
                lastSampleTime.put(sampleKey, now);
                System.out.println("[JaltaLix] gear-hud-sample slot=" + entry.getLabel() + " bone=" + (entry.boneName != null ? entry.boneName : "") + " parent=" + (entry.parentBone != null ? entry.parentBone : "") + " equip=" + (entry.relativePath != null ? entry.relativePath : "") + " " + sampleStamp);
            }
        }
        for (var entry : entries) {
            entry.angle = (float)Math.atan2((entry.y - markerY) / radiusY, (entry.x - markerX) / radiusX);
        }
        java.util.List<Integer> sorted = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) sorted.add(i);
        sorted.sort(Comparator.comparingDouble(a -> entries.get(a).angle));
        float minAngleSpacing = arcSpacing(radiusX, radiusY);
        spreadAngles(sorted, minAngleSpacing);
        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            float fx = markerX + radiusX * (float)Math.cos(entry.angle);
            float fy = markerY + radiusY * (float)Math.sin(entry.angle);
            entry.left = fx - SLOT_W / 2f;
            entry.top = fy - SLOT_H / 2f;
        }
    }

    /**
     * Target arc length in pixels between neighbouring slot centres.
     */
    private static final float JOINT_GAP = 88f;
    // Angle covered by JOINT_GAP pixels along an ellipse (Ramanujan perimeter approximation)
    private static float arcSpacing(float a, float b) {
        // For a circle, a = b = 140 gives hSum 0 and a perimeter of 2π·140 ≈ 879.6, so the spacing
        // is 88 / 140 ≈ 0.629 rad. Unequal radii make the correction factor exceed 1, so the
        // perimeter rises above π(a + b).
        float hSum = (a - b) * (a - b) / ((a + b) * (a + b));
        float perimeter = (float)(Math.PI * (a + b) * (1.0 + 3 * hSum / (10.0 + Math.sqrt(4 - 3 * hSum))));
        // Converts the pixel length to radians as a share of a full turn, treating arc length as
        // spread evenly over the angle parameter.
        return JOINT_GAP / perimeter * 2.0f * (float) Math.PI;
    }

    /**
     * Same throttle rules as the inline logging in render, written as early returns: an unchanged
     * sample within 750 ms, or a changed one within 150 ms of the last print, is skipped. A
     * missing record reads as time 0, so a first sample always prints.
     */
    private void logSample(Entry entry, String source, float[] root, float[] binding, float[] live, float[] chosen, float[] offsets) {
        if (entry == null) return;
        String sampleKey = (entry.filePath != null ? entry.filePath.toString() : "") + "|" + (entry.boneName != null ? entry.boneName : "");
        String descriptorId = entry.descriptor != null ? entry.descriptor.id : "";
        String text = "source=" + source + " descriptor=" + descriptorId + " root=" + formatVector3(root) + " binding=" + formatVector3(binding) + " fallbackLive=" + formatVector3(live) + " chosen=" + formatVector3(chosen) + " projected=" + formatVector2(offsets);
        long now = System.currentTimeMillis();
        String lastSample = lastSampleText.get(sampleKey);
        long lastSampleAt = lastSampleTime.getOrDefault(sampleKey, 0L);
        if (lastSample != null && text.equals(lastSample) && (now - lastSampleAt < 750L)) return;
        if (lastSample == null || !text.equals(lastSample)) {
            if (now - lastSampleAt < 150L) return;
        }
        lastSampleText.put(sampleKey, text);
        lastSampleTime.put(sampleKey, now);
        System.out.println("[JaltaLix] gear-hud-sample slot=" + entry.getLabel() + " bone=" + (entry.boneName != null ? entry.boneName : "") + " parent=" + (entry.parentBone != null ? entry.parentBone : "") + " equip=" + (entry.relativePath != null ? entry.relativePath : "") + " " + text);
    }

    private static String formatVector3(float[] values) {
        // Missing or short arrays print as null, so the log line keeps its shape whichever sources
        // were tried.
        if (values == null || values.length < 3) return "null";
        return "[" + formatFloat(values[0]) + "," + formatFloat(values[1]) + "," + formatFloat(values[2]) + "]";
    }

    private static String formatVector2(float[] values) {
        if (values == null || values.length < 2) return "null";
        return "[" + formatFloat(values[0]) + "," + formatFloat(values[1]) + "]";
    }

    private static String formatFloat(float value) {
        // Rounds to two decimals: 1.23456 becomes 123.456, then 123, then 1.23.
        return String.valueOf(Math.round(value * 100f) / 100f);
    }

    /**
     * Relaxes the ring in the order given by sorted, which is not sorted again between passes.
     * Each neighbour pair, including last to first, that sits closer than minSpacing is pushed
     * apart by half the shortfall on each side. The loop stops after a pass with no moves, or
     * after 10 passes.
     */
    private void spreadAngles(java.util.List<Integer> sorted, float minSpacing) {
        int size = sorted.size();
        // Zero or one slot needs no spreading; with one slot the wrap-around pair would compare
        // the slot with itself.
        if (size <= 1) return;
        for (int pass = 0; pass < 10; pass++) {
            boolean moved = false;
            for (int i = 0; i < size; i++) {
                int next = (i + 1) % size;
                var a = entries.get(sorted.get(i));
                var b = entries.get(sorted.get(next));
                // Gap measured forward from a to b and wrapped into [0, 2π). With a at 0.1, b at
                // 0.3 and minSpacing 0.63, the push is 0.215, moving them to -0.115 and 0.515.
                float diff = normalizeAngle(b.angle - a.angle);
                if (diff < 0f) diff += (float) Math.TAU;
                if (diff < minSpacing) {
                    float push = (minSpacing - diff) / 2f;
                    a.angle -= push;
                    b.angle += push;
                    moved = true;
                }
            }
            if (!moved) break;
        }
    }

    /**
     * Adds or subtracts whole turns in a loop, bringing any finite angle into [-π, π].
     */
    private static float normalizeAngle(float a) {
        while (a < -(float) Math.PI) a += (float) Math.TAU;
        while (a > (float) Math.PI) a -= (float) Math.TAU;
        return a;
    }

    /**
     * Returns the parent bone name when set and not blank, else the slot's own bone name, else an
     * empty string, which findBoneIndex treats as not found.
     */
    private static String lookupBoneName(Entry entry) {
        if (entry == null) return "";
        if (entry.parentBone != null && !entry.parentBone.isBlank()) return entry.parentBone;
        if (entry.boneName != null) return entry.boneName;
        return "";
    }

    /**
     * Tries an exact name match first, then a second pass on trimmed lower-case names, so an exact
     * match beats a case variant earlier in the list. Returns -1 while the list is not loaded or
     * when nothing matches.
     */
    private int findBoneIndex(String name) {
        if (name == null || name.isBlank() || bones == null) return -1;
        for (int i = 0; i < bones.size(); i++) { if (name.equals(bones.get(i).name)) return i; }
        String trimmed = name.trim().toLowerCase();
        for (int i = 0; i < bones.size(); i++) { if (trimmed.equals(bones.get(i).name.trim().toLowerCase())) return i; }
        return -1;
    }

    /**
     * Draws one slot with the same box, border, label cut and hidden mark as the slot loop in
     * render.
     */
    private void drawEntry(GuiGraphics graphics, Entry e, boolean hover) {
        int slotLeft = (int)e.left;
        int slotTop = (int)e.top;
        int slotRight = slotLeft + SLOT_W;
        int slotBottom = slotTop + SLOT_H;
        int fillColor = e.hidden ? 0xCC3A1A1A : (hover ? 0xCC2A2A4E : 0xCC1A1A2E);
        int borderColor = e.hidden ? 0xFFFF4444 : (hover ? 0xFF00FF88 : 0xFF00CCFF);
        graphics.fill(slotLeft, slotTop, slotRight, slotBottom, fillColor);
        graphics.fill(slotLeft, slotTop, slotRight, slotTop + 1, borderColor);
        graphics.fill(slotLeft, slotBottom - 1, slotRight, slotBottom, borderColor);
        graphics.fill(slotLeft, slotTop, slotLeft + 1, slotBottom, borderColor);
        graphics.fill(slotRight - 1, slotTop, slotRight, slotBottom, borderColor);
        String label = e.getLabel();
        if (this.font.width(label) > SLOT_W - 6) {
            label = this.font.plainSubstrByWidth(label, SLOT_W - 6 - this.font.width("..")) + "..";
        }
        int textColor = e.hidden ? 0xFFFF8888 : (hover ? 0xFFFFFF00 : 0xFFFFFFFF);
        int textX = slotLeft + (SLOT_W - this.font.width(label)) / 2;
        graphics.drawString(this.font, label, textX, slotTop + 7, textColor, true);
        if (e.hidden) {
            String xMark = "\u2715";
            graphics.drawString(this.font, xMark, slotRight - this.font.width(xMark) - 2, slotTop + 2, 0xFFFF4444, true);
        }
    }

    /**
     * Plots one pixel per step along the longer axis, swapping endpoints so the loop counts
     * upward. The other coordinate comes from linear interpolation, truncated toward zero; for
     * (0,0) to (4,2) the y values are 0, 0, 1, 1, 2.
     */
    private static void drawLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0), dy = Math.abs(y1 - y0);
        // A zero-length line draws a single pixel.
        if (dx == 0 && dy == 0) { graphics.fill(x0, y0, x0+1, y0+1, color); return; }
        if (dx >= dy) {
            if (x0 > x1) { int t = x0; x0 = x1; x1 = t; t = y0; y0 = y1; y1 = t; }
            for (int sx = x0; sx <= x1; sx++) { int sy = (int)(y0 + (dx == 0 ? 0 : (float)(sx - x0) / dx) * (y1 - y0));
                graphics.fill(sx, sy, sx+1, sy+1, color); }
        } else {
            if (y0 > y1) { int t = x0; x0 = x1; x1 = t; t = y0; y0 = y1; y1 = t; }
            for (int sy = y0; sy <= y1; sy++) { int sx = (int)(x0 + (dy == 0 ? 0 : (float)(sy - y0) / dy) * (x1 - x0));
                graphics.fill(sx, sy, sx+1, sy+1, color); }
        }
    }

    /**
     * Same hit test as in render with the same first-match rule; returns -1 when no slot contains
     * the point.
     */
    private int entryAt(int mouseX, int mouseY) {
        for (int i = 0; i < entries.size(); i++) {
            var e = entries.get(i);
            if (mouseX >= e.left && mouseX < e.left + SLOT_W && mouseY >= e.top && mouseY < e.top + SLOT_H) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click toggles the slot hovered at the last render. A right click starts a yaw
        // drag anywhere, even over a slot.
        if (event.button() == 0 && hoveredIndex >= 0) {
            toggleEntry(hoveredIndex);
            return true;
        }
        if (event.button() == 1) {
            dragging = true;
            dragStartX = event.x();
            dragStartY = event.y();
            dragStartYaw = yaw;
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (dragging && event.button() == 1) {
            float sens = 0.5f;
            // Only horizontal movement counts, at half a unit of yaw per unit of mouse x; dragging
            // 100 to the right from the start raises yaw by 50.
            yaw = dragStartYaw + (float) ((event.x() - dragStartX) * sens);
            applyYawRotation();
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // Any right-button release ends a drag, whether or not one started here.
        if (event.button() == 1) { dragging = false; return true; }
        return super.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Escape goes through onClose so the preview slot is released.
        if (event.isEscape()) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    /**
     * The flag is flipped in memory first and then written to disk. If the save fails, the
     * on-screen state stays toggled. A slot with no stored bone entry of its name has nothing to
     * write, so it is flipped back and no message is shown.
     */
    private void toggleEntry(int index) {
        // Ignores indices outside the list, such as -1 when no slot is hovered.
        if (index < 0 || index >= entries.size()) return;
        var e = entries.get(index);
        e.hidden = !e.hidden;
        if (!saveVisibility(e)) {
            // Flips back when nothing was written, so memory matches the stored flag.
            e.hidden = !e.hidden;
            return;
        }
        var mc = Minecraft.getInstance();
        // The true flag shows the message in the action bar; it is skipped when no player exists.
        if (mc.player != null) {
            mc.player.displayClientMessage(
                Component.literal("[JaltaLix] " + e.getLabel() + ": " + (e.hidden ? "Hidden" : "Visible")),
                true);
        }
    }

    /**
     * The match file is re-read from disk and every bone entry whose name matches, ignoring case
     * and whitespace, is rewritten with the new hidden flag. All other matches are saved back
     * unchanged. Returns false when no bone entry matched, so nothing was written.
     */
    private boolean saveVisibility(Entry entry) {
        // Reads the matches fresh and writes to the same body-and-file pair the slot came from, so
        // only the hidden flags of matching bones differ from what is on disk.
        if (modelDir == null || modelDir.isBlank()) return false;
        Path bodyPath = PmxPathResolver.resolve(modelDir);
        try {
            Map<String, PartMatch> matches = PartMatch.load(bodyPath, entry.filePath);
            if (matches.isEmpty()) return false;
            boolean anyChanged = false;
            Map<String, PartMatch> updated = new LinkedHashMap<>();
            for (var m : matches.entrySet()) {
                PartMatch match = m.getValue();
                List<PartMatch.PmxBoneEntry> newBones = new ArrayList<>();
                boolean changed = false;
                for (PartMatch.PmxBoneEntry b : match.getEntries()) {
                    // Compares stored bone names with the clicked slot's name; entries that do not
                    // match are added unchanged.
                    if (b != null && b.boneName != null && b.boneName.trim().equalsIgnoreCase(entry.boneName.trim())) {
                        // Rebuilt with the new flag, keeping name, parent and tag.
                        newBones.add(new PartMatch.PmxBoneEntry(b.boneName, b.parentBone, b.tag, entry.hidden));
                        changed = true;
                    } else {
                        newBones.add(b);
                    }
                }
                if (changed) {
                    anyChanged = true;
                    // Only changed matches get a new PartMatch with an unmodifiable copy of the
                    // bones; others keep their loaded object, and the LinkedHashMap keeps the
                    // loaded key order for saving.
                    updated.put(m.getKey(), new PartMatch(match.name, match.file, List.copyOf(newBones), match.flag));
                } else {
                    updated.put(m.getKey(), match);
                }
            }
            // No stored entry matched, so nothing is saved and the caller undoes the flip.
            if (!anyChanged) return false;
            PartMatch.save(bodyPath, entry.filePath, updated);
        } catch (IOException ex) {
            System.err.println("[JaltaLix] Failed to save gear visibility for '" + entry.boneName + "': " + ex.getMessage());
        }
        return true;
    }

    /**
     * Preview slot id passed to every adapter call for this screen's model.
     */
    private static final int MODEL_ID = 10;

    /**
     * One slot: fixed bone and equipment-file identity, plus layout state that render overwrites
     * each frame.
     */
    static final class Entry {
        final String boneName;
        final String parentBone;
        final String relativePath;
        final Path filePath;
        final BoneDescriptor descriptor;
        /**
         * Starts from the stored flag; toggleEntry flips it.
         */
        boolean hidden;
        /**
         * Screen position of the projected anchor point.
         */
        float x, y;
        boolean placed;
        /**
         * Top-left corner of the slot box.
         */
        float left, top;
        /**
         * Angle on the slot ellipse in radians, from atan2 and then spread.
         */
        float angle;

        Entry(String boneName, String parentBone, String relativePath, Path filePath, BoneDescriptor descriptor, boolean hidden) {
            this.boneName = boneName;
            this.parentBone = parentBone;
            this.relativePath = relativePath;
            this.filePath = filePath;
            this.descriptor = descriptor;
            this.hidden = hidden;
        }

        /**
         * Bone name first, then the equipment file name without folders or a .pmx suffix
         * (armor/Helmet.PMX gives Helmet), then the parent bone, and '?' when all are missing.
         */
        String getLabel() {
            if (boneName != null && !boneName.isBlank()) return boneName;
            if (relativePath != null && !relativePath.isBlank()) {
                String name = relativePath;
                // Checks both separators, so relative paths using either slash style are cut at
                // the last one.
                int sep = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
                if (sep >= 0) name = name.substring(sep + 1);
                if (name.toLowerCase().endsWith(".pmx")) name = name.substring(0, name.length() - 4);
                return name;
            }
            if (parentBone != null) return parentBone;
            return "?";
        }

    }
}
