package jaltalix;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

/**
 * Diagnostic lines about the first-person render pass, printed with DebugLog's formatting.
 */
public final class RenderDiagnosticsLogger {
    /**
     * One second in nanoseconds, the minimum gap between two frame log lines.
     */
    private static final long FRAME_LOG_INTERVAL_NANOS = 1_000_000_000L;
    /**
     * 0 means nothing has been logged yet, so the first call always prints.
     */
    private static long lastFrameLogNanos = 0L;

    private RenderDiagnosticsLogger() {
    }

    /**
     * The hand pass's projection input. The caller already limits this to once per second; the
     * inverse may be non-finite and is printed as it is.
     */
    public static void log(float partialTicks, boolean firstPerson, Quaternionf cameraRotation, Matrix4f projection, Matrix4f inverseProjection, long nanoTime) {
        System.out.println("[JaltaLix] Hand projection diag: nanoTime=" + nanoTime
            + " partialTick=" + DebugLog.formatFloat(partialTicks)
            + " firstPerson=" + firstPerson
            + " cameraRot=" + formatQuat(cameraRotation)
            + " projection=" + DebugLog.formatMatrix(projection)
            + " inverseProjection=" + DebugLog.formatMatrix(inverseProjection));
    }

    /**
     * One first-person body frame; prints at most once per second, the first call always.
     */
    public static void logFrame(float partialTick, LocalPlayer player, Matrix4f callerPose, Matrix4f localPose, Vec3 cameraPos, Quaternionf cameraRot, float bodyRot) {
        long now = System.nanoTime();
        // The times are compared by their difference, not as raw values, so the check still holds
        // if nanoTime wraps around.
        if (lastFrameLogNanos != 0L && now - lastFrameLogNanos < FRAME_LOG_INTERVAL_NANOS) {
            return;
        }
        // Stored only when a line is printed, so the one-second gap counts from the last printed
        // line.
        lastFrameLogNanos = now;
        System.out.println("[JaltaLix] FP frame diag: partialTick=" + DebugLog.formatFloat(partialTick)
            + " playerPos=" + DebugLog.formatVec3(player.getX(), player.getY(), player.getZ())
            + " bodyRot=" + DebugLog.formatFloat(bodyRot)
            + " cameraPos=" + DebugLog.formatVec3(cameraPos.x, cameraPos.y, cameraPos.z)
            + " cameraRot=" + formatQuat(cameraRot)
            + " callerPose=" + DebugLog.formatMatrix(callerPose)
            + " localPose=" + DebugLog.formatMatrix(localPose));
    }

    private static String formatQuat(Quaternionf q) {
        // Prints the vector part x, y, z through the Vec3 formatter, then w on its own.
        return DebugLog.formatVec3(q.x, q.y, q.z) + " w=" + DebugLog.formatFloat(q.w);
    }
}
