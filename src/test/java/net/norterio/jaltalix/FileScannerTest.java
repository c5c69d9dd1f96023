/*
 * Builds a small tree and checks FileScanner.scan. It lists only .pmx files in any letter case, at
 * most three path levels deep, sorted by display path ignoring case, each with its name, absolute
 * path and byte size. A missing directory gives an empty list.
 */
package net.norterio.jaltalix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import jaltalix.FileScanner;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileScannerTest {

    @Test
    void listsPmxFilesDownToDepthThreeSortedIgnoringCase(@TempDir Path dir) throws Exception {
        // a/b/c/deep.pmx sits four levels down and a/motion.vmd has another extension, so neither
        // is listed.
        for (String file : new String[] {"Zeta.PMX", "B.pmx", "a/b/alpha.pmx", "a/b/c/deep.pmx", "a/motion.vmd"}) {
            Files.createDirectories(dir.resolve(file).getParent());
            Files.writeString(dir.resolve(file), "12345");
        }
        List<FileScanner.ScannedFile> files = FileScanner.scan(dir);
        assertEquals(List.of("a/b/alpha.pmx", "B.pmx", "Zeta.PMX"), files.stream().map(f -> f.display).toList());
        FileScanner.ScannedFile alpha = files.getFirst();
        assertEquals("alpha.pmx", alpha.name);
        assertEquals(dir.resolve("a/b/alpha.pmx").toAbsolutePath(), alpha.path);
        assertEquals(5L, alpha.size);

        assertTrue(FileScanner.scan(dir.resolve("absent")).isEmpty());
    }
}
