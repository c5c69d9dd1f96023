package jaltalix;

/**
 * A backend installed by the client in place of the {@link NoopBackend} default.
 */
public interface CustomBackend extends Backend {
}
