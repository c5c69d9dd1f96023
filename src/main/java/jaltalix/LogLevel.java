package jaltalix;

/**
 * Severity passed to {@link ModelAdapter#loadPreviewModel(int, String, LogLevel)}.
 */
public enum LogLevel {
    /**
     * This is the only severity, so every call passes INFO.
     */
    INFO
}
