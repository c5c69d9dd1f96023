package jaltalix;

import com.mmd.jni.nativebridge.DataFlowBridge;

import java.nio.file.Path;

/**
 * Starts and stops the native engine context kept in {@link NativeContext#handle}.
 */
public final class NativeEngine {
    private NativeEngine() {
    }

    /**
     * Creates the engine context for the game dir. A missing engine (a linkage error) or a failed
     * context comes out as an IllegalStateException, which bootstrap catches.
     */
    public static void initialize(Path gameDir) {
        long handle;
        try {
            // LinkageError covers UnsatisfiedLinkError, which is thrown when the native library
            // cannot be loaded.
            handle = DataFlowBridge.dfContextCreate(gameDir.toString());
        } catch (LinkageError e) {
            throw new IllegalStateException("Native engine unavailable: " + e, e);
        }
        if (handle == 0L) {
            throw new IllegalStateException("Native engine failed to create a context for " + gameDir);
        }
        // Published only after the zero check, so the handle never holds a failed context.
        NativeContext.handle = handle;
    }

    /**
     * Destroys the context and zeroes the handle; does nothing when the engine never started.
     */
    public static void shutdown() {
        long handle = NativeContext.handle;
        if (handle == 0L) {
            return;
        }
        // Zeroed before the destroy, so readers of the handle see 0 rather than a context being
        // torn down. A second shutdown returns early.
        NativeContext.handle = 0L;
        DataFlowBridge.dfContextDestroy(handle);
    }
}
