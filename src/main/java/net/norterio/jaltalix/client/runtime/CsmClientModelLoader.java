package net.norterio.jaltalix.client.runtime;

import com.mmd.jni.nativebridge.DataFlowBridge;

import jaltalix.CsmModelHandle;
import jaltalix.ModelAdapter;
import jaltalix.NativeContext;

import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;

/**
 * Loads one PMX model into the native engine. It touches no GL, so it runs on worker threads.
 */
public final class CsmClientModelLoader {
    /**
     * The result of loading one model: the model as configured and as resolved, and either the
     * loaded model or why it failed. A blank model path means there was nothing to load.
     */
    public record PreparedModelLoad(String modelPath, String resolvedPath, CsmModelHandle model, String failure) {
        public boolean isLoaded() {
            // Without a model, failure holds the reason; after a successful load it is "".
            return model != null;
        }

        public boolean isEmpty() {
            // True only for the result of a null or blank request, since load stores "" just then.
            return modelPath.isBlank();
        }
    }

    private CsmClientModelLoader() {
    }

    /**
     * An invalid path, a missing file or one the engine cannot read gives a failed result; nothing
     * throws.
     */
    public static PreparedModelLoad load(String modelPath) {
        if (modelPath == null || modelPath.isBlank()) {
            // Empty paths let callers tell "nothing configured" from a real failure.
            return new PreparedModelLoad("", "", null, "no model configured");
        }
        Path path;
        try {
            path = resolveModelPath(modelPath);
        } catch (InvalidPathException e) {
            // Path.of throws this for a string the file system cannot take; resolvedPath repeats
            // the input since nothing was resolved.
            return new PreparedModelLoad(modelPath, modelPath, null, "not a valid path");
        }
        if (!Files.isRegularFile(path)) {
            return new PreparedModelLoad(modelPath, path.toString(), null, "file not found");
        }
        long pmxPtr = DataFlowBridge.dfPmxLoadFile(NativeContext.handle, path.toString());
        // The native loader returns 0 for a file it cannot read.
        if (pmxPtr == 0L) {
            return new PreparedModelLoad(modelPath, path.toString(), null, "not a readable PMX model");
        }
        // The bone buffer is built from the loaded PMX; both pointers go into the handle.
        long bonesPtr = DataFlowBridge.dfBoneBufferCreate(pmxPtr);
        return new PreparedModelLoad(modelPath, path.toString(), new CsmModelHandle(pmxPtr, bonesPtr), "");
    }

    /**
     * A relative model path is relative to the models folder.
     */
    public static Path resolveModelPath(String modelPath) {
        Path path = Path.of(modelPath);
        if (!path.isAbsolute()) {
            // Resolved against the models folder, e.g. "a/b.pmx" under base /g/models gives
            // /g/models/a/b.pmx.
            path = ModelAdapter.instance.getBasePath().resolve(path);
        }
        // normalize drops "." and ".." parts, e.g. /g/models/x/../b.pmx becomes /g/models/b.pmx.
        return path.toAbsolutePath().normalize();
    }
}
