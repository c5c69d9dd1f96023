package net.norterio.jaltalix.client.runtime;

import java.nio.file.Path;

/**
 * Process-wide paths and the developer flag, registered first in bootstrap.
 */
public final class CsmClientEnvironment {
    private static Path configDir;
    private static Path gameDir;
    private static boolean developerMode;

    private CsmClientEnvironment() {
    }

    public static void register(final Path configDir, final Path gameDir, final boolean developerMode) {
        CsmClientEnvironment.configDir = configDir;
        CsmClientEnvironment.gameDir = gameDir;
        CsmClientEnvironment.developerMode = developerMode;
    }

    public static Path configDir() {
        return configDir;
    }

    public static Path gameDir() {
        return gameDir;
    }

    public static boolean developerMode() {
        return developerMode;
    }
}
