package jaltalix;

import java.util.List;

/**
 * The mutable state of the equipment editor: status line and toasts with their expiry times, the
 * gizmo modifier flags, view rotation and zoom, the remembered slot and the hovered target.
 */
final class EditorState {
    boolean precisionActive;
    boolean rotateActive;
    boolean showShortcuts;

    String statusMessage;
    long statusUntilMillis;

    /**
     * Starts as an empty immutable list, so readers need no null check. Replace the list instead
     * of adding to it.
     */
    List<ToastMessage> toasts = List.of();
    long toastsUntilMillis;

    FacingRotation rotation;
    float rotX;
    float rotY;
    /**
     * 1 is the unscaled view.
     */
    float zoom = 1.0f;

    int lastSlotIndex;
    BoneDescriptor lastDescriptor;
    String pendingSlotName;
    String hoverTarget;

    /**
     * One line of the toast stack, drawn in its own colour.
     */
    static final class ToastMessage {
        final String text;
        final int color;

        ToastMessage(String text, int color) {
            this.text = text;
            this.color = color;
        }
    }
}
