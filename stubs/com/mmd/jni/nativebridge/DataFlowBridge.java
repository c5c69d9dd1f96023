// Stand-in for the native MMD engine (JNI): the engine's entry points, written plainly in Java.
// Handles are positive longs from a registry (0 = failure); a call with an unknown handle returns
// 0/false/null or does nothing. It reads real PMX and VMD files (PmxModel, VmdMotion); bones are not
// animated here (world = rest); a draw is recorded, nothing is rasterised.
package com.mmd.jni.nativebridge;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public final class DataFlowBridge {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong();
    private static final Map<Long, Object> HANDLES = new ConcurrentHashMap<>();
    private static final AtomicInteger DRAW_CALLS = new AtomicInteger();
    private static volatile DrawCall lastDraw;

    /** What the last dfDrawModel call drew: the model, its bones, the model matrix and the alpha. */
    public record DrawCall(long pmx, long bones, float[] matrix, float alpha) {
    }

    private record Context(Path workDir) {
    }

    private record BoneBuffer(float[] world, float[] local, float[] rest) {
        int count() {
            return rest.length / 3;
        }
    }

    private interface FileReader<T> {
        T read(Path path) throws IOException;
    }

    private DataFlowBridge() {
    }

    // --- context ---

    public static long dfContextCreate(String workDir) {
        if (workDir == null) {
            return 0L;
        }
        Path dir = Path.of(workDir).toAbsolutePath();
        return Files.isDirectory(dir) ? register(new Context(dir)) : 0L;
    }

    public static void dfContextDestroy(long ctx) {
        release(ctx, Context.class);
    }

    // --- PMX ---

    public static long dfPmxLoadFile(long ctx, String path) {
        return load(ctx, path, PmxModel::read);
    }

    public static void dfPmxDestroy(long pmx) {
        release(pmx, PmxModel.class);
    }

    public static int dfPmxGetBoneCount(long pmx) {
        PmxModel model = lookup(pmx, PmxModel.class);
        return model == null ? 0 : model.bones.size();
    }

    public static String dfPmxGetBoneName(long pmx, int index) {
        PmxModel model = lookup(pmx, PmxModel.class);
        if (model == null || index < 0 || index >= model.bones.size()) {
            return null;
        }
        return model.bones.get(index).name();
    }

    public static void dfPmxGetBounds(long pmx, float[] out6) {
        PmxModel model = lookup(pmx, PmxModel.class);
        if (model != null) {
            System.arraycopy(model.bounds, 0, out6, 0, 6);
        }
    }

    // --- bone buffers ---

    public static long dfBoneBufferCreate(long pmx) {
        PmxModel model = lookup(pmx, PmxModel.class);
        if (model == null) {
            return 0L;
        }
        int count = model.bones.size();
        float[] rest = new float[count * 3];
        float[] local = new float[count * 3];
        for (int i = 0; i < count; i++) {
            PmxModel.Bone bone = model.bones.get(i);
            int parent = bone.parent();
            for (int axis = 0; axis < 3; axis++) {
                rest[i * 3 + axis] = bone.position()[axis];
                local[i * 3 + axis] = parent >= 0 && parent < count
                        ? bone.position()[axis] - model.bones.get(parent).position()[axis]
                        : bone.position()[axis];
            }
        }
        return register(new BoneBuffer(rest.clone(), local, rest));
    }

    public static void dfBoneBufferDestroy(long bones) {
        release(bones, BoneBuffer.class);
    }

    public static int dfBoneBufferCount(long bones) {
        BoneBuffer buffer = lookup(bones, BoneBuffer.class);
        return buffer == null ? 0 : buffer.count();
    }

    public static void dfBoneBufferCopyWorldPositions(long bones, float[] out, int count) {
        BoneBuffer buffer = lookup(bones, BoneBuffer.class);
        if (buffer != null) {
            copyPositions(buffer.world(), buffer.count(), out, count);
        }
    }

    public static void dfBoneBufferCopyLocalPositions(long bones, float[] out, int count) {
        BoneBuffer buffer = lookup(bones, BoneBuffer.class);
        if (buffer != null) {
            copyPositions(buffer.local(), buffer.count(), out, count);
        }
    }

    public static void dfBoneBufferCopyRestPositions(long bones, float[] out, int count) {
        BoneBuffer buffer = lookup(bones, BoneBuffer.class);
        if (buffer != null) {
            copyPositions(buffer.rest(), buffer.count(), out, count);
        }
    }

    // --- VMD ---

    public static long dfVmdLoadFile(long ctx, String path) {
        return load(ctx, path, VmdMotion::read);
    }

    public static int dfVmdGetTotalFrames(long vmd) {
        VmdMotion motion = lookup(vmd, VmdMotion.class);
        return motion == null ? 0 : motion.totalFrames;
    }

    public static void dfVmdDestroy(long vmd) {
        release(vmd, VmdMotion.class);
    }

    /**
     * Samples the camera track at a frame into out: [0..2] centre, [3] pitch, [4] yaw, [5] roll
     * (radians), [6] signed distance, [7] fov (radians), [8] 1 for perspective, else 0. False when
     * the handle is unknown or the file has no camera keys.
     */
    public static boolean dfVmdEvaluateCamera(long vmd, float frame, float[] out9) {
        VmdMotion motion = lookup(vmd, VmdMotion.class);
        return motion != null && motion.evaluateCamera(frame, out9);
    }

    // --- drawing ---

    public static boolean dfDrawModel(long pmx, long bones, float[] matrix16, float alpha) {
        if (lookup(pmx, PmxModel.class) == null) {
            return false;
        }
        lastDraw = new DrawCall(pmx, bones, matrix16 == null ? null : matrix16.clone(), alpha);
        DRAW_CALLS.incrementAndGet();
        return true;
    }

    public static int dfGetDrawCallCount() {
        return DRAW_CALLS.get();
    }

    /** The last recorded draw, or null before the first. */
    public static DrawCall lastDraw() {
        return lastDraw;
    }

    // --- registry ---

    private static long register(Object value) {
        long handle = NEXT_HANDLE.incrementAndGet();
        HANDLES.put(handle, value);
        return handle;
    }

    private static <T> T lookup(long handle, Class<T> type) {
        Object value = HANDLES.get(handle);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    private static void release(long handle, Class<?> type) {
        Object value = HANDLES.get(handle);
        if (type.isInstance(value)) {
            HANDLES.remove(handle, value);
        }
    }

    private static <T> long load(long ctx, String path, FileReader<T> reader) {
        Context context = lookup(ctx, Context.class);
        if (context == null || path == null) {
            return 0L;
        }
        try {
            // Relative paths are taken from the context's work directory.
            return register(reader.read(context.workDir().resolve(path)));
        } catch (IOException | RuntimeException e) {
            return 0L;
        }
    }

    private static void copyPositions(float[] source, int boneCount, float[] out, int count) {
        int bones = Math.min(count, boneCount);
        if (bones > 0) {
            System.arraycopy(source, 0, out, 0, bones * 3);
        }
    }
}
