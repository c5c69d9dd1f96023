package jaltalix;

import java.nio.file.Path;
import java.util.Locale;

/**
 * The client settings, saved as one JSON file in the config dir. The active model's path is one of
 * them.
 */
public final class ModelConfig {
    /**
     * Empty means no model. resolveDirectory and ModelHolder.getPath also treat blank as unset.
     */
    public String modelPath = "";
    public float scale = 1.0f;
    public boolean firstPerson = false;
    public String renderMode = "";
    /**
     * Stored as written and read through shadowModeName, which trims and lower-cases it.
     */
    public String shadowMode = "native";
    public String pipelineFlowProfile = "base";
    public String stateTransformMode = "";
    public float thirdPersonCameraDistance = 1.0f;
    public float thirdPersonCameraRotation = 0.0f;
    public String playbackBgmPath = "";
    public float playbackBgmDelaySeconds = 0.0f;

    /**
     * The shadow mode as a lower-case name, "off" or "native"; a missing mode is "native".
     */
    public static String shadowModeName(String shadowMode) {
        if (shadowMode == null || shadowMode.isBlank()) {
            return "native";
        }
        // Any other value passes through lower-cased, without being matched against "off" or
        // "native".
        return shadowMode.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The flow profile as a lower-case name; a missing profile is "base".
     */
    public static String normalizeFlowProfile(String profile) {
        if (profile == null || profile.isBlank()) {
            return "base";
        }
        return profile.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The state transform mode as a lower-case name, such as "entity"; a missing mode is "".
     */
    public static String normalizeTransformMode(String mode) {
        // Unlike the other two normalisers, a blank mode stays "" after trimming instead of taking
        // a default.
        if (mode == null) {
            return "";
        }
        return mode.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * The active model's folder, so that paths relative to the model resolve beside it; the
     * models folder when no model is set. A relative model path is relative to the models folder.
     */
    public static Path resolveDirectory(Path basePath, ModelConfig config) {
        if (config == null || config.modelPath == null || config.modelPath.isBlank()) {
            return basePath;
        }
        Path model = Path.of(config.modelPath);
        if (!model.isAbsolute()) {
            // Resolved against the models folder, not the working directory.
            model = basePath.resolve(model);
        }
        Path directory = model.getParent();
        // A bare relative name such as "a.pmx" still has the models folder as its parent. Only a
        // path with no parent falls back here.
        return directory != null ? directory : basePath;
    }

    /**
     * True when the state transform mode is "entity", whose special state transform also sets the
     * pipeline root.
     */
    public boolean usesSpecialStateTransform() {
        return "entity".equals(normalizeTransformMode(stateTransformMode));
    }
}
