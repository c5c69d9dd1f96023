/*
 * Rewrites the OpenGL context-version hints requested in Window's constructor so that GLFW is
 * asked for version 4.6; every other hint passes through unchanged. Setting the system property
 * jaltalix.requestHighGlContext to false turns the override off. The override is logged once.
 */
package net.norterio.jaltalix.mixin;

import com.mojang.blaze3d.platform.Window;
import com.mojang.logging.LogUtils;

import org.lwjgl.glfw.GLFW;
import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Priority 900 is below Mixin's default of 1000, so this mixin is applied before default-priority
 * mixins on Window.
 */
@Mixin(value = Window.class, priority = 900)
public abstract class WindowGlVersionMixin {

    @Unique
    private static final int CSM_PREFERRED_GL_MAJOR = 4;

    @Unique
    private static final int CSM_PREFERRED_GL_MINOR = 6;

    @Unique
    private static final Logger CSM_LOGGER = LogUtils.getLogger();

    /**
     * Read once when the class loads. It defaults to true when unset, and any value other than
     * "true" (ignoring case) disables the override, because of how Boolean.parseBoolean works.
     */
    @Unique
    private static final boolean CSM_HIGH_GL_REQUEST_ENABLED = Boolean.parseBoolean(
            System.getProperty("jaltalix.requestHighGlContext", "true")
    );

    /**
     * Shared by both hint branches, so the message is written once, not once per hint.
     */
    @Unique
    private static boolean csm$loggedRequest = false;

    /**
     * require = 0 lets the game start without error if no matching call is found; the window then
     * keeps vanilla's hints.
     */
    @Redirect(
        method = "<init>",
        at = @At(value = "INVOKE", target = "Lorg/lwjgl/glfw/GLFW;glfwWindowHint(II)V"),
        require = 0
    )
    private void csm$overrideWindowHints(int hint, int value) {
        if (!CSM_HIGH_GL_REQUEST_ENABLED) {
            GLFW.glfwWindowHint(hint, value);
            return;
        }

        // For example, whatever major version vanilla passes is replaced by 4 here, and the minor
        // version is replaced by 6 below.
        if (hint == GLFW.GLFW_CONTEXT_VERSION_MAJOR) {
            csm$logRequest();
            GLFW.glfwWindowHint(hint, CSM_PREFERRED_GL_MAJOR);
            return;
        }

        if (hint == GLFW.GLFW_CONTEXT_VERSION_MINOR) {
            csm$logRequest();
            GLFW.glfwWindowHint(hint, CSM_PREFERRED_GL_MINOR);
            return;
        }

        GLFW.glfwWindowHint(hint, value);
    }

    @Unique
    private static void csm$logRequest() {
        // Logs at most once per class load, even though each window creation passes through both
        // hint branches.
        if (csm$loggedRequest) {
            return;
        }

        CSM_LOGGER.info(
                "[JaltaLix] Overriding Minecraft window request to OpenGL {}.{}.",
                CSM_PREFERRED_GL_MAJOR,
                CSM_PREFERRED_GL_MINOR
        );
        csm$loggedRequest = true;
    }
}
