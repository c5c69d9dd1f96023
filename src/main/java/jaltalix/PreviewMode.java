package jaltalix;

/**
 * The state of the gesture preview of a held item: stopped, holding or using it. Each constant
 * holds the translation key of its name.
 */
enum PreviewMode {
    STOP("csm.gesture.preview.stop"),
    HOLD("csm.gesture.preview.hold"),
    USE("csm.gesture.preview.use");

    /**
     * Holds a translation key, not display text.
     */
    final String langKey;

    PreviewMode(String langKey) {
        this.langKey = langKey;
    }
}
