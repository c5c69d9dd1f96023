// Stand-in for Minecraft's client launcher: the host's part of the example. It builds the game
// around the mod, loads the mod as NeoForge would, then plays one command a line from standard input.
package net.minecraft.client.main;

import com.mojang.blaze3d.platform.Window;
import com.mmd.jni.nativebridge.DataFlowBridge;
import com.mojang.blaze3d.vertex.PoseStack;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ForkJoinPool;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeStorage;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.lifecycle.ClientStoppingEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.norterio.jaltalix.mixin.CameraMixin;
import net.norterio.jaltalix.mixin.GuiCrosshairMixin;
import net.norterio.jaltalix.mixin.GuiRenderHookMixin;
import net.norterio.jaltalix.mixin.PlayerRendererMixin;
import net.norterio.jaltalix.neoforge.JaltaLixNeoForge;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

public final class Main {
    /** The game applies PlayerRendererMixin to LivingEntityRenderer; the host joins them the same way. */
    private static final class AppliedPlayerRenderer extends PlayerRendererMixin implements LivingEntityRenderer {
    }

    public static Minecraft minecraft;
    public static List<KeyMapping> keyMappings = List.of();
    private static final GuiRenderHookMixin FRAME_HOOK = new GuiRenderHookMixin();
    private static final AppliedPlayerRenderer PLAYER_RENDERER = new AppliedPlayerRenderer();
    private static GuiCrosshairMixin hud;
    /** The pointer in GUI pixels: where the last `move` or `click` put it; screens render with it. */
    private static double mouseX;
    private static double mouseY;
    /** When each frame of the last second was drawn (System.nanoTime). */
    private static final ArrayDeque<Long> FRAME_TIMES = new ArrayDeque<>();

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // The game dir is the first bare argument and defaults to "run", relative to the working
        // directory. Minecraft's launcher reads it from the --gameDir option instead.
        for (String line : start(Path.of(args.length > 0 ? args[0] : "run"))) {
            System.out.println(line);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            System.out.println("> " + line);
            for (String out : execute(line.trim())) {
                System.out.println(out);
            }
            if (line.trim().equals("quit")) {
                return;
            }
        }
    }

    /**
     * Starts the game in the given game dir: the mod is constructed with its mod bus, its key
     * mappings and reload listeners are collected, the resource reload runs, and a player enters a
     * level.
     */
    public static List<String> start(Path gameDir) throws Exception {
        List<String> out = new ArrayList<>();
        minecraft = new Minecraft(new Window(854, 480, 2));
        FMLPaths.GAMEDIR.set(gameDir.toAbsolutePath());
        IEventBus modBus = BusBuilder.builder().build();
        new JaltaLixNeoForge(modBus);
        keyMappings = modBus.post(new RegisterKeyMappingsEvent()).getMappings();
        out.add("key mappings: " + keyMappings.size());
        Map<Identifier, PreparableReloadListener> listeners = modBus.post(new AddClientReloadListenersEvent()).getListeners();
        for (PreparableReloadListener listener : listeners.values()) {
            CompletableFuture<Void> reload = listener.reload(new ResourceManager() {}, ForkJoinPool.commonPool(), minecraft);
            while (!reload.isDone()) {
                minecraft.runTasks();
                Thread.onSpinWait();
            }
            reload.join();
        }
        Level level = new Level();
        LocalPlayer player = new LocalPlayer(level);
        player.setPos(0.0, 64.0, 0.0);
        player.setOldPosAndRot();
        minecraft.level = level;
        minecraft.player = player;
        minecraft.cameraEntity = player;
        minecraft.gameMode = new MultiPlayerGameMode();
        hud = new GuiCrosshairMixin() {
        };
        setField(hud, "minecraft", minecraft);
        out.add("player in level at " + player.position());
        return out;
    }

    /**
     * Runs one command and returns what it printed.
     */
    public static List<String> execute(String line) throws Exception {
        List<String> out = new ArrayList<>();
        String[] words = line.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "key" -> out.add(pressKey(rest));
            case "frame" -> out.addAll(frame());
            case "click" -> {
                String[] xy = rest.split("\\s+");
                mouseX = Double.parseDouble(xy[0]);
                mouseY = Double.parseDouble(xy[1]);
                MouseButtonEvent click = new MouseButtonEvent(mouseX, mouseY, new MouseButtonInfo(0, 0));
                minecraft.screen.mouseClicked(click, false);
                // A click that closed the screen has nothing left to release on.
                if (minecraft.screen != null) {
                    minecraft.screen.mouseReleased(click);
                }
            }
            case "move" -> {
                String[] xy = rest.split("\\s+");
                mouseX = Double.parseDouble(xy[0]);
                mouseY = Double.parseDouble(xy[1]);
            }
            case "type" -> rest.codePoints().forEach(c -> minecraft.screen.charTyped(new CharacterEvent(c, 0)));
            case "press" -> minecraft.screen.keyPressed(new KeyEvent(glfwKey(rest), 0, 0));
            case "pos" -> {
                String[] xyz = rest.split("\\s+");
                minecraft.player.setPos(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
            }
            case "camera" -> minecraft.options.setCameraType(rest.equals("first") ? CameraType.FIRST_PERSON : CameraType.THIRD_PERSON_BACK);
            case "quit" -> NeoForge.EVENT_BUS.post(new ClientStoppingEvent(minecraft));
            case "" -> {
            }
            default -> out.add("unknown command: " + line);
        }
        if (minecraft.player != null && minecraft.player.lastOverlayMessage != null) {
            out.add("action bar: " + minecraft.player.lastOverlayMessage.getString());
            minecraft.player.lastOverlayMessage = null;
        }
        out.add("screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()));
        return out;
    }

    /**
     * One client tick: the queued tasks, then the post-tick event the mod listens to.
     */
    public static void tick(int count) {
        for (int i = 0; i < count; i++) {
            if (minecraft.player != null) {
                minecraft.player.setOldPosAndRot();
            }
            minecraft.runTasks();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /**
     * Presses a key (optionally with Shift held) and runs the tick after it. As in the game, the
     * key goes to the open screen; with none open, the key mapping bound to it is clicked.
     */
    public static String pressKey(String spec) {
        boolean shift = spec.startsWith("shift+");
        int key = glfwKey(shift ? spec.substring(6) : spec);
        // A key is matched against each mapping's default key, and the first match wins. The game
        // instead looks a key up by each mapping's current binding, so a rebound mapping is not
        // found here.
        KeyMapping mapping = keyMappings.stream().filter(m -> m.getDefaultKey().getValue() == key).findFirst().orElse(null);
        Screen screen = minecraft.screen;
        if (screen == null && mapping == null) {
            return "no key mapping on " + spec;
        }
        if (shift) {
            minecraft.getWindow().pressedKeys.add(GLFW.GLFW_KEY_LEFT_SHIFT);
        }
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key, 0, shift ? GLFW.GLFW_MOD_SHIFT : 0));
        } else {
            mapping.click();
        }
        tick(1);
        minecraft.getWindow().pressedKeys.remove(GLFW.GLFW_KEY_LEFT_SHIFT);
        return screen != null ? "pressed " + spec + " on " + screen.getClass().getSimpleName() : "pressed " + mapping.getName();
    }

    /**
     * One rendered frame, with the mod's mixin handlers run at their points: frame start, camera
     * setup, the local player's submit, the HUD (or the open screen), then the GUI-done hook.
     */
    public static List<String> frame() throws Exception {
        List<String> out = new ArrayList<>();
        float partialTick = minecraft.getDeltaTracker().partialTick;
        int drawsBefore = DataFlowBridge.dfGetDrawCallCount();
        invoke(FRAME_HOOK, "csm$beginRenderFrame", new CallbackInfo("render", false));
        LocalPlayer player = minecraft.player;
        if (player != null) {
            CameraType cameraType = minecraft.options.getCameraType();
            setUpCamera(player, !cameraType.isFirstPerson(), cameraType.isMirrored(), partialTick);
            if (!cameraType.isFirstPerson()) {
                Camera camera = minecraft.gameRenderer.getMainCamera();
                CameraRenderState cameraState = new CameraRenderState();
                cameraState.pos = camera.position();
                cameraState.orientation.set(camera.rotation());
                CallbackInfo submit = new CallbackInfo("submit", true);
                AvatarRenderer renderer = minecraft.getEntityRenderDispatcher().getPlayerRenderer(player);
                AvatarRenderState avatar = renderer.createRenderState();
                renderer.extractRenderState(player, avatar, partialTick);
                invoke(PLAYER_RENDERER, "jaltalix$onSubmit", avatar, new PoseStack(), new SubmitNodeStorage(), cameraState, submit);
                out.add("player submit: " + (submit.isCancelled() ? "mod" : "vanilla"));
            }
        }
        GuiGraphics graphics = new GuiGraphics(minecraft);
        if (minecraft.screen != null) {
            minecraft.screen.renderWithTooltipAndSubtitles(graphics, (int) mouseX, (int) mouseY, partialTick);
        } else if (player != null) {
            invoke(hud, "csm$renderPlaybackCountdownHud", graphics, minecraft.getDeltaTracker(), new CallbackInfo("render", false));
        }
        invoke(FRAME_HOOK, "csm$afterGuiRender", new CallbackInfo("render", false));
        out.addAll(graphics.drawn);
        out.add("engine draws: " + (DataFlowBridge.dfGetDrawCallCount() - drawsBefore));
        long now = System.nanoTime();
        FRAME_TIMES.addLast(now);
        while (now - FRAME_TIMES.getFirst() >= 1_000_000_000L) {
            FRAME_TIMES.removeFirst();
        }
        minecraft.fps = FRAME_TIMES.size();
        return out;
    }

    /**
     * Vanilla camera setup, then CameraMixin's handler at its TAIL, on the main camera.
     */
    private static void setUpCamera(LocalPlayer player, boolean detached, boolean mirrored, float partialTick) throws Exception {
        Camera camera = minecraft.gameRenderer.getMainCamera();
        camera.setup(minecraft.level, player, detached, mirrored, partialTick);
        CameraMixin applied = new CameraMixin() {
            @Override
            protected void setRotation(float yRot, float xRot) {
                callOnCamera(this, camera, "setRotation", yRot, xRot);
            }

            @Override
            protected void setPosition(double x, double y, double z) {
                callOnCamera(this, camera, "setPosition", x, y, z);
            }
        };
        copyFields(camera, applied);
        invoke(applied, "csm$applyLegacyThirdPersonSkew", minecraft.level, player, detached, mirrored, partialTick, new CallbackInfo("setup", false));
        copyFields(applied, camera);
    }

    private static void callOnCamera(CameraMixin applied, Camera camera, String method, Object... args) {
        try {
            copyFields(applied, camera);
            invoke(camera, method, args);
            copyFields(camera, applied);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static int glfwKey(String name) {
        String key = name.toUpperCase();
        if (key.length() == 1) {
            return key.charAt(0);
        }
        if (key.startsWith("F")) {
            return GLFW.GLFW_KEY_F1 + Integer.parseInt(key.substring(1)) - 1;
        }
        return switch (key) {
            case "ESCAPE" -> GLFW.GLFW_KEY_ESCAPE;
            case "ENTER" -> GLFW.GLFW_KEY_ENTER;
            case "BACKSPACE" -> GLFW.GLFW_KEY_BACKSPACE;
            case "TAB" -> GLFW.GLFW_KEY_TAB;
            default -> throw new IllegalArgumentException("unknown key " + name);
        };
    }

    /**
     * Calls a (private) method by name, as the applied mixin's code would be called.
     */
    public static Object invoke(Object target, String name, Object... args) throws Exception {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    method.setAccessible(true);
                    return method.invoke(target, args);
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    public static void setField(Object target, String name, Object value) throws Exception {
        field(target.getClass(), name).set(target, value);
    }

    /**
     * Copies the camera fields that the mixin shadows, in either direction.
     */
    private static void copyFields(Object from, Object to) throws Exception {
        for (String name : new String[] {"eyeHeight", "eyeHeightOld", "position", "forwards", "up", "left", "rotation", "xRot", "yRot", "level", "entity"}) {
            setField(to, name, field(from.getClass(), name).get(from));
        }
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        for (Class<?> t = type; t != null; t = t.getSuperclass()) {
            try {
                Field f = t.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
