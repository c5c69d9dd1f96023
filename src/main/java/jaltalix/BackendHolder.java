package jaltalix;

/**
 * Central singleton holder for the active {@link Backend}.
 *
 * <p>Defaults to {@link NoopBackend}.</p>
 */
public final class BackendHolder {
    private static Backend backend = NoopBackend.INSTANCE;

    private BackendHolder() {}

    /**
     * Set the active backend. Pass {@code null} to reset to {@link NoopBackend}.
     */
    public static void setBackend(CustomBackend b) {
        // A null argument falls back to NoopBackend, which keeps getBackend from ever returning
        // null.
        backend = b != null ? b : NoopBackend.INSTANCE;
    }

    /**
     * @return the active backend (never {@code null}).
     */
    public static Backend getBackend() {
        return backend;
    }

    /**
     * Reset to the no-op backend.
     */
    public static void resetBackend() {
        backend = NoopBackend.INSTANCE;
    }
}
