package net.norterio.jaltalix.core.gesture;

/**
 * One gesture slot: its name, its VMD file (absolute, or relative to the model folder), the loop
 * start frame and the playback flags the editor sets.
 */
public final class GestureSlotConfig {
    public String displayName = "";
    public String vmdPath = "";
    public int loopStartFrame;
    public boolean loop;
    public boolean upperBodyOnly;
    public boolean showItems;
    public boolean freeCam;
    public boolean crossfade;

    public GestureSlotConfig() {
    }

    /**
     * Must copy every field: getSlotsCopy and playSlot see only what this constructor carries
     * over.
     */
    public GestureSlotConfig(GestureSlotConfig other) {
        this.displayName = other.displayName;
        this.vmdPath = other.vmdPath;
        this.loopStartFrame = other.loopStartFrame;
        this.loop = other.loop;
        this.upperBodyOnly = other.upperBodyOnly;
        this.showItems = other.showItems;
        this.freeCam = other.freeCam;
        this.crossfade = other.crossfade;
    }

    /**
     * A slot without a VMD path has nothing to play.
     */
    public boolean isEmpty() {
        // Checks null as well, since a saved file can set vmdPath to null.
        return vmdPath == null || vmdPath.isBlank();
    }
}
