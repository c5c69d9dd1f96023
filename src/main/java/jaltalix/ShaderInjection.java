package jaltalix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites the GLSL sources of the Iris entity programs so that they carry the mod's branch. The
 * vertex stage passes the model-space position on as csmModelPos; the fragment stage gets the
 * csmModelActive uniform and an early branch at the top of main that, while the uniform is non-zero,
 * marks the fragment as the model's and takes over csmModelPos when the vertex stage provides it.
 * Nothing in the mod sets the uniform, so it keeps GL's initial 0 and the branch is not taken. Both
 * methods return null when the source lacks what the rewrite needs, so the caller keeps the
 * original.
 */
public final class ShaderInjection {
    static final String MODEL_POS = "csmModelPos";
    static final String ACTIVE_UNIFORM = "csmModelActive";

    /**
     * The multiline anchor finds #version at the start of any line; group 1 is the number, e.g.
     * 150 from "#version 150 core".
     */
    private static final Pattern VERSION = Pattern.compile("(?m)^[ \\t]*#version[ \\t]+(\\d+)");
    /**
     * Matches "void main()" and "void main(void)" through the opening brace, so text can be
     * inserted just inside the body.
     */
    private static final Pattern MAIN = Pattern.compile("\\bvoid\\s+main\\s*\\(\\s*(?:void\\s*)?\\)\\s*\\{");
    /**
     * Position inputs in the order they are looked for: the Iris-transformed name, the core-profile
     * pack name and the vanilla name.
     */
    private static final String[] POSITION_INPUTS = {"iris_Position", "vaPosition", "Position"};
    private static final Pattern GL_VERTEX = Pattern.compile("\\bgl_Vertex\\b");

    private ShaderInjection() {
    }

    /**
     * Declares the csmModelPos output before main and sets it at the top of main from the
     * position input the source declares, or from gl_Vertex. Null when the source has no
     * #version, no main or no position input.
     */
    public static String injectVertexSource(String source) {
        if (source == null) {
            return null;
        }
        Matcher version = VERSION.matcher(source);
        Matcher main = MAIN.matcher(source);
        if (!version.find() || !main.find()) {
            return null;
        }
        String position = findPosition(source);
        if (position == null) {
            return null;
        }
        // Sources older than GLSL 1.30 have no in/out qualifiers and pass values as varyings.
        String qualifier = Integer.parseInt(version.group(1)) < 130 ? "varying" : "out";
        // The declaration goes right before main, keeping #version first as GLSL requires. With
        // iris_Position, "void main() {" becomes "out vec3 csmModelPos;", a blank line, then "void
        // main() {" followed by "csmModelPos = iris_Position.xyz;".
        return source.substring(0, main.start())
                + qualifier + " vec3 " + MODEL_POS + ";\n\n"
                + source.substring(main.start(), main.end())
                + "\n    " + MODEL_POS + " = " + position + ".xyz;"
                + source.substring(main.end());
    }

    /**
     * Declares the csmModelActive uniform (and the csmModelPos input when the vertex stage
     * provides it) before main, and puts the branch first in main. Null when the source has no
     * #version or no main.
     */
    public static String injectFragmentSource(String source, boolean supportsModelPos) {
        if (source == null) {
            return null;
        }
        Matcher version = VERSION.matcher(source);
        Matcher main = MAIN.matcher(source);
        if (!version.find() || !main.find()) {
            return null;
        }
        // The name and type must match the vertex output for the program to link, so
        // supportsModelPos should be true only when the vertex stage was rewritten.
        String qualifier = Integer.parseInt(version.group(1)) < 130 ? "varying" : "in";
        StringBuilder declarations = new StringBuilder();
        declarations.append("uniform int ").append(ACTIVE_UNIFORM).append(";\n");
        if (supportsModelPos) {
            declarations.append(qualifier).append(" vec3 ").append(MODEL_POS).append(";\n");
        }
        // These globals start as false and zero, so code after the branch can read them whether or
        // not it ran.
        declarations.append("bool csmModelFragment = false;\n");
        if (supportsModelPos) {
            declarations.append("vec3 csmFragmentModelPos = vec3(0.0);\n");
        }
        StringBuilder branch = new StringBuilder();
        branch.append("\n    if (").append(ACTIVE_UNIFORM).append(" != 0) {\n");
        branch.append("        csmModelFragment = true;\n");
        if (supportsModelPos) {
            branch.append("        csmFragmentModelPos = ").append(MODEL_POS).append(";\n");
        }
        branch.append("    }");
        return source.substring(0, main.start())
                + declarations + "\n"
                + source.substring(main.start(), main.end())
                + branch
                + source.substring(main.end());
    }

    /**
     * The first declared position input, else gl_Vertex when the source uses it, else null.
     */
    private static String findPosition(String source) {
        for (String name : POSITION_INPUTS) {
            // Accepts an optional layout(...) prefix, in or attribute, and vec3 or vec4. The
            // required ";" after the name keeps "Position" from matching a longer name such as
            // PositionOffset.
            Pattern declaration = Pattern.compile("(?m)^[ \\t]*(?:layout\\s*\\([^)]*\\)\\s*)?(?:in|attribute)\\s+vec[34]\\s+" + name + "\\s*;");
            if (declaration.matcher(source).find()) {
                return name;
            }
        }
        // gl_Vertex exists only in compatibility-profile GLSL; it is used only when no named input
        // is declared.
        if (GL_VERTEX.matcher(source).find()) {
            return "gl_Vertex";
        }
        return null;
    }
}
