/*
 * Holds the sixteen hotkey mappings in one record, and any component may be null when its key was
 * not created, as CsmClientHotkeyDefaults does outside developer mode. forEach hands each present
 * mapping to a consumer in declaration order, so callers can register or walk the keys without
 * null checks.
 */
package net.norterio.jaltalix.client.runtime;

import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;

public record CsmClientHotkeyBindings(
    KeyMapping toggleGraphKey,
    KeyMapping toggleModeKey,
    KeyMapping shadowDebugKey,
    KeyMapping normalDebugKey,
    KeyMapping rainDebugKey,
    KeyMapping rainCaptureKey,
    KeyMapping debugWindowKey,
    KeyMapping cameraBenchmarkKey,
    KeyMapping resetPhysicsKey,
    KeyMapping guiKey,
    KeyMapping togglePhysicsModeKey,
    KeyMapping toggleBattleModeKey,
    KeyMapping snapshotRecordKey,
    KeyMapping snapshotMarkerKey,
    KeyMapping snapshotExportKey,
    KeyMapping radialMenuKey
)
{
    /**
     * The calls follow the record's component order. A new component needs its own line here, or
     * forEach will skip it.
     */
    public final void forEach(Consumer<KeyMapping> consumer)
    {
        acceptIfPresent(consumer, toggleGraphKey);
        acceptIfPresent(consumer, toggleModeKey);
        acceptIfPresent(consumer, shadowDebugKey);
        acceptIfPresent(consumer, normalDebugKey);
        acceptIfPresent(consumer, rainDebugKey);
        acceptIfPresent(consumer, rainCaptureKey);
        acceptIfPresent(consumer, debugWindowKey);
        acceptIfPresent(consumer, cameraBenchmarkKey);
        acceptIfPresent(consumer, resetPhysicsKey);
        acceptIfPresent(consumer, guiKey);
        acceptIfPresent(consumer, togglePhysicsModeKey);
        acceptIfPresent(consumer, toggleBattleModeKey);
        acceptIfPresent(consumer, snapshotRecordKey);
        acceptIfPresent(consumer, snapshotMarkerKey);
        acceptIfPresent(consumer, snapshotExportKey);
        acceptIfPresent(consumer, radialMenuKey);
    }

    private static void acceptIfPresent(Consumer<KeyMapping> consumer, KeyMapping keyMapping)
    {
        if (keyMapping != null) {
            consumer.accept(keyMapping);
        }
    }
}
