/*
 * Classifies a repository directory into one of four formats, checking in order for a manifest
 * file, paired model and animation folders, and then any .pmx file within three levels. The order
 * matters: a directory holding manifest.csm is CSM even if it also has model and animation
 * folders. Each RepoFormat carries a translation key that displayName resolves through I18n.
 */
package jaltalix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import net.minecraft.client.resources.language.I18n;

public final class RepoFormatDetector {

    public enum RepoFormat {
        LEGACY("csm.repo.legacy"),
        PMX_FOLDER("csm.repo.pmx_folder"),
        CSM("csm.repo.csm_format"),
        UNKNOWN("csm.repo.unknown");

        final String translationKey;

        RepoFormat(String translationKey) {
            this.translationKey = translationKey;
        }

        private String displayName() {
            return I18n.get(translationKey);
        }
    }

    /**
     * A null path or a non-directory gives UNKNOWN. Either spelling of the model folder paired
     * with either spelling of the animation folder counts as LEGACY, for example "Models" with
     * "animations".
     */
    public static RepoFormat detect(Path repo) {
        if (repo == null || !Files.isDirectory(repo)) {
            return RepoFormat.UNKNOWN;
        }
        if (Files.exists(repo.resolve("manifest.csm"))) {
            return RepoFormat.CSM;
        }
        boolean hasModels =
                Files.isDirectory(repo.resolve("models"))
                        || Files.isDirectory(repo.resolve("Models"));
        boolean hasAnimations =
                Files.isDirectory(repo.resolve("Animations"))
                        || Files.isDirectory(repo.resolve("animations"));
        if (hasModels && hasAnimations) {
            return RepoFormat.LEGACY;
        }
        try {
            // The repository itself is depth 0, so repo/a/b/x.pmx is found but repo/a/b/c/x.pmx is
            // not. The extension check ignores case, isRegularFile skips a directory named like a
            // .pmx file, and try-with-resources closes the walk stream.
            try (Stream<Path> walk = Files.walk(repo, 3)) {
                boolean hasPmx =
                        walk.anyMatch(
                                p ->
                                        p.toString().toLowerCase().endsWith(".pmx")
                                                && Files.isRegularFile(p));
                if (hasPmx) {
                    return RepoFormat.PMX_FOLDER;
                }
            }
        } catch (Exception e) {
        }
        return RepoFormat.UNKNOWN;
    }
}
