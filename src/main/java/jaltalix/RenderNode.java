package jaltalix;

/**
 * A node of the mod's render output; {@link RenderSink} is the one kind that takes content.
 */
public interface RenderNode {
}
