// Stand-in for Minecraft's LivingEntity: body yaw, attributes, equipment, item use, swinging,
// sleeping, swimming and gliding state, as plain values the host sets.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    public float yBodyRot;
    public float yBodyRotO;
    public boolean swinging;
    public InteractionHand swingingArm;
    public boolean sleeping;
    public Direction bedOrientation;
    public boolean fallFlying;
    public int fallFlyingTicks;
    public boolean climbing;
    public float swimAmount;
    public float swimAmountO;
    public int useItemRemaining;
    protected final Map<Attribute, Double> attributeValues = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private ItemStack useItem = ItemStack.EMPTY;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;

    public LivingEntity(EntityType type, Level level) {
        super(type, level);
    }

    /**
     * The attribute's value, or its default when the entity has none of its own.
     */
    public double getAttributeValue(Attribute attribute) {
        // Returns the default for any attribute not set. Minecraft applies modifiers and throws
        // when the entity lacks the attribute entirely.
        return attributeValues.getOrDefault(attribute, attribute.getDefaultValue());
    }

    public void setAttributeValue(Attribute attribute, double value) {
        attributeValues.put(attribute, value);
    }

    public float getScale() {
        return (float) getAttributeValue(Attributes.SCALE);
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? getMainHandItem() : getOffhandItem();
    }

    /**
     * useItem and usedHand have no setter, so this is always false and the hand always MAIN_HAND;
     * Minecraft sets both when an item use starts.
     */
    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public InteractionHand getUsedItemHand() {
        return usedHand;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public Direction getBedOrientation() {
        return bedOrientation;
    }

    public boolean isFallFlying() {
        return fallFlying;
    }

    public int getFallFlyingTicks() {
        return fallFlyingTicks;
    }

    public boolean onClimbable() {
        return climbing;
    }

    public float getSwimAmount(float partialTick) {
        return Mth.lerp(partialTick, swimAmountO, swimAmount);
    }
}
