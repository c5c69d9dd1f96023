package jaltalix;

/**
 * Where an attachment sits in the model's rest pose, in model units with the game's axes (PMX z
 * negated).
 */
public final class BindTransform {
    /**
     * Public and mutable. A new instance starts at the origin (0, 0, 0).
     */
    public float x;
    public float y;
    public float z;
}
