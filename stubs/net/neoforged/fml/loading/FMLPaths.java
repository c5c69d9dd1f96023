// Stand-in for FML's FMLPaths: the game dir (default: the current dir) and the config dir (default:
// <game dir>/config, created when asked for, as FML creates it at start-up); the host sets them.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR,
    CONFIGDIR;

    private volatile Path path;

    public Path get() {
        Path result = path;
        if (result != null) {
            return result;
        }
        if (this == GAMEDIR) {
            return Path.of("").toAbsolutePath();
        }
        result = GAMEDIR.get().resolve("config");
        try {
            Files.createDirectories(result);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return result;
    }

    /** Sets this path; null restores the default. */
    public void set(Path value) {
        path = value == null ? null : value.toAbsolutePath();
    }
}
