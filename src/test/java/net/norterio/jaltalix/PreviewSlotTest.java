/*
 * Loads the body model into preview slot 7 of the shared adapter and checks where model points
 * land in a screen rectangle, then plays a short VMD in that slot. As the expected values show,
 * projection takes the slot, the rectangle's x, y, width and height, a rotation, a pixel offset x
 * and y, and a model point x, y, z.
 */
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
        // Before a model is loaded, the slot has nothing to project and returns null.
        assertNull(adapter.projectPreviewPoint(SLOT, 0, 0, 100, 200, identity, 0, 0, 0, 20, 0));
        adapter.loadPreviewModel(SLOT, "body/body.pmx");
        // The model's height fills the 200-pixel rectangle: 10 pixels a unit about the centre (0, 10, 0).
        assertArrayEquals(new float[] {50, 0}, adapter.projectPreviewPoint(SLOT, 0, 0, 100, 200, identity, 0, 0, 0, 20, 0));
        // In a rectangle at (10, 10), point (2, 0, 0) lands 20 pixels right of centre x 60 and 100
        // pixels below centre y 110, giving (80, 210).
        assertArrayEquals(new float[] {80, 210}, adapter.projectPreviewPoint(SLOT, 10, 10, 100, 200, identity, 0, 0, 2, 0, 0));
        // The two values after the rotation shift the result in pixels, so (50, 0) moves to (55,
        // -5).
        assertArrayEquals(new float[] {55, -5}, adapter.projectPreviewPoint(SLOT, 0, 0, 100, 200, identity, 5, -5, 0, 20, 0));
        adapter.setPreviewScale(SLOT, 2);
        // Scale 2 makes 20 pixels per unit. Turning 90° about y carries z = 2 two units sideways,
        // 40 pixels from centre, while y = 10 stays at the centre height of 100. Which side it
        // lands on is not checked.
        float[] turned = adapter.projectPreviewPoint(SLOT, 0, 0, 100, 200, FacingRotation.fromAxisAngle(0, 1, 0, 90), 0, 0, 0, 10, 2);
        assertEquals(40, Math.abs(turned[0] - 50), 1e-4);
        assertEquals(100, turned[1], 1e-4);
        assertArrayEquals(new float[] {0, 17, 0}, adapter.getPreviewBonePosition(SLOT, 1));
        // Bone 1 is the head at rest, (0, 17, 0). Index 3 is past the model's three bones.
        assertNull(adapter.getPreviewBonePosition(SLOT, 3));
    }

    @Test
    void framesAdvanceAndEndOrWrapWithTheMotion() throws Exception {
        String vmd = TestFiles.vmd(TestGame.models().resolve("body/short.vmd"), 3).toString();
        ModelHolder adapter = ModelAdapter.instance;
        adapter.playPreviewMotion(SLOT, vmd, false);
        assertEquals(3, adapter.getPreviewFrameCount(SLOT));
        Thread.sleep(200);
        // A non-looping motion that the 200 ms wait outlasts stops on its last frame, 3.
        assertEquals(3f, adapter.getPreviewFrame(SLOT));

        adapter.playPreviewMotion(SLOT, vmd, true);
        Thread.sleep(200);
        // With looping on, the frame wraps back below the last frame.
        assertTrue(adapter.getPreviewFrame(SLOT) < 3f);

        adapter.stopPreviewMotion(SLOT);
        assertFalse(adapter.hasPreviewMotion(SLOT));
        adapter.playPreviewMotion(SLOT, vmd + ".missing", false);
        assertFalse(adapter.hasPreviewMotion(SLOT));
        // A missing file leaves no motion and frame 0.
        assertEquals(0f, adapter.getPreviewFrame(SLOT));
    }
}
