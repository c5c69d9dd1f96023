// Stand-in for Minecraft's LocalPlayer: the client's player (eye height 1.62, 0.6 x 1.8, walk speed
// 0.1); displayClientMessage keeps the last action-bar and chat message for the host to read.
package net.minecraft.client.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.Level;

public class LocalPlayer extends LivingEntity {
    public ClientInput input = new ClientInput();
    public float attackStrengthScale = 1.0F;
    public Component lastOverlayMessage;
    public Component lastChatMessage;
    private final Abilities abilities = new Abilities();

    public LocalPlayer(Level level) {
        super(EntityType.PLAYER, level);
        this.eyeHeight = 1.62F;
        this.bbWidth = 0.6F;
        this.bbHeight = 1.8F;
        this.attributeValues.put(Attributes.MOVEMENT_SPEED, 0.1);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /**
     * Returns the field as set; Minecraft computes it from ticks since attacking.
     */
    public float getAttackStrengthScale(float partialTick) {
        return attackStrengthScale;
    }

    /**
     * Shows a message in the action bar (overlay) or in the chat.
     */
    public void displayClientMessage(Component message, boolean overlay) {
        if (overlay) {
            lastOverlayMessage = message;
        } else {
            lastChatMessage = message;
        }
    }
}
