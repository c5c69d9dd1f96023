package jaltalix;

/**
 * The native engine context handle; 0 while the engine is not running.
 */
public final class NativeContext {
    /**
     * Volatile, so a handle set by initialize or zeroed by shutdown on one thread is seen by the
     * others.
     */
    public static volatile long handle;

    private NativeContext() {
    }
}
