package jaltalix;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.norterio.jaltalix.client.playback.VmdPlaybackController;
import net.norterio.jaltalix.client.runtime.CsmGameplayPlaybackAccess;

import org.lwjgl.glfw.GLFW;

/**
 * The mod's main menu: opens the model browser, the gesture editor, the gear HUD and the camera
 * benchmark, and starts a VMD playback on the player.
 */
public final class ParentScreen extends Screen {

    private EditBox vmdBox;
    private String statusMessage = "";
    private long statusUntil = 0L;

    public ParentScreen() {
        super(Component.translatable("csm.main.title"));
    }

    @Override
    protected void init() {
        // The menu column is 200 wide and centred. With a width of 480 it spans 140 to 340.
        int left = width / 2 - 100;
        // Buttons sit 24 apart: 20 high plus a 4 gap.
        int y = 36;

        addRenderableWidget(Button.builder(Component.translatable("csm.main.browser"),
                        button -> minecraft.setScreen(new BrowserScreen(this)))
                .bounds(left, y, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("csm.main.gestures"),
                        button -> minecraft.setScreen(new GestureEditorScreen(this)))
                .bounds(left, y + 24, 200, 20).build());
        // The gear HUD has no parent: closing it goes back to the game.
        addRenderableWidget(Button.builder(Component.translatable("csm.main.gear_hud"),
                        button -> minecraft.setScreen(new GearHudScreen(ModelAdapter.instance.getModelName())))
                .bounds(left, y + 48, 200, 20).build());
        addRenderableWidget(Button.builder(Component.translatable("csm.main.benchmark"),
                        button -> minecraft.setScreen(new CameraBenchmarkScreen(this)))
                .bounds(left, y + 72, 200, 20).build());

        // VMD path field + Play button
        vmdBox = new EditBox(font, left, y + 112, 150, 18, Component.literal("VMD"));
        // Caps the path at 512 characters; EditBox refuses input beyond that.
        vmdBox.setMaxLength(512);
        vmdBox.setHint(Component.translatable("csm.main.vmd_hint")
                .withStyle(ChatFormatting.GRAY));
        addRenderableWidget(vmdBox);

        // At left + 155 and 45 wide, Play ends at left + 200, in line with the buttons above. At y
        // + 111 and 20 high, it brackets the 18-high box (y + 112 to y + 130) by one pixel on each
        // side.
        addRenderableWidget(Button.builder(Component.translatable("csm.main.play"), this::onPlay)
                .bounds(left + 155, y + 111, 45, 20).build());

        // The Done button sits 28 above the bottom edge; the status line is drawn above it.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        MenuBackground.render(g, width, height, false);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // U cycles the background only when the path box has no focus, so typing "u" still works.
        if (event.key() == GLFW.GLFW_KEY_U && !(getFocused() instanceof EditBox)) {
            MenuBackground.nextMode();
            // True consumes the key, so the screen's default handling never sees it.
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The widgets are drawn first, so the title and labels paint over them.
        super.render(g, mouseX, mouseY, partialTick);
        g.drawCenteredString(font, title, width / 2, 10, 0xFFFFFFFF);
        // The label sits 10 pixels above the path box.
        g.drawString(font, I18n.get("csm.main.vmd_path"), vmdBox.getX(), vmdBox.getY() - 10, 0xFFAAAAAA);
        // A status message shows for three seconds, as in the gesture editor.
        if (!statusMessage.isEmpty() && System.currentTimeMillis() < statusUntil) {
            // At height - 44 the message clears the Done button at height - 28.
            g.drawCenteredString(font, statusMessage, width / 2, height - 44, 0xFFFFFF55);
        }
    }

    /**
     * Schedules the typed VMD on the player (not looping, with the configured music) and closes
     * the menu so the countdown shows. An empty path, a missing playback controller or a path the
     * controller refuses shows why and keeps the menu open; the controller refuses a file that is
     * missing or unreadable, a file with no frames, and any file while no model is loaded.
     */
    private void onPlay(Button button) {
        // Trimmed, so a path of only spaces counts as empty.
        String path = vmdBox.getValue().trim();
        if (path.isEmpty()) {
            setStatus(I18n.get("csm.main.vmd_empty"));
            return;
        }
        VmdPlaybackController controller = CsmGameplayPlaybackAccess.controller();
        if (controller == null) {
            setStatus(I18n.get("csm.main.playback_unavailable"));
            return;
        }
        if (!controller.schedule(path, false, true)) {
            // A relative path resolves against the working directory. This check only picks which
            // message to show.
            boolean exists = Files.isRegularFile(Path.of(path).toAbsolutePath());
            setStatus(I18n.get(exists ? "csm.main.vmd_refused" : "csm.main.vmd_not_found"));
            return;
        }
        // The menu closes only after a successful schedule.
        onClose();
    }

    private void setStatus(String message) {
        statusMessage = message;
        // A new message restarts the three-second window and replaces any message still showing.
        statusUntil = System.currentTimeMillis() + 3000L;
    }
}
