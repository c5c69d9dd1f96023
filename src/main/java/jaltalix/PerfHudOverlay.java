/*
 * Draws a toggleable performance panel in the top-left corner of the HUD from a timing snapshot
 * taken from the model adapter on each call. render formats the snapshot into text lines, sizes a
 * translucent box to the widest line and colors the last line, the hotspot, by severity.
 * hotspotLabel and hotspotColor run the same early checks and take the peak over the same timings,
 * so the label and its color agree.
 */
package jaltalix;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class PerfHudOverlay {
    /**
     * The toggle is static, so it is shared across the whole client and starts off.
     */
    private static boolean enabled;

    private PerfHudOverlay() {
    }

    public static boolean toggle() {
        enabled = !enabled;
        return enabled;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void render(GuiGraphics gfx, Minecraft mc) {
        // Nothing is drawn while any screen is open, the GUI is hidden, or there is no player or
        // game mode.
        if (!enabled || mc == null || mc.player == null || mc.gameMode == null || mc.screen != null || mc.options.hideGui) {
            return;
        }

        ModelSettings s = ModelAdapter.instance.createSettings();
        // gpuMicros is in microseconds; dividing by 1000 puts it on the millisecond scale of the
        // other timings.
        float gpuMs = s.gpuMicros / 1000.0F;
        // The frame budget comes from the current fps, e.g. 60 fps gives 16.67 ms; 0 fps gives 0,
        // which avoids a division by zero.
        float targetMs = s.fps > 0 ? 1000.0F / s.fps : 0.0F;
        float outsideMs = outsideBudget(s, gpuMs, targetMs);

        List<String> lines = new ArrayList<>();
        String configName = orDash(s.configName);
        String boundName = orDash(s.activeName);

        // The config name gets its own field only when it differs from the bound name.
        lines.add(configName.equals(boundName) ? String.format(Locale.ROOT, "DF PERF | %s | %s FPS", boundName, s.fps) : String.format(Locale.ROOT, "DF PERF | %s | cfg %s | %s FPS", boundName, configName, s.fps));
        if (!orDash(s.fallback).equals("-")) {
            lines.add("fallback: " + s.fallback);
        }
        lines.add(String.format(Locale.ROOT, "render tick %.2fms | pipe %.2fms | upload %.2fms", s.renderTickMs, s.pipeMs, s.uploadMs));
        lines.add(String.format(Locale.ROOT, "graph exec %.2fms | copy %.2fms | worker %.2fms", s.graphExecMs, s.copyMs, s.workerMs));
        lines.add(String.format(Locale.ROOT, "publish %.2fms | gpu %.2fms | async S/P/R/D %d/%d/%d/%d",
                s.publishMs, gpuMs, s.asyncSubmitted, s.asyncPublished, s.asyncRejected, s.asyncDropped));
        lines.add(String.format(Locale.ROOT, "pub r/d/b/c/a/o %.2f/%.2f/%.2f/%.2f/%.2f/%.2f",
                s.pubRender, s.pubDispatch, s.pubBuild, s.pubCopy, s.pubAttach, s.pubOther));
        lines.add(String.format(Locale.ROOT, "avatar %.2fms | draw %.2fms | prep %.2fms | attach %.2fms", s.avatarMs, s.avatarDrawMs, s.prepMs, s.attachMs));
        lines.add(String.format(Locale.ROOT, "debug %.2fms | calls %d | budget %.2fms | outside %.2fms", s.debugMs, s.drawCalls, targetMs, outsideMs));
        lines.add("hotspot: " + hotspotLabel(s, gpuMs, outsideMs));

        int innerW = 0;
        for (String line : lines) {
            innerW = Math.max(innerW, mc.font.width(line));
        }

        int pad = 3;
        int w = innerW + pad * 2;
        int h = lines.size() * 10 + pad * 2;
        int left = 4;
        int top = 4;
        int severityColor = hotspotColor(s, gpuMs, outsideMs);

        gfx.fill(left, top, left + w, top + h, 0xB0101010);
        gfx.fill(left, top, left + w, top + 1, 0xCC4FC3F7);

        for (int i = 0; i < lines.size(); i++) {
            int color;
            // The hotspot line is added last, so the final index always gets the severity color.
            if (i == lines.size() - 1) {
                color = severityColor;
            } else {
                color = 0xFFFFFFFF;
            }
            gfx.drawString(mc.font, lines.get(i), left + pad, top + pad + i * 10, color, false);
        }
    }

    private static String orDash(String s) {
        if (s == null || s.isBlank()) {
            return "-";
        }
        return s;
    }

    /**
     * Gives the headroom left in the frame budget after the single slowest stage, clamped at 0;
     * stages are compared, not summed, e.g. budget 16.67 ms and worst 5 ms give 11.67 ms.
     */
    private static float outsideBudget(ModelSettings s, float gpuMs, float targetMs) {
        if (targetMs <= 0.0F) {
            return 0.0F;
        }
        float worst = Math.max(Math.max(s.avatarMs, s.workerMs), Math.max(Math.max(s.publishMs, gpuMs), Math.max(s.graphExecMs, s.renderTickMs)));
        return Math.max(0.0F, targetMs - worst);
    }

    private static String hotspotLabel(ModelSettings s, float gpuMs, float outsideMs) {
        if (!s.pipelineOn) {
            return "pipeline off";
        }
        // Shifting left by 2 multiplies the drops by 4, so this fires when drops reach a quarter
        // of publishes, e.g. 3 drops against 12 publishes; max(1, ...) makes any drop count when
        // nothing was published.
        if (s.asyncDropped > 0 && (s.asyncDropped << 2) >= Math.max(1, s.asyncPublished)) {
            return "async drops";
        }
        // Time outside the measured stages is blamed only when at least 3 ms remains and it
        // exceeds both the avatar and the worker time.
        if (outsideMs >= 3.0F && outsideMs > s.avatarMs && outsideMs > s.workerMs) {
            return "outside DF/avatar";
        }

        float copyUpload = s.copyMs + s.uploadMs;
        float peak = Math.max(Math.max(Math.max(Math.max(s.workerMs, s.publishMs), gpuMs), s.avatarMs), Math.max(copyUpload, Math.max(s.renderTickMs, s.graphExecMs)));
        if (peak < 0.75F) {
            return "none obvious";
        }

        // Peak is one of these values, so exact equality picks its source; ties go to the first
        // check in this order, and whatever is left, including render tick, is reported as
        // render-thread tick.
        if (peak == s.avatarMs) {
            // The avatar time is broken down further: draw wins if it is at least the combined
            // prep and attach time and the debug time.
            if (s.avatarDrawMs >= Math.max(s.prepMs + s.attachMs, s.debugMs)) {
                return "avatar draw";
            }
            if (s.prepMs >= s.attachMs) {
                return "attachment prep";
            }
            if (s.attachMs > s.debugMs) {
                return "attachment render";
            }
            return "debug overlay";
        }
        if (peak == s.workerMs) {
            return "worker frame";
        }
        if (peak == s.publishMs) {
            return "publish/clone";
        }
        if (peak == gpuMs) {
            return "gpu compute";
        }
        if (peak == copyUpload) {
            return "cpu copy/upload";
        }
        if (peak == s.graphExecMs) {
            return "graph execute";
        }
        return "render-thread tick";
    }

    private static int hotspotColor(ModelSettings s, float gpuMs, float outsideMs) {
        if (!s.pipelineOn) {
            return 0xFFBBBBBB;
        }
        if (s.asyncDropped > 0 && (s.asyncDropped << 2) >= Math.max(1, s.asyncPublished)) {
            return 0xFFFF7777;
        }
        if (outsideMs >= 3.0F && outsideMs > s.avatarMs && outsideMs > s.workerMs) {
            return outsideMs >= 8.0F ? 0xFFFF7777 : 0xFFFFCC66;
        }
        float peak = Math.max(Math.max(Math.max(Math.max(s.workerMs, s.publishMs), gpuMs), s.avatarMs), Math.max(s.copyMs + s.uploadMs, Math.max(s.renderTickMs, s.graphExecMs)));
        // Thresholds are 8 ms for red, 4 ms for amber and 1.5 ms for yellow; anything lower is
        // green.
        if (peak >= 8.0F) {
            return 0xFFFF7777;
        }
        if (peak >= 4.0F) {
            return 0xFFFFCC66;
        }
        if (peak >= 1.5F) {
            return 0xFFFFFF99;
        }
        return 0xFF99FF99;
    }
}
