package jaltalix;

import net.irisshaders.iris.api.v0.IrisApi;

/**
 * The GL framebuffers the model draws into (the scene, or the overlay that sits over it) and
 * whether a shadow pass is being rendered.
 */
public final class SceneRenderState {
    private SceneRenderState() {}

    /**
     * The model draws into the default framebuffer (0); no pass of the mod has one of its own.
     */
    public static int sceneFramebuffer() {
        return 0;
    }

    public static int overlayFramebuffer() {
        // The overlay also uses the default framebuffer, so both passes draw into the same one.
        return 0;
    }

    /**
     * True while Iris renders its shadow map; Iris is optional, and without it there is no shadow
     * pass.
     */
    public static boolean isShadowPass() {
        try {
            return IrisApi.getInstance().isRenderingShadowPass();
        } catch (LinkageError e) {
            return false;
        }
    }
}
