package net.norterio.jaltalix.client.runtime;

/**
 * Marks that a GUI entity preview is being drawn, so the player renderer hook leaves it to vanilla.
 */
public final class CsmGuiEntityRenderContext {
    private static boolean active;

    private CsmGuiEntityRenderContext() {
    }

    public static void enter() {
        // No nesting count: a single exit() ends it however many enter() calls came before.
        active = true;
    }

    public static void exit() {
        active = false;
    }

    public static boolean isActive() {
        return active;
    }
}
