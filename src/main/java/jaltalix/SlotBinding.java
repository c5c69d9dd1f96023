package jaltalix;

/**
 * One binding in a slot group of the equipment screen. Its label is the display name, or the
 * translated key when the display name is blank.
 */
final class SlotBinding {
    final String displayName;
    /**
     * Used only when displayName is blank; it holds a key, not display text.
     */
    final String translationKey;

    SlotBinding(String displayName, String translationKey) {
        this.displayName = displayName;
        this.translationKey = translationKey;
    }
}
