package jaltalix;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

/**
 * A match between the body model and a part: for the gear HUD, one saved match between a body PMX
 * and a gear PMX (the gear bones and the body bones they hang on); for EquipTarget, just the name
 * of the model part an item matched ({@link #value}).
 * <p>
 * The gear matches are kept beside the gear PMX in {@code <gear file name>.matches.json}, one
 * object per body model keyed by {@code normalize(keyOf(bodyPmx))}, each holding the matches
 * keyed by {@link #matchKeyOf}:
 * <pre>
 * { "alice": { "ribbon": { "name": "ribbon", "file": "ribbon.pmx", "flag": true,
 *     "entries": [ { "boneName": "ribbon_L", "parentBone": "頭", "tag": "", "hidden": false } ] } } }
 * </pre>
 */
public final class PartMatch {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Type FILE_TYPE = new TypeToken<Map<String, LinkedHashMap<String, PartMatch>>>() {}.getType();
    /**
     * A shared instance whose value is "".
     */
    private static final PartMatch EMPTY = new PartMatch("");

    public final String name;
    public final String file;
    public final boolean flag;
    private final List<PmxBoneEntry> entries;
    /** EquipTarget's reading: the matched part's name; blank for no match. Not stored. */
    public final transient String value;

    /**
     * A gear match: its name, the gear file, the gear bones and a stored on/off flag that this
     * class keeps as given.
     */
    public PartMatch(String name, String file, List<PmxBoneEntry> entries, boolean flag) {
        this.name = name;
        this.file = file;
        this.entries = entries != null ? entries : List.of();
        this.flag = flag;
        // A gear match's value is its name.
        this.value = name;
    }

    /**
     * EquipTarget's match of one model part by name.
     */
    public PartMatch(String value) {
        // No file, no bones, flag off.
        this(value, null, List.of(), false);
    }

    public static PartMatch empty() {
        return EMPTY;
    }

    /**
     * The gear bones; never null.
     */
    public List<PmxBoneEntry> getEntries() {
        // Gson builds objects without calling this class's constructor, so entries is null when
        // the JSON has none.
        return entries != null ? entries : List.of();
    }

    /**
     * A match can give an attachment descriptor only when it has gear bones to place.
     */
    public boolean isEligible() {
        return !getEntries().isEmpty();
    }

    /**
     * Trimmed, lower-case, with forward slashes, so keys written on any system compare equal.
     */
    public static String normalize(String key) {
        // Null maps to "", so a match with no name keys as "". For example, " Models\Alice "
        // becomes "models/alice".
        return key == null ? "" : key.trim().replace('\\', '/').toLowerCase(Locale.ROOT);
    }

    /**
     * The file name without its extension, e.g. "hat" for models/gear/hat.pmx.
     */
    public static String keyOf(Path file) {
        String fileName = file.getFileName().toString();
        int dot = fileName.lastIndexOf('.');
        // Only a dot after the first character counts, so ".hat" stays whole and "a.b.pmx" gives
        // "a.b".
        return dot > 0 ? fileName.substring(0, dot) : fileName;
    }

    public static String matchKeyOf(PartMatch match) {
        return normalize(match.name);
    }

    /**
     * The saved matches between this body and this gear file, in file order; empty when the file
     * is absent, unreadable or holds none for this body.
     */
    public static Map<String, PartMatch> load(Path bodyPmx, Path gearPmx) {
        Map<String, PartMatch> result = new LinkedHashMap<>();
        // The body key is only the file name without its extension; the folder is not part of it.
        Map<String, PartMatch> stored = readFile(matchFile(gearPmx)).get(normalize(keyOf(bodyPmx)));
        if (stored != null) {
            // Rebuilt through the constructor so entries and value are set as for a new match.
            stored.forEach((key, m) -> result.put(key, m == null ? null : new PartMatch(m.name, m.file, m.getEntries(), m.flag)));
        }
        return result;
    }

    /**
     * Replaces this body's matches in the gear's match file, keeping those of other bodies.
     */
    public static void save(Path bodyPmx, Path gearPmx, Map<String, PartMatch> matches) throws IOException {
        Path file = matchFile(gearPmx);
        // Read first so other bodies' matches survive. A file that failed to parse reads as empty,
        // so this save then keeps only this body.
        Map<String, LinkedHashMap<String, PartMatch>> all = readFile(file);
        // The copy keeps the caller's map order in the written file.
        all.put(normalize(keyOf(bodyPmx)), new LinkedHashMap<>(matches));
        // Creates the file or truncates it, then writes every body's matches again.
        try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(all, FILE_TYPE, writer);
        }
    }

    private static Path matchFile(Path gearPmx) {
        // Named from the full file name, extension included, so hat.pmx gives hat.pmx.matches.json
        // in the same folder.
        return gearPmx.resolveSibling(gearPmx.getFileName() + ".matches.json");
    }

    private static Map<String, LinkedHashMap<String, PartMatch>> readFile(Path file) {
        Map<String, LinkedHashMap<String, PartMatch>> all = new LinkedHashMap<>();
        if (!Files.isRegularFile(file)) {
            return all;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // Gson returns null for an empty file, which leaves the map empty.
            Map<String, LinkedHashMap<String, PartMatch>> read = GSON.fromJson(reader, FILE_TYPE);
            if (read != null) {
                all.putAll(read);
            }
        } catch (IOException | JsonParseException e) {
            // A failed read is logged and treated as a file with no matches.
            System.err.println("[JaltaLix] Failed to read gear matches '" + file + "': " + e.getMessage());
        }
        return all;
    }

    /**
     * One gear bone: its name in the gear PMX, the body bone it hangs on, a free tag, and whether
     * the gear HUD hides it.
     */
    public static final class PmxBoneEntry {
        public final String boneName;
        public final String parentBone;
        public final String tag;
        public final boolean hidden;

        public PmxBoneEntry(String boneName, String parentBone, String tag, boolean hidden) {
            this.boneName = boneName;
            this.parentBone = parentBone;
            this.tag = tag;
            this.hidden = hidden;
        }
    }
}
