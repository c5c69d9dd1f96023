package jaltalix;

/**
 * The GL framebuffers the model draws into (the scene, or the overlay that sits over it) and
 * whether a shadow pass is being rendered.
 */
public final class SceneRenderState {
    private static boolean shadowPass;

    private SceneRenderState() {}

    /**
     * The model draws into the default framebuffer (0); no pass of the mod has one of its own.
     */
    public static int sceneFramebuffer() {
        return 0;
    }

    public static int overlayFramebuffer() {
        return 0;
    }

    public static boolean isShadowPass() {
        return shadowPass;
    }

    /**
     * The host's side of a shadow pass: its shadow-map renderer sets this around the pass. Nothing
     * in the mod sets it.
     */
    public static void setShadowPass(boolean active) {
        shadowPass = active;
    }
}
