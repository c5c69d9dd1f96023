package jaltalix;

import java.util.List;

/**
 * Describes how one attachment binds to the body model: its key, the attachment model's path, a
 * label, its root bind transform and the body bones it hangs on (the first one carries the root).
 */
public final class BoneDescriptor {
    public final String id;
    public final String path;
    public final String sourcePath;
    public final String label;
    public final BindTransform root;
    /**
     * The first entry carries the root. computePoses reads only getFirst(), which throws on an
     * empty list, so descriptors should pass isValid first.
     */
    public final List<String> bones;

    public BoneDescriptor(String id, String path, String sourcePath, String label, BindTransform root, List<String> bones) {
        this.id = id;
        this.path = path;
        this.sourcePath = sourcePath;
        this.label = label;
        this.root = root;
        this.bones = bones;
    }

    /**
     * An attachment on a single bone; the bone name is also its label.
     */
    public BoneDescriptor(String id, String path, String sourcePath, String boneName, BindTransform root) {
        // List.of makes the bone list immutable and throws on a null bone name.
        this(id, path, sourcePath, boneName, root, List.of(boneName));
    }

    /**
     * Usable when it has a key, a model path, a root transform and at least one bone.
     */
    public boolean isValid() {
        // sourcePath and label are not checked and may be null.
        return id != null && !id.isBlank() && path != null && !path.isBlank()
            && root != null && bones != null && !bones.isEmpty();
    }
}
