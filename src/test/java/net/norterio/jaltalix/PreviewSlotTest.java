package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltalix.FacingRotation;
import jaltalix.ModelAdapter;
import jaltalix.ModelHolder;
import org.junit.jupiter.api.Test;

/**
 * The preview slots the screens drive through the adapter: the body model (bounds x -2..2, y 0..20,
 * z -1..1) loaded into a slot.
 */
class PreviewSlotTest {
    private static final int SLOT = 7;

    @Test
    void projectsModelPointsIntoThePreviewRectangle() {
        TestGame.boot();
        ModelHolder adapter = ModelAdapter.instance;
        FacingRotation identity = FacingRotation.identity();
        assertNull(adapter.computeOffsets(SLOT, 0, 0, 100, 200, identity, 0, 0, 0, 20, 0));
        adapter.logMessage(SLOT, "body/body.pmx");
        // The model's height fills the 200-pixel rectangle: 10 pixels a unit about the centre (0, 10, 0).
        assertArrayEquals(new float[] {50, 0}, adapter.computeOffsets(SLOT, 0, 0, 100, 200, identity, 0, 0, 0, 20, 0));
        assertArrayEquals(new float[] {80, 210}, adapter.computeOffsets(SLOT, 10, 10, 100, 200, identity, 0, 0, 2, 0, 0));
        assertArrayEquals(new float[] {55, -5}, adapter.computeOffsets(SLOT, 0, 0, 100, 200, identity, 5, -5, 0, 20, 0));
        adapter.setPartValue(SLOT, 2);
        float[] turned = adapter.computeOffsets(SLOT, 0, 0, 100, 200, FacingRotation.fromAxisAngle(0, 1, 0, 90), 0, 0, 0, 10, 2);
        assertEquals(40, Math.abs(turned[0] - 50), 1e-4);
        assertEquals(100, turned[1], 1e-4);
        assertArrayEquals(new float[] {0, 17, 0}, adapter.getPartRotation(SLOT, 1));
        assertNull(adapter.getPartRotation(SLOT, 3));
    }

    @Test
    void framesAdvanceAndEndOrWrapWithTheMotion() throws Exception {
        String vmd = TestFiles.vmd(TestGame.models().resolve("body/short.vmd"), 3).toString();
        ModelHolder adapter = ModelAdapter.instance;
        adapter.setPartVisible(SLOT, vmd, false);
        assertEquals(3, adapter.getPartIndex(SLOT));
        Thread.sleep(200);
        assertEquals(3f, adapter.getPartScale(SLOT));

        adapter.setPartVisible(SLOT, vmd, true);
        Thread.sleep(200);
        assertTrue(adapter.getPartScale(SLOT) < 3f);

        adapter.selectIndex(SLOT);
        assertFalse(adapter.hasPart(SLOT));
        adapter.setPartVisible(SLOT, vmd + ".missing", false);
        assertFalse(adapter.hasPart(SLOT));
        assertEquals(0f, adapter.getPartScale(SLOT));
    }
}
