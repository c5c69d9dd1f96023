package jaltalix;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.loading.FMLEnvironment;

import net.norterio.jaltalix.client.runtime.CsmClientHotkeyActions;
import net.norterio.jaltalix.client.runtime.CsmClientInputHelper;
import net.norterio.jaltalix.core.playback.CameraBenchmarkTrack;

import org.lwjgl.glfw.GLFW;

/**
 * Screen for the camera benchmark of the active model: shows its file and, while it is loaded in
 * the benchmark preview slot, the frame and segment there. The camera benchmark key on this screen
 * loads the benchmark into the slot or clears a loaded one (CsmClientHotkeyActions).
 */
public final class CameraBenchmarkScreen extends Screen {
    // Adapter slot id that the camera benchmark key loads the benchmark into.
    public static final int BENCHMARK_SLOT = 80;

    /**
     * The benchmark file loaded in the benchmark slot when the screen was laid out, or null when
     * the slot holds none.
     */
    public Path benchmarkPath;

    private final Screen parent;

    /**
     * The parent is the screen that Back and close return to (the main menu).
     */
    public CameraBenchmarkScreen(Screen parent) {
        super(Component.translatable("csm.benchmark.title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        ModelAdapter adapter = ModelAdapter.instance;
        // Read once per layout. A motion loaded or cleared later does not change it until init
        // runs again.
        benchmarkPath = adapter != null && adapter.hasPreviewMotion(BENCHMARK_SLOT) ? findBenchmarkPath() : null;
        // The hint line is drawn at height - 48, just above this 20 px button at height - 32.
        addRenderableWidget(Button.builder(CommonComponents.GUI_BACK, button -> close())
                .bounds(width / 2 - 60, height - 32, 120, 20)
                .build());
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Key mappings do not see keys while a screen is open, so where the camera benchmark key
        // is registered (development) the screen hands Shift+F3 to the action the key runs.
        if (!FMLEnvironment.isProduction() && event.key() == GLFW.GLFW_KEY_F3 && CsmClientInputHelper.isShiftDown(minecraft)) {
            CsmClientHotkeyActions.toggleCameraBenchmark(minecraft, null);
            // Returning true consumes the key, so the default screen handling does not also see
            // it.
            return true;
        }
        return super.keyPressed(event);
    }

    public void close() {
        onClose();
    }

    @Override
    public void onClose() {
        // Back, Escape and close() all end here and return to the parent.
        minecraft.setScreen(parent);
    }

    /**
     * Stops the benchmark motion in the benchmark slot.
     */
    public static void clearBenchmark() {
        ModelAdapter adapter = ModelAdapter.instance;
        if (adapter != null) {
            // Only the motion is stopped; a model in the slot stays loaded.
            adapter.stopPreviewMotion(BENCHMARK_SLOT);
        }
    }

    /**
     * The benchmark VMD beside the active model, or null when none has been written yet.
     */
    public static Path findBenchmarkPath() {
        ModelAdapter adapter = ModelAdapter.instance;
        Path model = adapter != null ? adapter.getPath() : null;
        if (model == null) {
            return null;
        }
        // Resolved against the model's absolute, normalised path, so a relative model path still
        // finds the file next to the model. A directory with that name gives null.
        Path benchmark = model.toAbsolutePath().normalize().resolveSibling(CameraBenchmarkTrack.FILE_NAME);
        return Files.isRegularFile(benchmark) ? benchmark : null;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        MenuBackground.render(g, width, height, false);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // super draws the background and the Back button first, so the text lands on top.
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 10, 0xFFFFFFFF);

        // Looked up on disk every frame, so the file line follows a benchmark written while the
        // screen is open.
        Path file = findBenchmarkPath();
        String fileLine = file != null
                ? I18n.get("csm.benchmark.file") + " " + file.getFileName()
                : I18n.get("csm.benchmark.no_file");
        g.drawCenteredString(font, fileLine, width / 2, 40, 0xFFE0E0E0);

        ModelAdapter adapter = ModelAdapter.instance;
        // Needs both the path seen at layout and a motion now. A benchmark loaded after init shows
        // as not loaded until the next layout.
        if (benchmarkPath != null && adapter != null && adapter.hasPreviewMotion(BENCHMARK_SLOT)) {
            float frame = adapter.getPreviewFrame(BENCHMARK_SLOT);
            g.drawCenteredString(font,
                    I18n.get("csm.benchmark.loaded") + " " + Math.round(frame) + " / " + adapter.getPreviewFrameCount(BENCHMARK_SLOT),
                    width / 2, 56, 0xFFFFFFFF);
            g.drawCenteredString(font, CameraBenchmarkTrack.describeFrameDetailed(frame), width / 2, 68, 0xFFD8E6F5);
        } else {
            g.drawCenteredString(font, I18n.get("csm.benchmark.not_loaded"), width / 2, 56, 0xFFAAAAAA);
        }
        g.drawCenteredString(font, I18n.get("csm.benchmark.hint"), width / 2, height - 48, 0xFFAAAAAA);
    }
}
