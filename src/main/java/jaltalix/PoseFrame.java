package jaltalix;

/**
 * One pose of a model layer, as returned by {@link ModelAdapter#getPose(int, int)}. The base
 * adapter returns null and nothing reads a pose yet, so it carries no data.
 */
public final class PoseFrame {
}
