package jaltalix;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.norterio.jaltalix.client.runtime.CsmClientModelLoader;

/**
 * Finds model files for the gear HUD: the body PMX of a model path, the models folder, and the
 * attachment descriptor of a gear PMX.
 */
public final class PmxPathResolver {

    private PmxPathResolver() {
    }

    /**
     * An absolute path is the body PMX itself; a relative one is taken from the models folder.
     */
    public static Path resolve(String modelPath) {
        return CsmClientModelLoader.resolveModelPath(modelPath);
    }

    /**
     * The models folder, {@code <gameDir>/jaltalix/models}.
     */
    public static Path basePath() {
        return ModelAdapter.instance.getBasePath();
    }

    /**
     * The descriptor of one gear PMX: its root is the rest position of the gear's first bone (game
     * axes, PMX z negated), its bones the body bones the matched gear bones hang on (a gear bone
     * without a parent bone names itself), its label the first match's name or else the file name.
     * A gear file that cannot be read, or has no bones, gives a descriptor with no root, which is
     * not valid.
     */
    public static BoneDescriptor loadDescriptor(String id, String absGearPmxPath, List<PartMatch> matches) {
        // A relative or otherwise unusual path is kept as given; the descriptor stores this same
        // string twice.
        Path gear = Path.of(absGearPmxPath);
        BindTransform root = null;
        try {
            List<PartList.PartEntry> parts = PartList.loadParts(gear);
            // An empty part list leaves root null, and a null root is what makes the descriptor
            // invalid.
            if (!parts.isEmpty()) {
                root = new BindTransform();
                root.x = parts.getFirst().bindX;
                root.y = parts.getFirst().bindY;
                // Only the first part's rest position is used, so part order in the file decides
                // the root.
                root.z = -parts.getFirst().bindZ;
            }
        } catch (Exception e) {
            // A read failure is only logged; root stays null and a descriptor is still returned.
            System.err.println("[JaltaLix] GearHUD: Failed to read gear bones of '" + absGearPmxPath + "': " + e.getMessage());
        }
        // The file-based key is the fallback label, replaced only by a non-blank first match name.
        String label = PartMatch.keyOf(gear);
        if (!matches.isEmpty() && matches.getFirst().name != null && !matches.getFirst().name.isBlank()) {
            label = matches.getFirst().name;
        }
        List<String> bodyBones = new ArrayList<>();
        for (PartMatch match : matches) {
            for (PartMatch.PmxBoneEntry entry : match.getEntries()) {
                String bone = entry.parentBone != null && !entry.parentBone.isBlank() ? entry.parentBone : entry.boneName;
                // Each body bone is kept once, in first-seen order, even when several gear bones
                // hang on it.
                if (bone != null && !bone.isBlank() && !bodyBones.contains(bone)) {
                    bodyBones.add(bone);
                }
            }
        }
        return new BoneDescriptor(id, absGearPmxPath, absGearPmxPath, label, root, bodyBones);
    }
}
