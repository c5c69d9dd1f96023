/*
 * Collects static helpers for one-time console logging and for turning floats, vectors,
 * quaternions, matrices and GL enum values into fixed-format strings. A single static set of keys
 * records which messages have been printed. markLogged and logOnce both add to that set, so a key
 * used by one suppresses the other. clearLogged lets every key log again.
 */
package jaltalix;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.SubmitNodeStorage;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.lwjgl.opengl.GL11;

public final class DebugLog {
    private static final Set<String> loggedKeys = new HashSet<>();

    /**
     * Returns true only on the first call for a key; a second markLogged("a") gives false until
     * clearLogged runs.
     */
    public static boolean markLogged(String key) {
        return loggedKeys.add(key);
    }

    public static void clearLogged() {
        loggedKeys.clear();
    }

    /**
     * The supplier runs only when the key is new, so building the message costs nothing on
     * repeated calls.
     */
    public static void logOnce(String key, Supplier<String> message) {
        if (loggedKeys.add(key)) {
            System.out.println(message.get());
        }
    }

    /**
     * Locale.ROOT keeps the dot as the decimal separator; 1.23456f prints as "1.2346".
     */
    public static String formatFloat(float value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    /**
     * Each double is narrowed to float before formatting.
     */
    public static String formatVec3(double x, double y, double z) {
        return "(" + formatFloat((float) x) + ", " + formatFloat((float) y) + ", " + formatFloat((float) z) + ")";
    }

    private static String formatQuaternion(Quaternionf q) {
        return "(" + formatFloat(q.x) + ", " + formatFloat(q.y) + ", " + formatFloat(q.z) + ", " + formatFloat(q.w) + ")";
    }

    /**
     * Face and winding constants get their names; any other value prints as uppercase hex, so 255
     * becomes "0xFF".
     */
    public static String glEnumName(int value) {
        return switch (value) {
            case GL11.GL_FRONT            -> "GL_FRONT";
            case GL11.GL_BACK             -> "GL_BACK";
            case GL11.GL_FRONT_AND_BACK   -> "GL_FRONT_AND_BACK";
            case GL11.GL_CW               -> "GL_CW";
            case GL11.GL_CCW              -> "GL_CCW";
            default -> "0x" + Integer.toHexString(value).toUpperCase(Locale.ROOT);
        };
    }

    /**
     * JOML's mCR accessors name the column first and then the row, so the elements appear column
     * by column.
     */
    public static String formatMatrix(Matrix4f m) {
        return "[m00=" + formatFloat(m.m00()) + ", m01=" + formatFloat(m.m01()) + ", m02=" + formatFloat(m.m02()) + ", m03=" + formatFloat(m.m03())
            + ", m10=" + formatFloat(m.m10()) + ", m11=" + formatFloat(m.m11()) + ", m12=" + formatFloat(m.m12()) + ", m13=" + formatFloat(m.m13())
            + ", m20=" + formatFloat(m.m20()) + ", m21=" + formatFloat(m.m21()) + ", m22=" + formatFloat(m.m22()) + ", m23=" + formatFloat(m.m23())
            + ", m30=" + formatFloat(m.m30()) + ", m31=" + formatFloat(m.m31()) + ", m32=" + formatFloat(m.m32()) + ", m33=" + formatFloat(m.m33()) + "]";
    }

    /**
     * With JOML's column-row naming these four entries form the last row. The result is true when
     * that row is (0, 0, 0, 1) within 1e-5, as in affine transforms.
     */
    public static boolean hasIdentityBottomRow(Matrix4f m) {
        return Math.abs(m.m03()) <= 1.0E-5F
            && Math.abs(m.m13()) <= 1.0E-5F
            && Math.abs(m.m23()) <= 1.0E-5F
            && Math.abs(m.m33() - 1.0F) <= 1.0E-5F;
    }

    /**
     * Only a SubmitNodeStorage exposes its submits. Item submits are summed over every order, and
     * -1 marks any other collector as uncountable.
     */
    public static int countSubmits(SubmitNodeCollector collector) {
        if (collector instanceof SubmitNodeStorage storage) {
            int total = 0;
            for (SubmitNodeCollection submits : storage.getSubmitsPerOrder().values()) {
                total += submits.getItemSubmits().size();
            }
            return total;
        }
        return -1;
    }
}
