// Stand-in for Minecraft's I18n: looks keys up in the game's and the mod's en_us.json on the
// classpath and formats the arguments into the text; an unknown key is returned as it is.
package net.minecraft.client.resources.language;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/**
 * Loads its table once, on the first lookup, and ignores the chosen game language. A pattern that
 * fails to format comes back as it is, where Minecraft returns it prefixed with "Format error: ".
 */
public final class I18n {
    private static final String[] LANG_FILES = {"/assets/minecraft/lang/en_us.json", "/assets/jaltalix/lang/en_us.json"};
    private static Map<String, String> language;

    private I18n() {
    }

    public static String get(String key, Object... args) {
        String pattern = language().getOrDefault(key, key);
        try {
            return String.format(pattern, args);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (String file : LANG_FILES) {
                try (InputStream in = I18n.class.getResourceAsStream(file)) {
                    if (in != null) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(
                                new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                            language.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
