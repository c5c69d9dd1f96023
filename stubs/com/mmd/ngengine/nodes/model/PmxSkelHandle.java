// Stand-in for the native MMD engine (JNI): a model's skeleton handle, the pair of engine handles for
// a loaded PMX and its bone buffer.
package com.mmd.ngengine.nodes.model;

public final class PmxSkelHandle {
    private final long pmxPtr;
    private final long bonesPtr;

    public PmxSkelHandle(long pmxPtr, long bonesPtr) {
        this.pmxPtr = pmxPtr;
        this.bonesPtr = bonesPtr;
    }

    public boolean isValid() {
        return pmxPtr != 0L && bonesPtr != 0L;
    }

    public long getPmxPtr() {
        return pmxPtr;
    }

    public long getBonesPtr() {
        return bonesPtr;
    }
}
