// Stand-in for Minecraft's client object: the singleton with the player, level, options, open screen
// and the FPS the host reports; an executor whose tasks wait until the host calls runTasks().
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

public class Minecraft implements Executor {
    private static Minecraft instance;

    public LocalPlayer player;
    public Level level;
    public MultiPlayerGameMode gameMode;
    public Entity cameraEntity;
    public HitResult hitResult;
    public Screen screen;
    public int fps;
    public final Options options = new Options();
    public final Font font = new Font();
    public final GameRenderer gameRenderer;
    private final Window window;
    private final DeltaTracker deltaTracker = new DeltaTracker();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(Window window) {
        instance = this;
        this.window = window;
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /**
     * Frames drawn in the last second, as the host counts them.
     */
    public int getFps() {
        return fps;
    }

    public Window getWindow() {
        return window;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    public Entity getCameraEntity() {
        return cameraEntity;
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() {
        return entityRenderDispatcher;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    /**
     * Removes the open screen, then opens the new one (null closes) sized to the GUI-scaled window.
     */
    public void setScreen(Screen screen) {
        if (this.screen != null) {
            this.screen.removed();
        }
        // null always closes; Minecraft may open the title or death screen instead.
        this.screen = screen;
        if (screen != null) {
            screen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    @Override
    public void execute(Runnable task) {
        // Always queued; Minecraft runs it at once on its own thread outside a queued task.
        tasks.add(task);
    }

    /**
     * Runs the tasks queued before this call; tasks they queue wait for the next call.
     */
    public void runTasks() {
        for (int count = tasks.size(); count > 0; count--) {
            tasks.poll().run();
        }
    }
}
