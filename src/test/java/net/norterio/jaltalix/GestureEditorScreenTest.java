/*
 * Opens the gesture editor through the main menu with fixed click coordinates and checks its
 * slots. Edits are saved to jaltalix_gestures.json beside the body model, and loading discards
 * unsaved edits. The preview advances and stops, its status gives the reason it cannot play, and
 * saving keeps to the folder the slots came from even when the config's model path changes.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import jaltalix.ModelAdapter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The gesture editor (main menu, second button): edits, saves and loads the slots, previews one.
 */
class GestureEditorScreenTest {
    /**
     * Click targets: the name field, the VMD field, the Preview button and the next-slot button.
     */
    private static final String NAME = "click 300 79";
    private static final String VMD = "click 300 107";
    private static final String PREVIEW = "click 250 22";
    private static final String NEXT_SLOT = "click 164 200";

    /** Escape closes the editor to the main menu, then the menu, so each case opens it from the game. */
    @AfterEach
    void closeTheEditor() {
        assertEquals("screen: none", TestGame.run("press ESCAPE", "press ESCAPE").getLast());
    }

    @Test
    void editsSavesLoadsAndPreviewsASlot() throws Exception {
        TestFiles.vmd(TestGame.models().resolve("body/wave.vmd"), 60);
        // Types the name and VMD file into the slot. The clicks at (300, 136) and (250, 250), with
        // Backspace and "12", give a looping slot that starts at frame 12, and the click at (386,
        // 22) saves it.
        TestGame.run("key K", "click 213 70", NAME, "type Wave", VMD, "type wave.vmd", "click 300 136",
                "click 250 250", "press BACKSPACE", "type 12", "click 386 22");
        JsonObject saved = JsonParser.parseString(Files.readString(TestGame.models().resolve("body/jaltalix_gestures.json")))
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Wave", saved.get("displayName").getAsString());
        assertEquals("wave.vmd", saved.get("vmdPath").getAsString());
        assertTrue(saved.get("loop").getAsBoolean());
        assertEquals(12, saved.get("loopStartFrame").getAsInt());

        // After an unsaved rename, the click at (247, 46) brings back the saved name "Wave".
        TestGame.run(NAME, "type Changed", "click 247 46");
        assertTrue(TestGame.run("frame").contains("text 222,75 \"Wave\" #FFE0E0E0"));

        int first = previewFrame(TestGame.run(PREVIEW, "frame"));
        // The preview runs on wall time, so after 150 ms its frame number must have grown.
        Thread.sleep(150);
        assertTrue(previewFrame(TestGame.run("frame")) > first);
        // Stopping the preview brings back its prompt text.
        TestGame.run("click 318 22");
        assertTrue(TestGame.run("frame").stream().anyMatch(line -> line.contains("\"Press Preview to play the slot's motion\"")));
    }

    @Test
    void previewSaysWhyItCannotPlay() throws Exception {
        Files.write(TestGame.models().resolve("body/bad.vmd"), new byte[] {1, 2, 3});
        Path good = TestFiles.vmd(TestGame.models().resolve("body/good.vmd"), 30);
        // Each status check steps to a further slot before filling it, so no slot carries over an
        // earlier check's VMD text.
        TestGame.run("key K", "click 213 70", NEXT_SLOT);
        assertStatus("This slot is empty", PREVIEW);
        assertStatus("VMD file not found", NEXT_SLOT, VMD, "type missing.vmd", PREVIEW);
        assertStatus("Could not read the VMD file", NEXT_SLOT, VMD, "type bad.vmd", PREVIEW);
        String modelPath = ModelAdapter.instance.getConfig().modelPath;
        // The model path is cleared for this one check, and the finally block restores it so later
        // cases keep the real model.
        ModelAdapter.instance.getConfig().modelPath = "";
        try {
            assertStatus("No model selected", NEXT_SLOT, VMD, "type " + good, PREVIEW);
        } finally {
            ModelAdapter.instance.getConfig().modelPath = modelPath;
        }
    }

    @Test
    void saveKeepsToTheFolderTheSlotsCameFrom() throws Exception {
        Path other = Files.createDirectories(TestGame.models().resolve("other"));
        String modelPath = ModelAdapter.instance.getConfig().modelPath;
        TestGame.run("key K", "click 213 70");
        // Another model's load is published while the editor is open.
        ModelAdapter.instance.getConfig().modelPath = other.resolve("other.pmx").toString();
        try {
            TestGame.run("click 386 22");
        } finally {
            ModelAdapter.instance.getConfig().modelPath = modelPath;
        }
        // The save went to the body folder the slots came from, not to the folder of the newly set
        // model path.
        assertFalse(Files.exists(other.resolve("jaltalix_gestures.json")));
        assertTrue(Files.exists(TestGame.models().resolve("body/jaltalix_gestures.json")));
    }

    /** The N of the preview's "Frame N / total" line. */
    private static int previewFrame(List<String> out) {
        String line = out.stream().filter(l -> l.contains("\"Frame ")).findFirst().orElseThrow(() -> new AssertionError(out));
        // Reads from after "\"Frame " up to " / ", so "Frame 12 / 60" gives 12.
        return Integer.parseInt(line.substring(line.indexOf("\"Frame ") + 7, line.indexOf(" / ")));
    }

    private static void assertStatus(String message, String... commands) {
        TestGame.run(commands);
        List<String> out = TestGame.run("frame");
        // A status is a drawn text whose line ends in the quoted message followed by the colour
        // #FFFFFF55.
        assertTrue(out.stream().anyMatch(line -> line.endsWith("\"" + message + "\" #FFFFFF55")), String.join("\n", out));
    }
}
