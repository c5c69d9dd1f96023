/*
 * Sets up gear models beside the body model and a saved PartMatch for one of them, opens the gear
 * HUD through the main menu, and reads label positions from the frame's draw log. The first case
 * checks that an unmatched gear's bone gets no label, that clicking a label hides the bone and
 * saves that, and that a right-button drag turns the preview. The second checks that a match with
 * no bone entries does not report its slot hidden.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import jaltalix.PartMatch;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import org.junit.jupiter.api.Test;

/**
 * The gear HUD (main menu, third button): the matched gear bones around the body preview.
 */
class GearHudScreenTest {

    @Test
    void placesMatchedGearBonesTogglesOneHiddenAndTurnsOnRightDrag() throws Exception {
        Path models = TestGame.models();
        Path body = models.resolve("body/body.pmx");
        Path hat = TestFiles.pmx(models.resolve("gear/hat.pmx"), TestGame.BODY_VERTICES, List.of(new TestFiles.Bone("hat_root", 3, 18, 0, -1)));
        // This gear has no saved match, so its bone "loose" must not be labelled.
        TestFiles.pmx(models.resolve("gear/unmatched.pmx"), TestGame.BODY_VERTICES, List.of(new TestFiles.Bone("loose", 0, 5, 0, -1)));
        PartMatch.save(body, hat, Map.of("hat", new PartMatch("hat", "hat.pmx",
                List.of(new PartMatch.PmxBoneEntry("hat_root", "頭", "", false)), true)));

        // Closing any open screen first lets key K open the main menu from the game.
        Minecraft.getInstance().setScreen(null);
        TestGame.run("key K", "click 213 94", "tick 1");
        List<String> out = TestGame.run("frame");
        assertFalse(out.stream().anyMatch(line -> line.contains("\"loose\"")));
        int[] label = textAt(out, "hat_root");

        // The mouse moves onto the label and a frame runs before the click, so the click comes
        // after a frame drawn with the cursor there.
        out = TestGame.run("move " + label[0] + " " + label[1], "frame", "click " + label[0] + " " + label[1]);
        assertTrue(out.contains("action bar: [JaltaLix] hat_root: Hidden"), String.join("\n", out));
        // Reloading from disk shows the hidden flag was saved, not only displayed.
        assertTrue(PartMatch.load(body, hat).get("hat").getEntries().getFirst().hidden);

        Screen screen = Minecraft.getInstance().screen;
        MouseButtonInfo right = new MouseButtonInfo(1, 0);
        screen.mouseClicked(new MouseButtonEvent(100, 100, right), false);
        // A 60-pixel right-button drag between press and release turns the preview, so the label's
        // x moves.
        screen.mouseDragged(new MouseButtonEvent(160, 100, right), 60, 0);
        screen.mouseReleased(new MouseButtonEvent(160, 100, right));
        assertNotEquals(label[0], textAt(TestGame.run("frame"), "hat_root")[0]);
    }

    @Test
    void aSlotFromAMatchWithoutBonesIsNotReportedHidden() throws Exception {
        Path models = TestGame.models();
        Path cape = TestFiles.pmx(models.resolve("gear/cape.pmx"), TestGame.BODY_VERTICES, List.of(new TestFiles.Bone("cape_root", 0, 15, 1, -1)));
        PartMatch.save(models.resolve("body/body.pmx"), cape, Map.of("cape", new PartMatch("cape", "cape.pmx", List.of(), true)));

        Minecraft.getInstance().setScreen(null);
        TestGame.run("key K", "click 213 94", "tick 1");
        int[] label = textAt(TestGame.run("frame"), "cape");
        List<String> out = TestGame.run("move " + label[0] + " " + label[1], "frame", "click " + label[0] + " " + label[1]);
        assertFalse(out.stream().anyMatch(line -> line.contains("cape: Hidden")), String.join("\n", out));
    }

    /** Where a text was drawn: "text X,Y \"label\" ...". */
    private static int[] textAt(List<String> out, String text) {
        String line = out.stream().filter(l -> l.startsWith("text ") && l.contains("\"" + text + "\"")).findFirst()
                .orElseThrow(() -> new AssertionError(String.join("\n", out)));
        // Takes the text between "text " and the next space and splits it on the comma: "text
        // 222,75 ..." gives {222, 75}.
        String[] xy = line.substring(5, line.indexOf(' ', 5)).split(",");
        return new int[] {Integer.parseInt(xy[0]), Integer.parseInt(xy[1])};
    }
}
