package jaltalix;

import com.mmd.jni.nativebridge.DataFlowBridge;

import java.util.Locale;

/**
 * A PMX model loaded into the native engine: its model and bone-buffer handles, its bone count,
 * its bounds in model units and whether it has a camera bone. The handles are 0 once released.
 */
public final class CsmModelHandle {
    /**
     * Not final, because release() zeroes both handles and later checks compare them with 0.
     */
    public long pmxPtr;
    public long bonesPtr;
    public final int boneCount;
    public final boolean cameraReady;
    /** minX, minY, minZ, maxX, maxY, maxZ of the vertex positions. */
    private final float[] bounds = new float[6];

    public CsmModelHandle(long pmxPtr, long bonesPtr) {
        this.pmxPtr = pmxPtr;
        this.bonesPtr = bonesPtr;
        // Bone count, bounds and camera flag are read once here and keep their values after
        // release().
        this.boneCount = DataFlowBridge.dfPmxGetBoneCount(pmxPtr);
        DataFlowBridge.dfPmxGetBounds(pmxPtr, this.bounds);
        this.cameraReady = hasCameraBone(pmxPtr, this.boneCount);
    }

    /**
     * A bone named "camera" (any case) or "カメラ" places the first-person camera.
     */
    private static boolean hasCameraBone(long pmxPtr, int boneCount) {
        for (int i = 0; i < boneCount; i++) {
            String name = DataFlowBridge.dfPmxGetBoneName(pmxPtr, i);
            // Locale.ROOT keeps the case folding independent of the user's locale.
            if (name != null && (name.toLowerCase(Locale.ROOT).equals("camera") || name.equals("カメラ"))) {
                return true;
            }
        }
        return false;
    }

    public float getMinX() {
        return bounds[0];
    }

    public float getMinZ() {
        return bounds[2];
    }

    public float getMaxX() {
        return bounds[3];
    }

    public float getMaxZ() {
        return bounds[5];
    }

    public float getCenterY() {
        // Midpoint of minY and maxY. E.g. y from 0 to 1.6 gives 0.8.
        return (bounds[1] + bounds[4]) * 0.5f;
    }

    public float getHeight() {
        return bounds[4] - bounds[1];
    }

    /**
     * Frees the bone buffer and the model in the engine and zeroes both handles.
     */
    public void release() {
        // The bone buffer is freed before the model it was created from. Both handles are zeroed
        // afterwards.
        DataFlowBridge.dfBoneBufferDestroy(bonesPtr);
        DataFlowBridge.dfPmxDestroy(pmxPtr);
        bonesPtr = 0L;
        pmxPtr = 0L;
    }
}
