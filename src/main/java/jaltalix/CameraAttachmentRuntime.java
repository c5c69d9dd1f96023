package jaltalix;

import com.mmd.jni.nativebridge.DataFlowBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates attachment poses from the engine's bone buffer: each attachment keeps its bind offset
 * from its bone and follows the bone's current position.
 */
public final class CameraAttachmentRuntime {
    /**
     * One pose per descriptor whose first bone the model has; descriptors without one are left out.
     * The bone is found by name in the engine's copy of the model (pmxPtr, loaded from modelPath).
     * The pose is the bind position moved by the bone's offset from rest, in the game's axes (PMX
     * z negated, as in the bind transform), with no rotation.
     */
    public List<BonePose> computePoses(long pmxPtr, long bonesPtr, String modelPath, List<BoneDescriptor> descriptors) {
        int boneCount = DataFlowBridge.dfBoneBufferCount(bonesPtr);
        // Three floats per bone (x, y, z), sized from the buffer's own count. Any index below
        // boneCount maps to an in-range base.
        float[] world = new float[boneCount * 3];
        float[] rest = new float[boneCount * 3];
        DataFlowBridge.dfBoneBufferCopyWorldPositions(bonesPtr, world, boneCount);
        DataFlowBridge.dfBoneBufferCopyRestPositions(bonesPtr, rest, boneCount);

        List<BonePose> poses = new ArrayList<>();
        for (BoneDescriptor descriptor : descriptors) {
            // The index comes from the PMX bone names while positions come from the bone buffer.
            // The range check below covers a PMX listing more bones than the buffer holds.
            int index = findBone(pmxPtr, descriptor.bones.getFirst());
            if (index < 0 || index >= boneCount) {
                continue;
            }
            int base = index * 3;
            // The z delta is subtracted because the bind transform has PMX z negated. E.g. root.z
            // 2 and a bone moved from rest z 1 to 1.5 give 2 - 0.5 = 1.5.
            poses.add(new BonePose(
                descriptor.root.x + world[base] - rest[base],
                descriptor.root.y + world[base + 1] - rest[base + 1],
                descriptor.root.z - (world[base + 2] - rest[base + 2]),
                FacingRotation.identity()
            ));
        }
        return poses;
    }

    /**
     * Linear search by exact, case-sensitive name. Returns -1 when absent.
     */
    private static int findBone(long pmxPtr, String boneName) {
        int count = DataFlowBridge.dfPmxGetBoneCount(pmxPtr);
        for (int i = 0; i < count; i++) {
            if (boneName.equals(DataFlowBridge.dfPmxGetBoneName(pmxPtr, i))) {
                return i;
            }
        }
        return -1;
    }
}
