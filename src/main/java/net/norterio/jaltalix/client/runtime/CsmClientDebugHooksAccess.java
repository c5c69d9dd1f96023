package net.norterio.jaltalix.client.runtime;

import java.util.Objects;

import net.norterio.jaltalix.core.GraphPipelineManager;

/**
 * Holds the installed debug hooks. hooks() is never null: until hooks are set, and after reset, it
 * returns a no-op default, and isAvailable() is false.
 */
public final class CsmClientDebugHooksAccess {
    /**
     * Each action returns a status saying it is unavailable, so callers always have text to show.
     */
    private static final CsmClientDebugHooks NOOP_HOOKS = new CsmClientDebugHooks() {
        @Override
        public void renderFrame(final GraphPipelineManager graphPipeline) {
        }

        @Override
        public void flushPendingPipelineActions(final GraphPipelineManager graphPipeline) {
        }

        @Override
        public void toggle() {
        }

        @Override
        public boolean isOpen() {
            return false;
        }

        @Override
        public String toggleSnapshotRecording() {
            return "Snapshot recording unavailable";
        }

        @Override
        public String addSnapshotMarker(final GraphPipelineManager graphPipeline, final String label) {
            return "Snapshot marker unavailable";
        }

        @Override
        public String exportSnapshot() {
            return "Snapshot export unavailable";
        }
    };

    /**
     * Volatile so hooks set on one thread are seen by the render thread.
     */
    private static volatile CsmClientDebugHooks hooks = NOOP_HOOKS;

    private CsmClientDebugHooksAccess() {
    }

    public static void setHooks(final CsmClientDebugHooks hooks) {
        // A null argument throws; reset() is the way back to the no-op default.
        CsmClientDebugHooksAccess.hooks = Objects.requireNonNull(hooks);
    }

    public static CsmClientDebugHooks hooks() {
        return hooks;
    }

    /**
     * True only while installed hooks, not the no-op default, are in place.
     */
    public static boolean isAvailable() {
        // Compared by identity: any hooks set, even ones that do nothing, count as available.
        return hooks != NOOP_HOOKS;
    }

    public static void reset() {
        hooks = NOOP_HOOKS;
    }
}
