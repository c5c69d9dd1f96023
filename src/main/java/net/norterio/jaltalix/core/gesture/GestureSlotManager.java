package net.norterio.jaltalix.core.gesture;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The ten gesture slots of the active model, kept in the model's folder as one JSON file.
 */
public final class GestureSlotManager {
    private static final int SLOT_COUNT = 10;
    private static final String FILE_NAME = "jaltalix_gestures.json";

    private static final GestureSlotManager INSTANCE = new GestureSlotManager();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final GestureSlotConfig[] slots = new GestureSlotConfig[SLOT_COUNT];

    private GestureSlotManager() {
        clearSlots();
    }

    public static GestureSlotManager get() {
        return INSTANCE;
    }

    /**
     * The index must be 0 to 9 or this throws. The config is stored, not copied, and must not be
     * null, since getSlotsCopy copies every slot.
     */
    public synchronized void setSlot(int index, GestureSlotConfig config) {
        slots[index] = config;
    }

    /**
     * Copies of every slot, so callers can edit them without touching the manager's own.
     */
    public synchronized GestureSlotConfig[] getSlotsCopy() {
        GestureSlotConfig[] copy = new GestureSlotConfig[SLOT_COUNT];
        for (int i = 0; i < SLOT_COUNT; i++) {
            copy[i] = new GestureSlotConfig(slots[i]);
        }
        return copy;
    }

    /**
     * A failed write is logged; the slots in memory stay as they are.
     */
    public synchronized void saveToModel(String modelDir) {
        Path file = Path.of(modelDir).resolve(FILE_NAME);
        try {
            // All ten slots are written as one JSON array; array order is slot order.
            Files.writeString(file, GSON.toJson(slots), StandardCharsets.UTF_8);
        } catch (IOException e) {
            System.err.println("[JaltaLix] Failed to save gestures: " + file + " — " + e.getMessage());
        }
    }

    /**
     * Replaces the slots with the model folder's saved ones; a folder without a gesture file, or
     * with one that cannot be read, leaves all ten slots empty.
     */
    public synchronized void loadFromModel(String modelDir) {
        // Cleared first so a missing or broken file leaves empty slots rather than the previous
        // model's.
        clearSlots();
        Path file = Path.of(modelDir).resolve(FILE_NAME);
        if (!Files.isRegularFile(file)) {
            return;
        }
        try {
            GestureSlotConfig[] saved = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), GestureSlotConfig[].class);
            // Entries past the tenth are ignored; missing or null entries stay empty; a file
            // holding only null gives saved == null.
            for (int i = 0; saved != null && i < Math.min(saved.length, SLOT_COUNT); i++) {
                if (saved[i] != null) {
                    slots[i] = saved[i];
                }
            }
        } catch (IOException | JsonParseException e) {
            // A parse error is thrown before any slot is assigned, so all slots stay empty.
            System.err.println("[JaltaLix] Failed to load gestures: " + file + " — " + e.getMessage());
        }
    }

    private void clearSlots() {
        for (int i = 0; i < SLOT_COUNT; i++) {
            slots[i] = new GestureSlotConfig();
        }
    }
}
