package jaltalix;

import com.mmd.jni.nativebridge.DataFlowBridge;

/**
 * The client's backend: model draws go to the native engine.
 */
public final class ClientRenderBackend implements CustomBackend {
    /**
     * The single shared instance; the private constructor keeps it the only one.
     */
    public static final ClientRenderBackend INSTANCE = new ClientRenderBackend();

    private ClientRenderBackend() {}

    @Override
    public boolean drawModel(long pmxPtr, long bonesPtr, float[] matrix, float alpha) {
        return DataFlowBridge.dfDrawModel(pmxPtr, bonesPtr, matrix, alpha);
    }
}
