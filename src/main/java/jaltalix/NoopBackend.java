/*
 * Every drawModel call returns false, so ModelRenderer.draw reports the model as not drawn.
 */
package jaltalix;

/**
 * The default backend: it draws nothing.
 */
public final class NoopBackend implements Backend {
    /**
     * The one shared instance, since the constructor is private.
     */
    public static final NoopBackend INSTANCE = new NoopBackend();

    private NoopBackend() {}

    @Override
    public boolean drawModel(long pmxPtr, long bonesPtr, float[] matrix, float alpha) {
        return false;
    }
}
