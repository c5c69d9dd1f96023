package net.norterio.jaltalix.client.runtime;

import java.nio.file.Path;

/**
 * Process-wide paths, registered first in bootstrap.
 */
public final class CsmClientEnvironment {
    /**
     * Plain fields, both null until register runs first in bootstrap; configDir() before that
     * gives null.
     */
    private static Path configDir;
    private static Path gameDir;

    private CsmClientEnvironment() {
    }

    /**
     * The developer flag is not kept: nothing reads it.
     */
    public static void register(final Path configDir, final Path gameDir, final boolean developerMode) {
        CsmClientEnvironment.configDir = configDir;
        CsmClientEnvironment.gameDir = gameDir;
    }

    public static Path configDir() {
        return configDir;
    }

    public static Path gameDir() {
        return gameDir;
    }
}
