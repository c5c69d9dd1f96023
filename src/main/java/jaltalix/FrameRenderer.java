package jaltalix;

/**
 * The renderer that draws the active model each frame, as {@code CsmClientRuntime.renderer()}
 * hands it out.
 */
public interface FrameRenderer {
}
