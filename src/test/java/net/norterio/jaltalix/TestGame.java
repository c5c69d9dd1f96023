package net.norterio.jaltalix;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.main.Main;

/**
 * Starts the game with the mod once per test JVM through the example host, in a fresh game dir whose
 * config names a body model, and runs the host's commands.
 */
public final class TestGame {
    /** The configured body model: a triangle 20 units tall with a centre, a head and a camera bone. */
    public static final List<TestFiles.Bone> BODY_BONES = List.of(
            new TestFiles.Bone("センター", 0, 8, 0, -1),
            new TestFiles.Bone("頭", 0, 17, 0, 0),
            new TestFiles.Bone("camera", 0, 18, -1, 1));
    public static final float[][] BODY_VERTICES = {{-2, 0, -1}, {2, 0, 1}, {0, 20, 0}};

    private static Path gameDir;

    private TestGame() {
    }

    /**
     * The game starts at most once per JVM; gameDir is set only after Main.start returns, so a
     * failed start leaves it null and the next call tries again in a new temp dir.
     */
    public static synchronized Path boot() {
        if (gameDir == null) {
            try {
                Path dir = Files.createTempDirectory("jaltalix-game");
                // The model and config are written before Main.start so the game finds both when
                // it starts.
                TestFiles.pmx(dir.resolve("jaltalix/models/body/body.pmx"), BODY_VERTICES, BODY_BONES);
                Files.createDirectories(dir.resolve("config"));
                Files.writeString(dir.resolve("config/jaltalix-client.json"), "{\"modelPath\": \"body/body.pmx\"}");
                Main.start(dir);
                gameDir = dir;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return gameDir;
    }

    public static Path models() {
        return boot().resolve("jaltalix/models");
    }

    public static Path configFile() {
        return boot().resolve("config/jaltalix-client.json");
    }

    /**
     * Runs host commands (`tick 3`, `key shift+F1`, `frame`, ...) and returns all they printed.
     */
    public static List<String> run(String... commands) {
        // Boots first so commands always run against a started game.
        boot();
        List<String> out = new ArrayList<>();
        try {
            for (String command : commands) {
                out.addAll(Main.execute(command));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
