// Stand-in for Minecraft's CharacterEvent: one typed character (Unicode code point, modifier bits).
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
    public String codepointAsString() {
        return Character.toString(codepoint);
    }
}
