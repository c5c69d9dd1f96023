package jaltalix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lists the model files (.pmx) under a folder for the model browser.
 */
public final class FileScanner {

    private FileScanner() {
    }

    /**
     * The walk is GearHudScreen's: files ending in .pmx (any case) down to depth 3, sorted by path
     * ignoring case. A null or absent folder gives an empty list; a file whose size cannot be read
     * is listed with size 0.
     */
    public static List<ScannedFile> scan(Path basePath) {
        List<ScannedFile> files = new ArrayList<>();
        // Each key becomes the displayed relative path and each value the absolute path. The list
        // keeps the map's iteration order.
        for (Map.Entry<String, String> entry : GearHudScreen.scanPmxFiles(basePath).entrySet()) {
            Path path = Path.of(entry.getValue());
            long size;
            try {
                size = Files.size(path);
            } catch (IOException e) {
                size = 0L;
            }
            files.add(new ScannedFile(path.getFileName().toString(), entry.getKey(), path, size));
        }
        return files;
    }

    /**
     * One found file: its name, its path relative to the scanned folder (shown in the list), its
     * absolute path and its size in bytes.
     */
    public static final class ScannedFile {
        public final String name;
        public final String display;
        public final Path path;
        public final long size;

        public ScannedFile(String name, String display, Path path, long size) {
            this.name = name;
            this.display = display;
            this.path = path;
            this.size = size;
        }
    }
}
