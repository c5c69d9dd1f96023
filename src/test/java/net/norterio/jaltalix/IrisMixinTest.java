/*
 * Runs two Iris mixin handlers directly: ShaderCreatorMixin's source injection gets hand-built
 * link arguments and its console line is captured, and HandRendererMixin's canRender handler gets
 * a returnable callback. The shader test covers four programs: two entity programs are injected, a
 * terrain program is ignored, and an entity program whose fragment has no main is skipped. The
 * hand test checks that the first-person config flag decides the returned value.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Camera;
import net.minecraft.client.main.Main;
import net.norterio.jaltalix.client.runtime.CsmClientRuntime;
import net.norterio.jaltalix.mixin.iris.HandRendererMixin;
import net.norterio.jaltalix.mixin.iris.ShaderCreatorMixin;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

/**
 * The Iris mixins' handlers: the shader source injection and the first-person body under Iris.
 */
class IrisMixinTest {
    static final String VERTEX = "#version 330 core\nin vec3 Position;\nvoid main() {\n    gl_Position = vec4(Position, 1.0);\n}\n";
    static final String FRAGMENT = "#version 330 core\nout vec4 color;\nvoid main() {\n    color = vec4(1.0);\n}\n";

    /** The arguments of Iris' ShaderCreator.link call: name, vertex, geometry, two tessellation, fragment, format, flag. */
    private static final class LinkArgs extends Args {
        /**
         * Index 1 holds the vertex source and index 5 the fragment, the other shader slots are
         * null, and the final flag is false.
         */
        LinkArgs(String name, String vertex, String fragment) {
            super(new Object[] {name, vertex, null, null, null, fragment, null, false});
        }

        /**
         * Writes straight into the backing array so the handler's replacements can be read back
         * with get.
         */
        @Override
        @SuppressWarnings("unchecked")
        public <T> void set(int index, T value) {
            values[index] = value;
        }

        @Override
        public void setAll(Object... all) {
            // Copies only as many values as are given and leaves any later slots as they were.
            System.arraycopy(all, 0, values, 0, all.length);
        }
    }

    /** Runs ShaderCreatorMixin's handler on the link arguments and returns what it printed. */
    private static String link(Args args) throws Exception {
        // System.out is swapped for a buffer to capture the handler's log line, and the finally
        // block restores it even if the invoke throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            Main.invoke(new ShaderCreatorMixin() {
            }, "jaltalix$injectCsmBranch", args);
        } finally {
            System.setOut(out);
        }
        return printed.toString(StandardCharsets.UTF_8).trim();
    }

    @Test
    void entityProgramsGetTheBranchAndOthersAreLeftAlone() throws Exception {
        Args cutout = new LinkArgs("entities_cutout", VERTEX, FRAGMENT);
        // Both stages are rewritten: the vertex source copies Position into csmModelPos, and the
        // fragment declares that input and adds the branch on csmModelActive.
        assertEquals("[JaltaLix] Injected CSM branch into entities_cutout (frag+vert) +modelPos", link(cutout));
        assertTrue(cutout.<String>get(1).contains("csmModelPos = Position.xyz;"));
        assertTrue(cutout.<String>get(5).contains("in vec3 csmModelPos;"));
        assertTrue(cutout.<String>get(5).contains("if (csmModelActive != 0)"));

        // A vertex source without a position input keeps its text; the fragment gets the branch
        // without the model position.
        String noPosition = "#version 330\nvoid main() {\n}\n";
        Args solid = new LinkArgs("entities_solid", noPosition, FRAGMENT);
        assertEquals("[JaltaLix] Injected CSM branch into entities_solid (frag only)", link(solid));
        // assertSame shows the vertex string object itself is kept, not just equal text.
        assertSame(noPosition, solid.get(1));
        assertFalse(solid.<String>get(5).contains("csmModelPos"));

        Args other = new LinkArgs("terrain_solid", VERTEX, FRAGMENT);
        // A program outside the entity set prints nothing and keeps both source objects.
        assertEquals("", link(other));
        assertSame(VERTEX, other.get(1));
        assertSame(FRAGMENT, other.get(5));

        String noMain = "#version 330\nout vec4 color;\n";
        Args translucent = new LinkArgs("entities_translucent", VERTEX, noMain);
        // Without a main in the fragment, neither source is rewritten.
        assertEquals("[JaltaLix] Skipped CSM injection for entities_translucent (prerequisites not met)", link(translucent));
        assertSame(VERTEX, translucent.get(1));
        assertSame(noMain, translucent.get(5));
    }

    @Test
    void theHandRendererLetsTheFirstPersonBodyRenderWhileTheFeatureIsActive() throws Exception {
        TestGame.run("camera first", "frame");
        HandRendererMixin mixin = new HandRendererMixin() {
        };
        Camera camera = Main.minecraft.gameRenderer.getMainCamera();

        // The callback starts as false, so the handler must set it to true for the body to render.
        CallbackInfoReturnable<Boolean> off = new CallbackInfoReturnable<>("canRender", true, false);
        Main.invoke(mixin, "csm$allowLegacyFirstPersonBodyInF1", camera, Main.minecraft.gameRenderer, off);
        assertFalse(off.getReturnValueZ());

        CsmClientRuntime.config().firstPerson = true;
        CallbackInfoReturnable<Boolean> on = new CallbackInfoReturnable<>("canRender", true, false);
        Main.invoke(mixin, "csm$allowLegacyFirstPersonBodyInF1", camera, Main.minecraft.gameRenderer, on);
        assertTrue(on.getReturnValueZ());
    }
}
