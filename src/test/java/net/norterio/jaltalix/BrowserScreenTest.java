/*
 * Drives the model browser through scripted clicks, typed text and key presses, then checks the
 * rendered rows and where the screen goes. One test lists the scanned models, filters them by
 * name, picks one and loads it. The other loads a path typed into the field, and first shows that
 * an empty field loads nothing. Both wait on the background scan through openBrowser and on the
 * hot load through awaitModel.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jaltalix.ModelAdapter;

import net.norterio.jaltalix.client.runtime.CsmClientHotLoadCoordinator;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import org.junit.jupiter.api.Test;

/**
 * The model browser (main menu, first button): lists the models, filters them, loads the chosen one.
 */
class BrowserScreenTest {
    private static final String LOAD = "click 310 197";

    @Test
    void listsFiltersAndLoadsTheChosenModel() throws Exception {
        Path hat = TestFiles.pmx(TestGame.models().resolve("gear/hat.pmx"), TestGame.BODY_VERTICES, TestGame.BODY_BONES);
        // The loaded model's bare file name, which the list should mark as current.
        String current = Path.of(ModelAdapter.instance.getModelName()).getFileName().toString();
        List<String> rows = openBrowser();
        // The current model's row carries a "> " marker and a green colour.
        assertTrue(rows.stream().anyMatch(line -> line.endsWith("\"> " + current + "\" #FF55FF55")), String.join("\n", rows));
        // Other models show their path relative to the models folder and their size in bytes, in
        // grey.
        assertTrue(rows.contains("text 42,91 \"gear/hat.pmx  (" + Files.size(hat) + " B)\" #FF888888"));

        // Typing "hat" into the field at the top keeps only the rows whose name matches.
        rows = TestGame.run("click 213 37", "type hat", "frame");
        assertTrue(rows.contains("text 42,56 \"hat.pmx\" #FFFFFFFF"), String.join("\n", rows));
        assertFalse(rows.stream().anyMatch(line -> line.contains("body.pmx")));

        // Choosing the row and pressing Load closes the browser and starts a hot load.
        assertEquals("screen: ParentScreen", TestGame.run("click 100 60", LOAD).getLast());
        assertTrue(CsmClientHotLoadCoordinator.isLoading());
        awaitModel(hat);
        // The chosen path is also written to the config file.
        assertTrue(Files.readString(TestGame.configFile()).contains(hat.toString()));
    }

    @Test
    void loadTakesATypedPathAndStaysWithNothingChosen() throws Exception {
        Path typed = TestFiles.pmx(TestGame.models().resolve("typed/typed.pmx"), TestGame.BODY_VERTICES, TestGame.BODY_BONES);
        openBrowser();
        // Focuses the field that holds the path, then deletes its text one character per
        // backspace.
        TestGame.run("click 150 197");
        for (int i = ModelAdapter.instance.getModelName().length(); i > 0; i--) {
            TestGame.run("press BACKSPACE");
        }
        // With the field empty, Load neither leaves the screen nor starts a load.
        assertEquals("screen: BrowserScreen", TestGame.run(LOAD).getLast());
        assertFalse(CsmClientHotLoadCoordinator.isLoading());

        assertEquals("screen: ParentScreen", TestGame.run("click 150 197", "type typed/typed.pmx", LOAD).getLast());
        awaitModel(typed);
    }

    /** Opens the browser from the main menu and renders it once the scan has posted its rows. */
    private static List<String> openBrowser() throws InterruptedException {
        TestGame.run("key K", "click 213 46");
        // Up to 500 polls 10 ms apart, about five seconds; each poll runs a tick and renders one
        // frame.
        for (int i = 0; i < 500; i++) {
            List<String> out = TestGame.run("tick 1", "frame");
            if (out.stream().anyMatch(line -> line.contains(".pmx  ("))) {
                return out;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the scan posted no rows");
    }

    private static void awaitModel(Path pmx) throws InterruptedException {
        // Renders frames until the runtime resolves the new path or about five seconds have
        // passed.
        for (int i = 0; i < 500 && !pmx.toString().equals(CsmClientRuntime.resolvedModelPath()); i++) {
            Thread.sleep(10);
            TestGame.run("frame");
        }
        assertEquals(pmx.toString(), CsmClientRuntime.resolvedModelPath());
    }
}
