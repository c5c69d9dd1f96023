package jaltalix;

/**
 * The rendering backend that model draws go through; {@link BackendHolder} holds the active one.
 */
public interface Backend {
    /**
     * Draws a loaded model's skeleton with a column-major 4x4 matrix. Returns whether it was drawn.
     */
    boolean drawModel(long pmxPtr, long bonesPtr, float[] matrix, float alpha);
}
