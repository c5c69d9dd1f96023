/*
 * Feeds small GLSL sources to ShaderInjection and compares the rewritten text. The vertex rewrite
 * declares csmModelPos and sets it first thing in main from whichever position input the shader
 * has. The fragment rewrite declares the csmModelActive uniform and two globals, then opens main
 * with a branch that marks the fragment as the model's. Both rewrites return null when they cannot
 * place their code.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jaltalix.ShaderInjection;
import org.junit.jupiter.api.Test;

/**
 * ShaderInjection's rewrite rules for the Iris entity programs.
 */
class ShaderInjectionTest {
    @Test
    void theVertexStageSetsCsmModelPosFromThePositionItHas() {
        // The output declaration goes right after the position input, and the assignment becomes
        // main's first statement. A blank line is added before main and a newline at the end.
        assertEquals("#version 330\nin vec3 Position;\nout vec3 csmModelPos;\n\nvoid main() {\n    csmModelPos = Position.xyz;\n}\n",
                ShaderInjection.injectVertexSource("#version 330\nin vec3 Position;\nvoid main() {\n}\n"));
        // The Iris name wins over the vanilla one; a core-profile pack's vaPosition may be a layout input.
        assertTrue(ShaderInjection.injectVertexSource("#version 330\nin vec3 Position;\nin vec3 iris_Position;\nvoid main() {}")
                .contains("csmModelPos = iris_Position.xyz;"));
        assertTrue(ShaderInjection.injectVertexSource("#version 410\nlayout(location = 0) in vec3 vaPosition;\nvoid main(void) {}")
                .contains("csmModelPos = vaPosition.xyz;"));
        // Before GLSL 1.30 the value is a varying and gl_Vertex is the position.
        String legacy = ShaderInjection.injectVertexSource("#version 120\nvoid main() { gl_Position = ftransform(gl_Vertex); }");
        assertTrue(legacy.contains("varying vec3 csmModelPos;") && legacy.contains("csmModelPos = gl_Vertex.xyz;"), legacy);

        // The rewrite returns null without a #version line, without main, without a position input
        // it recognises, or for null input.
        assertNull(ShaderInjection.injectVertexSource("in vec3 Position;\nvoid main() {}"));
        assertNull(ShaderInjection.injectVertexSource("#version 330\nin vec3 Position;\n"));
        assertNull(ShaderInjection.injectVertexSource("#version 330\nin vec3 Normal;\nvoid main() {}"));
        assertNull(ShaderInjection.injectVertexSource(null));
    }

    @Test
    void theFragmentStageGetsTheBranchFirstInMain() {
        // The branch copies csmModelPos into csmFragmentModelPos only when the second argument is
        // true. With false, csmModelPos is left out of the source entirely.
        assertEquals("#version 330\nuniform int csmModelActive;\nin vec3 csmModelPos;\nbool csmModelFragment = false;\n"
                        + "vec3 csmFragmentModelPos = vec3(0.0);\n\nvoid main() {\n    if (csmModelActive != 0) {\n"
                        + "        csmModelFragment = true;\n        csmFragmentModelPos = csmModelPos;\n    }\n}",
                ShaderInjection.injectFragmentSource("#version 330\nvoid main() {\n}", true));
        String withoutPos = ShaderInjection.injectFragmentSource("#version 330\nvoid main() {\n}", false);
        assertTrue(withoutPos.contains("if (csmModelActive != 0)"));
        assertFalse(withoutPos.contains("csmModelPos"));
        // At #version 120 the input is declared as a varying, as in the vertex stage.
        assertTrue(ShaderInjection.injectFragmentSource("#version 120\nvoid main() {}", true).contains("varying vec3 csmModelPos;"));

        // The rewrite returns null without #version, without main, or for null input.
        assertNull(ShaderInjection.injectFragmentSource("void main() {}", true));
        assertNull(ShaderInjection.injectFragmentSource("#version 330\nout vec4 color;", true));
        assertNull(ShaderInjection.injectFragmentSource(null, false));
    }
}
