/*
 * Drives an item gesture preview for a host UI. A start call clears the adapter's current preview,
 * marks a request in flight, then asks the model adapter on a background thread for the hold or
 * use stages of an item and applies the result on the host's executor. The callback applies stages
 * only while the host still shows the same pending item and binding name (and, for hold, the same
 * selection key), so results from a superseded request are dropped. active marks a request in
 * flight, running marks a preview being shown, and mode tells which kind; stop resets all three.
 */
package jaltalix;

import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

final class GestureController {
    /**
     * Supplies the slot, part and key values the controller hands to the adapter, plus the redraw
     * callbacks; getExecutor decides on which thread async results are applied.
     */
    interface GestureHost {
        int getSlotIndex();

        int getPartIndex();

        String getItemKey();

        String getCurrentName();

        String getPendingKey();

        String getSelectionKey();

        boolean refresh();

        void onStateChanged();

        void repaint();

        void showHold();

        Executor getExecutor();
    }

    private final GestureHost host;

    boolean active;
    boolean running;
    PreviewMode mode;

    GestureController(GestureHost host) {
        this.host = host;
        this.active = false;
        this.running = false;
        this.mode = PreviewMode.STOP;
    }

    private boolean isActive() {
        return this.active;
    }

    private boolean isRunning() {
        return this.running;
    }

    private PreviewMode getMode() {
        return this.mode;
    }

    final Component getPreviewText() {
        return Component.literal(I18n.get("csm.gesture.preview") + ": " + I18n.get(this.mode.langKey));
    }

    final void stop() {
        // Running is read before it is cleared, so the host is refreshed only when a preview had
        // actually been playing and a binding name is set.
        boolean wasRunning = this.running;
        this.active = false;
        this.running = false;
        this.mode = PreviewMode.STOP;
        ModelAdapter.instance.collectNames(this.host.getSlotIndex(), null);
        ModelAdapter.instance.stopPreviewMotion(this.host.getSlotIndex());
        ModelAdapter.instance.onPartChanged(this.host.getPartIndex());
        if (wasRunning && this.host.getCurrentName() != null && !this.host.getCurrentName().isBlank()) {
            this.host.refresh();
            this.host.onStateChanged();
        }
    }

    final void startHold(String item, ItemStack stack) {
        if (item == null || item.isBlank() || stack == null) {
            return;
        }
        // The binding and selection are snapshotted now, so the async callback can tell whether
        // the user moved on before the stages arrived.
        String binding = this.host.getCurrentName();
        String part = this.host.getSelectionKey();
        this.active = true;
        this.running = true;
        this.mode = PreviewMode.HOLD;
        // Passing null clears the collected stage names, so the old preview does not keep playing
        // while the new request is pending.
        ModelAdapter.instance.collectNames(this.host.getSlotIndex(), null);
        ModelAdapter.instance.stopPreviewMotion(this.host.getSlotIndex());
        this.host.onStateChanged();
        this.host.repaint();
        // describeFull runs on the common pool; false asks for the hold variant, while startUse
        // passes true.
        CompletableFuture.supplyAsync(() -> ModelAdapter.instance.describeFull(this.host.getItemKey(), stack, false, part))
                .thenAcceptAsync(stages -> {
                    // Any mismatch means this result belongs to an earlier request, and it is
                    // ignored without touching the state.
                    if (!Objects.equals(item, this.host.getPendingKey()) || !Objects.equals(binding, this.host.getCurrentName()) || !Objects.equals(part, this.host.getSelectionKey())) {
                        return;
                    }
                    if (stages != null && !stages.isEmpty()) {
                        this.active = false;
                        this.running = true;
                        this.mode = PreviewMode.HOLD;
                        ModelAdapter.instance.collectNames(this.host.getSlotIndex(), stages);
                        this.host.onStateChanged();
                        this.host.repaint();
                        return;
                    }
                    // A null or empty result falls back to a plain hold state with the preview
                    // cleared.
                    this.resetToHold();
                }, this.host.getExecutor());
    }

    final void startUse(String item, ItemStack stack) {
        if (item == null || item.isBlank() || stack == null) {
            return;
        }
        String binding = this.host.getCurrentName();
        String part = this.host.getSelectionKey();
        this.active = true;
        this.running = true;
        this.mode = PreviewMode.USE;
        ModelAdapter.instance.collectNames(this.host.getSlotIndex(), null);
        ModelAdapter.instance.stopPreviewMotion(this.host.getSlotIndex());
        this.host.onStateChanged();
        this.host.repaint();
        CompletableFuture.supplyAsync(() -> ModelAdapter.instance.describeFull(this.host.getItemKey(), stack, true, part))
                .thenAcceptAsync(stages -> {
                    // Unlike hold, the selection key is not compared here, so a use result is
                    // still applied after only the selection changed.
                    if (!Objects.equals(item, this.host.getPendingKey()) || !Objects.equals(binding, this.host.getCurrentName())) {
                        return;
                    }
                    this.active = false;
                    if (stages != null && !stages.isEmpty()) {
                        ModelAdapter.instance.collectNames(this.host.getSlotIndex(), stages);
                        this.running = true;
                        this.mode = PreviewMode.USE;
                        this.host.onStateChanged();
                        this.host.repaint();
                        return;
                    }
                    // With no use stages the mode drops to HOLD and the host shows the hold
                    // preview; running keeps its value from the start and the stage names stay
                    // cleared.
                    this.mode = PreviewMode.HOLD;
                    this.host.showHold();
                    this.host.repaint();
                }, this.host.getExecutor());
    }

    private void resetToHold() {
        this.active = false;
        this.running = true;
        this.mode = PreviewMode.HOLD;
        ModelAdapter.instance.collectNames(this.host.getSlotIndex(), null);
        ModelAdapter.instance.stopPreviewMotion(this.host.getSlotIndex());
        this.host.onStateChanged();
        this.host.repaint();
    }
}
