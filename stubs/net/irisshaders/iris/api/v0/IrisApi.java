// Stand-in for Iris's public API (v0): whether Iris is rendering its shadow map. Iris is not served
// here; the host's side (a test) begins and ends a shadow pass.
package net.irisshaders.iris.api.v0;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();

    private boolean renderingShadowPass;

    private IrisApi() {
    }

    public static IrisApi getInstance() {
        return INSTANCE;
    }

    public boolean isRenderingShadowPass() {
        return renderingShadowPass;
    }

    /**
     * The host's shadow-map renderer: true when a shadow pass begins, false when it ends.
     */
    public void setRenderingShadowPass(boolean rendering) {
        renderingShadowPass = rendering;
    }
}
