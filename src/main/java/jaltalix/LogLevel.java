package jaltalix;

/**
 * Severity passed to {@link ModelAdapter#logMessage(int, String, LogLevel)}.
 */
public enum LogLevel {
    INFO
}
