package jaltalix;

/**
 * The evaluated pose of one attachment: a position in model units and a rotation.
 */
public final class BonePose {
    public final float x;
    public final float y;
    public final float z;
    /**
     * FacingRotation is mutable, so multiply on this reference changes the pose too.
     */
    public final FacingRotation rotation;

    public BonePose(float x, float y, float z, FacingRotation rotation) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.rotation = rotation;
    }
}
